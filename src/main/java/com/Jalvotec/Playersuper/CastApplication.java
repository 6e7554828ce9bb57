package com.Jalvotec.Playersuper;

import android.app.Application;
import android.content.Context;

import com.google.android.libraries.cast.companionlibrary.a.b_2;
import com.google.android.libraries.cast.companionlibrary.a.e_2;

import java.util.Locale;

public class CastApplication extends Application {
    private static e_2 castManager;
    private static String appId;
    private static Context appContext;

    /**
     * Created on the first call and kept for the life of the process; later calls return the same
     * instance and ignore their context.
     */
    public static e_2 getCastManager(Context context) {
        if (null == castManager) {
            castManager =  e_2.a(context, new b_2.a_2("YOUR_CAST_APP_ID").g().f()
                    .b().c().d().e().a(true)
                    .a(false, Locale.getDefault()).a(2)
                    .a(5, false).a(1, true)
                    .a(4, true)
                    .b(10).a());
        }

        return castManager;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        appId = "YOUR_CAST_APP_ID";
    }

    
}

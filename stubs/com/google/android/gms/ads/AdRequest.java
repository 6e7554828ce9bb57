// Stand-in for Google Mobile Ads' AdRequest (play-services-ads, not served here).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
    /** The error every load ends with here: there is no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    /** How each load here ends: later on the main thread, as the SDK's answers come, with no fill. */
    static void noFill(final AdListener adListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

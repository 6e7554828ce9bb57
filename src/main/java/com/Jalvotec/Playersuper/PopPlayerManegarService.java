/*
 * Starts PopupPlayerService from any Context. Each constructor builds an Intent with the playlist
 * or link under EXTRA_PLAYLIST and a mode string under EXTRA_BB, then sends it with startService
 * as soon as the object is constructed. The four overloads differ only in the extras they attach,
 * and onCreate adds nothing to the Activity default.
 */
package com.Jalvotec.Playersuper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PopPlayerManegarService extends Activity {



    @Override
    protected void onCreate(Bundle b) {

        super.onCreate(b);

    }




    /**
     * Mode "liveex": only the playlist is sent.
     */
    public PopPlayerManegarService(Context context, String playlist) {


        Intent intent = new Intent(context, PopupPlayerService.class);
        intent.putExtra("EXTRA_PLAYLIST", playlist);
        intent.putExtra("EXTRA_BB", "liveex");
        context.startService(intent);

    }


    /**
     * Mode "url": adds the shuffle string and the int progg under EXTRA_prog.
     */
    public PopPlayerManegarService(Context context, String playlist, String shuffle, int progg)

    {

        Intent intent = new Intent(context, PopupPlayerService.class);
        intent.putExtra("EXTRA_PLAYLIST", playlist);
        intent.putExtra("EXTRA_SHUFFLE", shuffle);
        intent.putExtra("EXTRA_BB", "url");
        intent.putExtra("EXTRA_prog" ,progg);
        context.startService(intent);

    }


    /**
     * Mode "live": sends resolution under EXTRA_res and larouteur under EXTRA_higt.
     */
    public PopPlayerManegarService(Context context, String playlist, String resolution, int larouteur, int hight) {

        Intent intent = new Intent(context, PopupPlayerService.class);
        intent.putExtra("EXTRA_PLAYLIST", playlist);
        intent.putExtra("EXTRA_res", resolution);
        intent.putExtra("EXTRA_higt", larouteur);
        intent.putExtra("EXTRA_BB", "live");
        context.startService(intent);

    }


    /**
     * Mode "urlex": the title goes under EXTRA_SHUFFLE, the same key the "url" mode uses for
     * shuffle, and extertype goes under EXTRA_MIme.
     */
    public PopPlayerManegarService(Context context, String linkpath, String title, int progg, String extertype)

    {

        Intent intent = new Intent(context, PopupPlayerService.class);
        intent.putExtra("EXTRA_PLAYLIST", linkpath);
        intent.putExtra("EXTRA_SHUFFLE", title);
        intent.putExtra("EXTRA_BB", "urlex");
        intent.putExtra("EXTRA_MIme", extertype);
        intent.putExtra("EXTRA_prog" ,progg);
        context.startService(intent);

    }

}

/*
 * Starts the popup player service with one Intent per call, so each constructor is itself the
 * launch and keeps no state. Every variant targets PlayerPopupService, or PlayerPopupService_16
 * when Utils.useLegacyPopupService says so. Each puts the URL under EXTRA_PLAYLIST and a mode
 * string under EXTRA_BB, adds that mode's own extras and calls startService.
 */
package com.belberen.videovaiokplayer.popupmanger;

import android.content.Context;
import android.content.Intent;

import com.belberen.videovaiokplayer.util.Utils;

public class PlayerPopupLauncher {

    public PlayerPopupLauncher(Context context, String url, String title) {
        Intent start =  new Intent(context, PlayerPopupService.class);
        // The second Intent replaces the first rather than adding to it, so each call starts only
        // one of the two services.
        if (Utils.useLegacyPopupService(context)) start = new Intent(context, PlayerPopupService_16.class);

        start.putExtra("EXTRA_PLAYLIST", url);
        // In "liveex" mode the URL is the only other extra the service receives.
        start.putExtra("EXTRA_BB", "liveex");
        context.startService(start);
    }

    public PlayerPopupLauncher(Context context, String url, String title, int prog) {
        Intent start =  new Intent(context, PlayerPopupService.class);
        if (Utils.useLegacyPopupService(context)) start = new Intent(context, PlayerPopupService_16.class);

        start.putExtra("EXTRA_PLAYLIST", url);
        // In "url" mode the title travels under EXTRA_SHUFFLE and the progress value under
        // EXTRA_prog.
        start.putExtra("EXTRA_SHUFFLE", title);
        start.putExtra("EXTRA_BB", "url");
        start.putExtra("EXTRA_prog", prog);
        context.startService(start);
    }

    public PlayerPopupLauncher(Context context, String url, String format, int qualityHeight, int ss) {
        Intent start =  new Intent(context, PlayerPopupService.class);
        if (Utils.useLegacyPopupService(context)) start = new Intent(context, PlayerPopupService_16.class);

        start.putExtra("EXTRA_PLAYLIST", url);
        // Sends format and qualityHeight under EXTRA_res and EXTRA_higt.
        start.putExtra("EXTRA_res", format);
        start.putExtra("EXTRA_higt", qualityHeight);
        start.putExtra("EXTRA_BB", "live");
        context.startService(start);
    }

    public PlayerPopupLauncher(Context context, String url, String title, int prog, String mime) {
        Intent start =  new Intent(context, PlayerPopupService.class);
        if (Utils.useLegacyPopupService(context)) start = new Intent(context, PlayerPopupService_16.class);

        start.putExtra("EXTRA_PLAYLIST", url);
        start.putExtra("EXTRA_SHUFFLE", title);
        start.putExtra("EXTRA_BB", "urlex");
        // Same as the "url" mode, plus the mime value under EXTRA_MIme.
        start.putExtra("EXTRA_MIme", mime);
        start.putExtra("EXTRA_prog", prog);
        // startService hands the Intent to the service, or to its running instance if there is
        // one.
        context.startService(start);
    }

    /**
     * The "Playlist" variant combines the format and height extras of "live" with the title and
     * the built flag.
     */
    public PlayerPopupLauncher(Context context, String url, String title, String format, int qualityHeight, boolean built) {
        Intent start =  new Intent(context, PlayerPopupService.class);
        if (Utils.useLegacyPopupService(context)) start = new Intent(context, PlayerPopupService_16.class);

        start.putExtra("EXTRA_PLAYLIST", url);
        start.putExtra("EXTRA_res", format);
        start.putExtra("EXTRA_higt", qualityHeight);
        // The title goes under "tit" and the flag under "built"; "acc" (an access token) is not sent.
        start.putExtra("EXTRA_BB", "Playlist");
        start.putExtra("built", built);
        start.putExtra("tit", title);
        context.startService(start);
    }
}

/*
 * Opens a YouTube video by ID in the standalone player library's lightbox, with autoplay from the
 * start, using the Activity held as context. When no installed activity can handle that intent,
 * the library's service-missing error dialog is shown instead.
 */
package com.belberen.videovaiokplayer.popupmanger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.belberen.videovaiokplayer.config.Keys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CastLauncher {
    private Context context;

    /** Video IDs. */
    @SuppressWarnings("SpellCheckingInspection")
    private static final ArrayList<String> VIDEO_IDS = new ArrayList<>(
            Arrays.asList("cdgQpa1pUUE", "8aCYZ3gXfy8", "zMabEyrtPRg"));


    public CastLauncher(Context context) {
        this.context = context;
    }

    /**
     * True only when the package manager lists at least one activity for the intent.
     */
    private boolean isIntentResolvable(final Intent intent) {
        final List<ResolveInfo> activities =
                getContext().getPackageManager().queryIntentActivities(intent, 0);
        return activities != null && !activities.isEmpty();
    }

    public Context getContext() {
        return context;
    }

    /**
     * The context must be an Activity, since it is cast here; the result returns to that Activity
     * under request code 1.
     */
    public void startPlayback(String videoId) {
        final Intent intent = com.google.android.youtube.player.YouTubeStandalonePlayer.createVideoIntent((Activity) getContext(), Keys.getDeveloperKey(), videoId,
                0, true, true);

        if (intent != null) {
            if (isIntentResolvable(intent)) {
                ((Activity) getContext()).startActivityForResult(intent, 1);
            } else {
                com.google.android.youtube.player.YouTubeInitializationResult.SERVICE_MISSING
                        .getErrorDialog((Activity) getContext(), 2).show();
            }
        }
    }
}

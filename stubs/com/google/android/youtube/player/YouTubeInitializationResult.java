// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (an SDK zip, on no
// registry): the dialog says the official YouTube app is missing.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SERVICE_MISSING;

    /** requestCode is unused: this plain dialog starts nothing that returns a result. */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("This video needs the YouTube app, which is not installed.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

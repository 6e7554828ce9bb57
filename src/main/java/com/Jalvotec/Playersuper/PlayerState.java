/*
 * Holds a MediaPlayer and a Uri in static fields shared across the whole process.
 */
package com.Jalvotec.Playersuper;

import android.media.MediaPlayer;
import android.net.Uri;

public class PlayerState {

    public static MediaPlayer player;
    public static Uri uri;

}

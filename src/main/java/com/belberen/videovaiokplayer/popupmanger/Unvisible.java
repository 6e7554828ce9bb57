package com.belberen.videovaiokplayer.popupmanger;

import android.app.Activity;

/**
 * The screen PlayerSettings.canShowPopup and dismissPopup take; nothing starts it.
 */
public class Unvisible extends Activity {
}

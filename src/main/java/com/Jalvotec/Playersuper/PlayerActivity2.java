package com.Jalvotec.Playersuper;

import android.os.Bundle;

/**
 * The player screen the popup service opens when no popup is left; controller is its player
 * while it is open.
 */
public class PlayerActivity2 extends PlayerActivity {
    public static VideoViewEx13 controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = videoView;
    }

    @Override
    protected void onDestroy() {
        controller = null;
        super.onDestroy();
    }
}

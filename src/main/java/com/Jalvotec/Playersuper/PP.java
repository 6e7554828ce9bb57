package com.Jalvotec.Playersuper;

import android.content.Intent;

/**
 * Full-screen player for the popup's local video or stream URL in "url".
 */
public class PP extends PlayerActivity {

    @Override
    protected void play(Intent intent) {
        String url = intent.getStringExtra("url");
        videoView.playLocal(url, url);
    }
}

/*
 * onCreate fills a full-screen window with one VideoViewEx13 and passes the launching intent to
 * play, which subclasses override to start a different source. onDestroy releases the player.
 */
package com.Jalvotec.Playersuper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.WindowManager;

import java.util.List;

/**
 * Full-screen player for a stream the floating player had: "urlv" (a MediaItem) among "urls",
 * from "time" milliseconds on.
 */
public class PlayerActivity extends Activity {
    protected VideoViewEx13 videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoView = new VideoViewEx13(this, (AttributeSet) null);
        setContentView(videoView);
        play(getIntent());
    }

    @SuppressWarnings("unchecked")
    protected void play(Intent intent) {
        MediaItem item = (MediaItem) intent.getSerializableExtra("urlv");
        // Without "urlv" nothing plays. "time" defaults to 0, and "urls" is passed on as found,
        // which can be null.
        if (item != null) {
            videoView.playItem(item, (List<MediaItem>) intent.getSerializableExtra("urls"), intent.getIntExtra("time", 0));
        }
    }

    @Override
    protected void onDestroy() {
        videoView.releasePlayer();
        super.onDestroy();
    }
}

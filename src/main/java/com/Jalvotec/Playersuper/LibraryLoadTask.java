package com.Jalvotec.Playersuper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Fetches the playlist items page at playlistUrl and posts them to the handler under the bundle
 * key "Library".
 */
public class LibraryLoadTask implements Runnable {
    private final Handler handler;
    private final String   playlistUrl;

    public LibraryLoadTask(final Handler handler, final String playlistUrl) {
        this.handler = handler;
        this.playlistUrl = playlistUrl;
    }

    @Override
    public void run() {
        // On any exception nothing is sent, so the handler gets no message at all.
        try {
            final Bundle bundle = new Bundle();
            bundle.putSerializable("Library", YoutubeUtils.getPlaylistItems(playlistUrl));
            Message message = Message.obtain();
            message.setData(bundle);
            handler.sendMessage(message);
        } catch (Exception e) {
        }
    }
}

package com.Jalvotec.Playersuper;

import android.media.MediaPlayer;
import android.view.View;

import java.util.List;

/**
 * Receives playback start, stream selection, message, item click and refresh events.
 */
public interface PlayerListener {
	void onPlaybackStart(MediaPlayer player, List<MediaItem> list, MediaItem MediaItem, String VideoUrl, String Title, String Description, String ThumbnailUrl);
	void onStreamSelected(List<MediaItem> list, MediaItem MediaItem);
	void onMessage(String string, String buttonText);
	void onItemClick(View itemView, List<MediaItem> list, MediaItem MediaItem);

	void onRefresh();
}

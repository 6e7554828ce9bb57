package com.Jalvotec.Playersuper;

import android.media.MediaPlayer;
import android.view.View;

import java.util.List;

/**
 * The player view's button clicks (setActionListener). onPopupMoreClicked and onPopupCloseClicked
 * are the popup's more and close buttons; onCloseClicked and onMoreClicked are the close and more
 * buttons of the other layouts. onOpenInApp asks to open the video outside the popup: kind is
 * "live", or "youtube" or "internal" for the popup's return button.
 */
public interface PlayerListener {
	void onPopupMoreClicked(MediaPlayer player, List<MediaItem> items, MediaItem current, String url, String title, String streamLabel, String thumbnailUrl);
	void onCloseClicked(List<MediaItem> items, MediaItem current);
	void onOpenInApp(String videoId, String kind);
	void onMoreClicked(View moreButton, List<MediaItem> items, MediaItem current);

	void onPopupCloseClicked();
}

/*
 * A FrameLayout front for two player implementations: every public method checks the device's API
 * level and forwards to modernPlayer on levels above 14 (15 and up) or to legacyPlayer on 14 and
 * below. Buffer, position, duration and MediaPlayer queries return the chosen player's answer. The
 * listener setters, setVideoURI and settype pass their argument straight through. The choice is
 * made again on each call from Build.VERSION.SDK_INT, so both players have to offer the same set
 * of calls.
 */
package com.Jalvotec.Playersuper;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.widget.FrameLayout;

public class CompatVideoView extends FrameLayout {
	
	/**
	 * Mode values for settype, which hands them unchanged to whichever player the API level
	 * selects.
	 */
	public static int MODE_NATIVE = 1, MODE_LEGACY = 2, MODE_SOFTWARE = 3 ;
	private VideoPlayerView legacyPlayer;
	ModernVideoPlayer modernPlayer;
	
	public int getBufferPercentage() {
		if(Build.VERSION.SDK_INT > 14) 
			return modernPlayer.getBufferPercentage();
		else
			return legacyPlayer.getBufferPercentage();
	}
	
	public int getCurrentPosition() {
		if(Build.VERSION.SDK_INT > 14) 
			return modernPlayer.getCurrentPosition();
		else
			return legacyPlayer.getCurrentPosition();
	}
	
	public int getDuration() {
		if(Build.VERSION.SDK_INT > 14) 
			return modernPlayer.getDuration();
		else
			return legacyPlayer.getDuration();
	}
	
	public MediaPlayer getMediaplayer(){
		if(Build.VERSION.SDK_INT > 14) 
			return modernPlayer.getMediaplayer();
		else
			return legacyPlayer.getMediaplayer();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
	
	
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		if(Build.VERSION.SDK_INT > 14) 
			modernPlayer.setOnCompletionListener(l);
		else
			legacyPlayer.setOnCompletionListener(l);
	}
	
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		if(Build.VERSION.SDK_INT > 14) 
			modernPlayer.setOnErrorListener(l);
		else
			legacyPlayer.setOnErrorListener(l);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		if(Build.VERSION.SDK_INT > 14)
			modernPlayer.setOnPreparedListener(l);
		else
			legacyPlayer.setOnPreparedListener(l);
	}

	public void setVideoURI(Uri uri) {
		if(Build.VERSION.SDK_INT > 14)
			modernPlayer.setVideoURI(uri);
		else
			legacyPlayer.setVideoURI(uri);
	}
	
	public void settype(int mode) {
		if(Build.VERSION.SDK_INT > 14)
			modernPlayer.settype(mode);
		else
			legacyPlayer.settype(mode);
	}
	
	protected CompatVideoView() {
		super(null);
	}
	
}

package com.Jalvotec.Playersuper;

/**
 * Single-method callback that receives the URL VideoViewEx13 plays, once its playback runs.
 */
public interface UrlCallback {
	public void onUrlReady(String url);
}

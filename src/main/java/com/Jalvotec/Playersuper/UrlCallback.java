package com.Jalvotec.Playersuper;

/**
 * Single-method callback that receives the URL list as one String.
 */
public interface UrlCallback {
	public void onUrlReady(String urlList);
}

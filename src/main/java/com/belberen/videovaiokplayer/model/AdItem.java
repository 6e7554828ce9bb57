package com.belberen.videovaiokplayer.model;

import com.google.android.gms.ads.e;
import com.google.android.gms.ads.formats.f;
import com.google.android.gms.ads.j;

/**
 * Feed entry for an ad slot. loaded starts false on creation.
 */
public class AdItem extends VideoItem {

	public j adView;
	public e adListener;
	public  f nativeAd;
    
	public  boolean loaded = false;

	public AdItem(e adListener) {
        this.adListener = adListener;
    }
}

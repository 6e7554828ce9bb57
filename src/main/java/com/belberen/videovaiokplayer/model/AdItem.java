/*
 * A feed entry that stands in for a video and carries ad objects instead. Only the banner is set
 * by the constructor; the other ad fields start null and loaded starts false.
 */
package com.belberen.videovaiokplayer.model;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdItem extends VideoItem {

	public NativeExpressAdView adView;
	public AdView bannerAd;
	public NativeAppInstallAd nativeAd;
	public NativeContentAd contentAd;
    
	public  boolean loaded = false;

	public AdItem(AdView bannerAd) {
        this.bannerAd = bannerAd;
    }
}

// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads, not served here): no ad ever
// loads, so the listener (whose onAdLoaded and onAdClosed are all the app's listeners override)
// never hears a thing and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener adListener) {}

    public void loadAd(AdRequest request) {}

    public void show() {}
}

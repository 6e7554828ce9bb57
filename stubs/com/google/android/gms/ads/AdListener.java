// Stand-in for Google Mobile Ads' AdListener (play-services-ads, not served here). No ad ever
// loads, so of these only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdClosed() {}
}

// Stand-in for Google Mobile Ads' RewardItem (play-services-ads, not served here). No rewarded ad
// ever plays here, so no reward is ever handed out and none of its members is read.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}

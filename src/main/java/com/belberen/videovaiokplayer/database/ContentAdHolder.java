/*
 * Registers each asset view of a native content ad layout with its NativeContentAdView when the
 * holder is created. FeedAdapter's content-ad binding can then reach these views through the ad
 * view's getters.
 */
package com.belberen.videovaiokplayer.database;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.formats.NativeContentAdView;
import com.belberen.videovaiokplayer.R;

public class ContentAdHolder extends RecyclerView.ViewHolder {
    public ContentAdHolder(View root) {
        super(root);
        // root must itself be the NativeContentAdView, or this cast throws ClassCastException.
        NativeContentAdView adView = (NativeContentAdView) root;

        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
    }
}

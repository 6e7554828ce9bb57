/*
 * Binds the child views of an inflated native content ad layout to the ad view's headline, image,
 * body, call-to-action, logo and advertiser slots. The view passed in must be a
 * NativeContentAdView, or the cast throws ClassCastException.
 */
package com.belberen.videovaiokplayer.adapter;

import android.view.View;

import com.google.android.gms.ads.formats.NativeContentAdView;
import com.belberen.videovaiokplayer.R;

public class ContentAdHolder {
    public NativeContentAdView adView;

    public ContentAdHolder(View view) {
        // The cast must come before the setters, and every lookup searches only this ad view's
        // subtree.
        adView = (NativeContentAdView)view;

        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

    }
}

/*
 * Binds the child views of an inflated native app-install ad layout to the ad view's asset slots,
 * so the ads SDK knows which views show the media, headline, body, call to action, icon, price,
 * stars and store. The view passed in must be a NativeAppInstallAdView, or the cast throws
 * ClassCastException.
 */
package com.belberen.videovaiokplayer.adapter;

import android.view.View;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.belberen.videovaiokplayer.R;

public class AppInstallHolder {
    public NativeAppInstallAdView adView;

    public AppInstallHolder(View view) {
        // The cast is needed before any setter can be called, and every lookup below searches only
        // inside this ad view.
        adView = (NativeAppInstallAdView)view;
        adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

    }

}

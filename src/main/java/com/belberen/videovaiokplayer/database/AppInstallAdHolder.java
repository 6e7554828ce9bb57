/*
 * Wires a native app-install ad layout into its NativeAppInstallAdView once, when the holder is
 * built. Each asset view is registered by id, so later binding can reach it through the ad view's
 * getters instead of looking it up again.
 */
package com.belberen.videovaiokplayer.database;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.belberen.videovaiokplayer.R;

public class AppInstallAdHolder extends RecyclerView.ViewHolder {
    public AppInstallAdHolder(View root) {
        super(root);
        // root must itself be the NativeAppInstallAdView, or this cast throws ClassCastException.
        NativeAppInstallAdView adView = (NativeAppInstallAdView) root;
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

// Stand-in for Google Mobile Ads' NativeExpressAdView (play-services-ads, not served here): an
// empty view, since no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class NativeExpressAdView extends FrameLayout {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}

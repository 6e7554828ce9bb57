// Stand-in for Google Mobile Ads' AdRequest (play-services-ads, not served here).
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error every load ends with here: there is no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

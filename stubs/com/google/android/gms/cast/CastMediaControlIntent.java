// Stand-in for the Cast SDK's CastMediaControlIntent (play-services-cast, not served here).
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
    /** The media-route control category for cast devices that run the given receiver app. */
    public static String categoryForCast(String applicationId) {
        return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
    }
}

// Stand-in for the Cast SDK's MediaMetadata (play-services-cast, not served here): nothing reads
// it back here, so nothing of it is kept.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

public class MediaMetadata {
    public MediaMetadata(int mediaType) {}

    public void putString(String key, String value) {}

    public void addImage(WebImage image) {}
}

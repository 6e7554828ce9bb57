// Stand-in for play-services' WebImage (not served here): an image address for cast metadata,
// which nothing reads back here.
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {
    public WebImage(Uri url) {}
}

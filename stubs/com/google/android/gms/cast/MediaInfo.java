// Stand-in for the Cast SDK's MediaInfo (play-services-cast, not served here): what would be sent
// to a cast device; no device is ever found here, so nothing of it is kept.
package com.google.android.gms.cast;

public final class MediaInfo {
    public static class Builder {
        public Builder(String contentId) {}

        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setContentType(String contentType) {
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo();
        }
    }
}

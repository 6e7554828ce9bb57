// Stand-in for the Cast Companion Library's VideoCastConsumerImpl (not served here): empty
// callbacks for the app to override. No cast device is ever found here, so none is called.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;

public class VideoCastConsumerImpl {
    public void onConnected() {}

    public void onConnectionSuspended(int cause) {}

    public void onFailed(int resourceId, int statusCode) {}

    public void onCastDeviceDetected(MediaRouter.RouteInfo info) {}

    public void onDisconnected() {}

    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {}

    public void onApplicationDisconnected(int errorCode) {}

    public void onRemoteMediaPlayerMetadataUpdated() {}

    public void onRemoteMediaPlayerStatusUpdated() {}
}

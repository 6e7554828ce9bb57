// Stand-in for mediarouter-v7's MediaRouter (support 28.0.0's mediarouter is not served): no
// media route (cast device) is ever discovered here, so none is ever available and the app's
// callbacks, never called, are not kept.
package android.support.v7.media;

import android.content.Context;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
    public static final int AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE = 1;

    public static MediaRouter getInstance(Context context) {
        return new MediaRouter();
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {}

    public void removeCallback(Callback callback) {}

    public boolean isRouteAvailable(MediaRouteSelector selector, int flags) {
        return false;
    }

    public static class RouteInfo {
    }

    public abstract static class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {}

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {}
    }
}

// Stand-in for mediarouter-v7's MediaRouter (support 28.0.0's mediarouter is not served): it
// keeps the app's callbacks, but no media route (cast device) is ever discovered here, so none
// is ever available and the callbacks are never called.
package android.support.v7.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
    public static final int AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE = 1;

    private static MediaRouter instance;
    private final List<Callback> callbacks = new ArrayList<Callback>();

    private MediaRouter() {}

    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public boolean isRouteAvailable(MediaRouteSelector selector, int flags) {
        return false;
    }

    public static class RouteInfo {
        RouteInfo() {}
    }

    public abstract static class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {}

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {}
    }
}

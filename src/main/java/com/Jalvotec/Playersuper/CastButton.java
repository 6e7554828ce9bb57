/*
 * Shows a media route button that is visible only while a matching cast route exists, and uses its
 * click to drive a VideoCastManager. setCastClient stores the manager and then runs
 * setupRouteButton. setupRouteButton registers RouteCallback with an active scan and sets the
 * first visibility, and RouteCallback then changes visibility as routes appear and vanish.
 * performClick reads the stored manager, so clicks do nothing until setCastClient has run.
 */
package com.Jalvotec.Playersuper;

import android.view.View;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

public class CastButton extends android.support.v7.app.MediaRouteButton {
    private VideoCastManager                        castClient;
    private android.support.v7.media.MediaRouter     mediaRouter;
    private RouteCallback              routeCallback;

    protected CastButton() {
        super(null);
    }

    /**
     * The manager is stored before setupRouteButton runs, though route discovery itself does not
     * read it.
     */
    public void setCastClient(final VideoCastManager castClient) {
        this.castClient = castClient;
        setupRouteButton();
    }

    public void setupRouteButton() {
        mediaRouter = android.support.v7.media.MediaRouter.getInstance(getContext());
        final android.support.v7.media.MediaRouteSelector routeSelector = new android.support.v7.media.MediaRouteSelector.Builder().addControlCategory(com.google.android.gms.cast.CastMediaControlIntent.categoryForCast("8382E0AF")).build();
        routeCallback = new RouteCallback();
        mediaRouter.addCallback(routeSelector, routeCallback, android.support.v7.media.MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        // The button is visible only when some route other than the default one matches the
        // selector at this moment.
        setVisibility(mediaRouter.isRouteAvailable(routeSelector, android.support.v7.media.MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE) ? View.VISIBLE: View.GONE);
    }

    @Override
    public boolean performClick() {
        // Every branch returns false and super.performClick is never called, so the click only
        // reaches the cast manager.
        if (castClient != null) {
            if (castClient.isConnected()) {
                castClient.disconnect();
                return false;
            } else {
                castClient.a=true;
                castClient.a(getContext(), false);
            }
        }
        return false;
    }

    private class RouteCallback extends android.support.v7.media.MediaRouter.Callback {

        @Override
        public void onRouteAdded(final android.support.v7.media.MediaRouter router, final android.support.v7.media.MediaRouter.RouteInfo route) {
            setVisibility(View.VISIBLE);
            mediaRouter.removeCallback(routeCallback);
        }

        @Override
        public void onRouteRemoved(final android.support.v7.media.MediaRouter router, final android.support.v7.media.MediaRouter.RouteInfo route) {
            setVisibility(View.GONE);
        }
    }
}

package com.Jalvotec.Playersuper;

import android.view.View;

import com.google.android.libraries.cast.companionlibrary.a.e_2;

/**
 * Visible only while a route matching the selector is available. Clicks are handed to castClient.
 */
public class CastButton extends android.support.v7.app.q {
    private e_2                        castClient;
    private android.support.v7.e.g     mediaRouter;
    private RouteCallback              routeCallback;

    protected CastButton() {
        super(null);
    }

    public void setCastClient(final e_2 castClient) {
        this.castClient = castClient;
        setupRouteButton();
    }

    public void setupRouteButton() {
        mediaRouter = android.support.v7.e.g.a(getContext());
        final android.support.v7.e.f routeSelector = new android.support.v7.e.f.a_2().a(com.google.android.gms.cast.b.a("8382E0AF")).a();
        routeCallback = new RouteCallback();
        mediaRouter.a(routeSelector, routeCallback, 1);
        // The initial visibility reflects whether a matching route already exists when the button
        // is set up.
        setVisibility(mediaRouter.a(routeSelector, 1) ? View.VISIBLE: View.GONE);
    }

    @Override
    public boolean performClick() {
        // With no castClient set, a click does nothing. Every path returns false.
        if (castClient != null) {
            if (castClient.g()) {
                castClient.i();
                return false;
            } else {
                castClient.a=true;
                castClient.a(getContext(), false);
            }
        }
        return false;
    }

    private class RouteCallback extends android.support.v7.e.g.a_2 {

        @Override
        public void a(final android.support.v7.e.g router, final android.support.v7.e.g.g_2 route) {
            setVisibility(View.VISIBLE);
            mediaRouter.a(routeCallback);
        }

        @Override
        public void b(final android.support.v7.e.g router, final android.support.v7.e.g.g_2 route) {
            setVisibility(View.GONE);
        }
    }
}

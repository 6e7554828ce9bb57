// Stand-in for VolleyPlus's RequestTickle (VolleyPlus is not served here): runs one request
// synchronously, on the calling thread, through volley 1.2.1's network stack.
package com.android.volley;

import java.util.ArrayList;

public class RequestTickle {
    private final Network network;
    private Request<?> request;

    public RequestTickle(Network network) {
        this.network = network;
    }

    /** The request start() runs next; it replaces any earlier one. */
    public <T> Request<T> add(Request<T> request) {
        this.request = request;
        return request;
    }

    /**
     * Returns the response, error statuses included; when no response came at all (no connection),
     * one with status 0 and no data, so the caller's status check takes the failure path.
     */
    public NetworkResponse start() {
        try {
            return network.performRequest(request);
        } catch (VolleyError e) {
            if (e.networkResponse != null) {
                return e.networkResponse;
            }
            return new NetworkResponse(0, new byte[0], false, e.getNetworkTimeMs(), new ArrayList<Header>());
        }
    }
}

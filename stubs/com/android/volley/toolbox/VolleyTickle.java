// Stand-in for VolleyPlus's VolleyTickle (VolleyPlus is not served here), on volley 1.2.1.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestTickle;

import java.io.UnsupportedEncodingException;

public class VolleyTickle {
    public static RequestTickle newRequestTickle(Context context) {
        return new RequestTickle(new BasicNetwork(new HurlStack()));
    }

    /** The body as text, in the charset the headers name (ISO-8859-1 when they name none). */
    public static String parseResponse(NetworkResponse response) {
        try {
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            return new String(response.data);
        }
    }
}

package com.belberen.videovaiokplayer.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoLookupTest {

    @Test
    public void aBrokenResponseKeepsThePlaceholderAndStillEndsTheWait() {
        GeoLookup geo = new GeoLookup("http://ip-api.com/json");
        geo.parseResponse("<html>rate limited</html>");
        assertEquals("country_code", geo.getCountryCode());
        assertFalse(geo.loading);
    }
}

package com.belberen.videovaiokplayer.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class GeoLookupTest {

    @Test
    public void parseResponseTakesTheCountryAndEndsTheWait() {
        GeoLookup geo = new GeoLookup("http://ip-api.com/json");
        geo.parseResponse("{\"status\":\"success\",\"country\":\"Egypt\",\"countryCode\":\"EG\"}");
        assertEquals("EG", geo.getCountryCode());
        assertFalse(geo.loading);
    }

    @Test
    public void aBrokenResponseKeepsThePlaceholderAndStillEndsTheWait() {
        GeoLookup geo = new GeoLookup("http://ip-api.com/json");
        geo.parseResponse("<html>rate limited</html>");
        assertEquals("country_code", geo.getCountryCode());
        assertFalse(geo.loading);
    }

    @Test
    public void fetchGetsTheCountryTheLookupServiceAnswers() throws Exception {
        StandIn.start();
        GeoLookup geo = new GeoLookup("http://ip-api.com/json");
        geo.fetch();
        while (geo.loading) Thread.sleep(10);
        assertEquals(System.getProperty("stub.country"), geo.getCountryCode());
    }
}

/*
 * Checks how GeoLookup handles a response it cannot parse, and how PlayerSettings.relativeTime
 * reads ISO timestamps with a Z suffix.
 */
package com.belberen.videovaiokplayer.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Date;
import java.util.TimeZone;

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

    @Test
    public void aPublishedTimeIsReadAsUtcWithItsMilliseconds() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is moved off UTC so that a parser reading the time in the local zone
        // would be off by hours and fail the checks.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Date now = new Date(1577881800000L); // 2020-01-01T12:30:00Z
            assertEquals("30 min. ago", PlayerSettings.relativeTime("2020-01-01T12:00:00.000Z", now));
            // 12:00:59.900 is 29 min 0.1 s before now, and this expects 29, so whole minutes are
            // rounded down and the milliseconds count.
            assertEquals("29 min. ago", PlayerSettings.relativeTime("2020-01-01T12:00:59.900Z", now));
            assertEquals("", PlayerSettings.relativeTime("2020-01-01T12:00:00Z", now));
        } finally {
            // Restored in finally so later tests in the same JVM see the original zone even if an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}

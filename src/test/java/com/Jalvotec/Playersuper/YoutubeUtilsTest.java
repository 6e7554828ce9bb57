package com.Jalvotec.Playersuper;

import static org.junit.Assert.assertEquals;

import android.text.format.DateUtils;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YoutubeUtilsTest {

    @Test
    public void durationsReadAsClockTime() {
        assertEquals("02:05", YoutubeUtils.formatDuration(125));
        assertEquals("01:02:05", YoutubeUtils.formatDuration(3725));
        assertEquals("12:34", YoutubeUtils.parseIsoDuration("PT12M34S"));
        assertEquals("01:00:05", YoutubeUtils.parseIsoDuration("PT1H5S"));
        assertEquals("00:45", YoutubeUtils.parseIsoDuration("PT45S"));
    }

    @Test
    public void publishDatesAreUtcInEveryTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            Date now = new Date(1420113600000L); // 2015-01-01 12:00 UTC
            String twoHoursAgo = DateUtils.getRelativeTimeSpanString(now.getTime() - 2 * DateUtils.HOUR_IN_MILLIS,
                    now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
            assertEquals(twoHoursAgo, YoutubeUtils.formatRelativeDate("2015-01-01T10:00:00.000Z", now));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}

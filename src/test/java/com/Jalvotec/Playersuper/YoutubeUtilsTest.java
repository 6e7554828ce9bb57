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

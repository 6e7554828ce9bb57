/*
 * Checks three helpers of the player package under Robolectric. Publish times ending in Z must
 * read as UTC in any default zone. A playlist load whose request fails must still send one message
 * with an empty list. A copy whose source breaks off must pass the IOException up.
 */
package com.Jalvotec.Playersuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class YoutubeUtilsTest {

    @Test
    public void publishDatesAreUtcInEveryTimeZone() {
        // The default zone is JVM-wide, so it is saved here and put back in the finally block;
        // otherwise later tests would run five hours east of UTC.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            Date now = new Date(1420113600000L); // 2015-01-01 12:00 UTC
            // The expected text comes from the same DateUtils call and flags, for a time two hours
            // before now, so it follows the runtime's own wording.
            String twoHoursAgo = DateUtils.getRelativeTimeSpanString(now.getTime() - 2 * DateUtils.HOUR_IN_MILLIS,
                    now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
            assertEquals(twoHoursAgo, YoutubeUtils.formatRelativeDate("2015-01-01T10:00:00.000Z", now));
            // The API may leave out the milliseconds.
            assertEquals(twoHoursAgo, YoutubeUtils.formatRelativeDate("2015-01-01T10:00:00Z", now));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aFailedPlaylistRequestStillAnswersTheHandler() throws Exception {
        StandIn.start();
        final List<Object> answers = new ArrayList<>();
        // The handler is bound to the main looper, so its messages arrive only when that looper is
        // idled; each message's Library value is kept.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                answers.add(message.getData().get("Library"));
            }
        };
        // An unknown playlist gets 404, which fetchUrl turns into an empty body.
        new LibraryLoadTask(handler, "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet"
                + "&playlistId=PLnoSuchList&maxResults=50&key=YOUR_API_KEY").run();
        // Idling the main looper delivers whatever the task posted before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        assertEquals(new ArrayList<Object>(), answers.get(0));
    }

    @Test
    public void aCopyCutShortFailsForItsCaller() {
        InputStream dropped = new InputStream() {
            int left = 3000;

            @Override
            public int read() throws IOException {
                // The stream gives 3000 bytes one at a time, then fails. InputStream's default
                // bulk read swallows an error raised after its first byte, so the failure surfaces
                // on the first read call made once the data runs out.
                if (left == 0) throw new IOException("connection reset");
                left--;
                return 'x';
            }
        };
        Exception failure = null;
        try {
            StreamUtils.copyStream(dropped, new ByteArrayOutputStream());
        } catch (Exception e) {
            failure = e;
        }
        // A copy that caught the error and returned would leave failure null, and instanceof on
        // null is false.
        assertTrue(failure instanceof IOException);
    }
}

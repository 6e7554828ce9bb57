package com.Jalvotec.Playersuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.waitFor;

import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class VideoLoaderTest {

    @Before
    public void startServer() throws Exception {
        StandIn.start();
    }

    /** A loader like the player's, whose listener adds each list it is handed to result. */
    static VideoLoader loader(String source, String format, int height, final List<List<MediaItem>> result) {
        return new VideoLoader(RuntimeEnvironment.getApplication(), source, format, height, new VideoLoader.LoadListener() {
            @Override
            public void onLoaded(List<MediaItem> videos, int index) {
                result.add(videos);
            }
        });
    }

    /** Loads the source like the player does and returns the list the listener is handed. */
    static List<MediaItem> load(String source) throws Exception {
        final List<List<MediaItem>> result = new ArrayList<>();
        loader(source, "mp4", 360, result).load();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !result.isEmpty();
            }
        });
        return result.get(0);
    }

    /** Loads the source like the player does and returns the one item of the asked format and height. */
    static MediaItem load(String source, String format, int height) throws Exception {
        MediaItem found = null;
        for (MediaItem item : load(source)) {
            if (item.height == height && format.equals(item.format)) found = item;
        }
        assertNotNull(source + " has no " + height + "p " + format, found);
        return found;
    }

    /** The answer to a request for the stream's first byte: 206 when the server hands it out. */
    static int status(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Range", "bytes=0-0");
        connection.setReadTimeout(5000);
        return connection.getResponseCode();
    }

    @Test
    public void scrambledSignaturesBecomeStreamsTheServerPlays() throws Exception {
        // mY9hT2HYFyj hands out only scrambled signatures (a plain one is the download test's).
        MediaItem item = load("mY9hT2HYFyj", "mp4", 360);
        assertTrue(item.isPlayable(false));
        assertEquals(206, status(item.url));
    }

    @Test
    public void dailymotionIdsGiveEveryHeight() throws Exception {
        load("D:xqp757d", "mp4", 1080);
        MediaItem sd = load("D:xqp757d", "mp4", 480);
        assertEquals(206, status(sd.url));
    }

    @Test
    public void vimeoIdsGiveTheirProgressiveFiles() throws Exception {
        MediaItem item = load("V:/videos/205007577", "mp4", 720);
        assertTrue(item.isPlayable(true));
        assertEquals(206, status(item.url));
    }

    @Test
    public void failedAndCancelledLoadsReachTheListenerAsTheyShould() throws Exception {
        // An unknown Dailymotion id has no embed page: the listener hears of it, with no list.
        assertNull(load("D:x0unknown"));

        // A load cancelled while its result is on the way hands the listener nothing.
        List<List<MediaItem>> result = new ArrayList<>();
        VideoLoader cancelled = loader("D:xqp757d", "mp4", 480, result);
        cancelled.load();
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.nanoTime() < deadline) Thread.sleep(10);
        cancelled.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.isEmpty());
    }

    @Test
    public void aPlayerConfigWithoutMuxedStreamsStillGivesItsAdaptiveOnes() throws Exception {
        // Qk3vPz8LmWt is served in 480p and 1080p only, heights that come as adaptive streams alone.
        List<MediaItem> streams = YoutubeExtractor.fetchStreams("http://www.youtube.com/get_video_info?video_id=Qk3vPz8LmWt", null, null);
        assertNotNull(streams);
        assertEquals(3, streams.size());
        assertEquals(206, status(streams.get(1).url));
    }
}

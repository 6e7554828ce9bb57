/*
 * Robolectric tests that launch each full-screen player activity with the intent extras its caller
 * sets. StandIn is started before every test. Two tests wait through PopupJobsTest.awaitPlay until
 * the activity's videoView plays the expected path or stream. The third checks the static
 * controller link and the fullscreen window flag across the activity's lifetime.
 */
package com.Jalvotec.Playersuper;

import static com.belberen.videovaiokplayer.popupmanger.PopupJobsTest.awaitPlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandIn;

/** The full-screen players, each started with the extras its caller puts in. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenActivitiesTest {
    private static final String STREAM = "https://r1---sn-stand.googlevideo.com/videoplayback?id=pEf_mB9Q4DS&itag=18";

    @Before
    public void knowEveryStream() throws Exception {
        StandIn.start();
    }

    @Test
    public void ppPlaysThePopupsLocalFile() throws Exception {
        // PopupPlayer's "live" button on a local file.
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4").getPath();
        // NEW_TASK is set as a caller outside an activity, such as a service, must do; setup runs
        // the activity through create, start and resume.
        PP activity = Robolectric.buildActivity(PP.class, new Intent().putExtra("url", path)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        awaitPlay(activity.videoView, path);
    }

    @Test
    public void playerActivityPlaysTheItemFromItsTime() throws Exception {
        MediaItem item = new MediaItem();
        item.url = STREAM;
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("urlv", item)
                .putExtra("urls", new ArrayList<>(List.of(item))).putExtra("time", 5000)).setup().get();
        awaitPlay(activity.videoView, STREAM);
        // The "time" extra is in milliseconds. Integer division turns a position anywhere from
        // 5000 to 5999 ms into 5, so 5000 passes while small drift is tolerated.
        assertEquals(5, activity.videoView.getPlayer().getCurrentPosition() / 1000);
    }

    @Test
    public void playerActivity2IsTheServicesFullScreenControllerWhileOpen() throws Exception {
        // PopupPlayerService.closePlayer with no popup left.
        ActivityController<PlayerActivity2> controller = Robolectric.buildActivity(PlayerActivity2.class,
                new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup();
        PlayerActivity2 activity = controller.get();
        // While the activity is alive, the static controller field points at its own videoView.
        assertSame(activity.videoView, PlayerActivity2.controller);
        // Masking with FLAG_FULLSCREEN leaves that bit alone, so this holds only when the window
        // requested fullscreen.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        controller.destroy();
        // Destroying the activity must clear the static link, so no stale view is left behind.
        assertNull(PlayerActivity2.controller);
    }
}

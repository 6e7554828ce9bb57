/*
 * Starts each popup-capable player service with the extras its callers put in, and checks what
 * plays in the newest window. popupPlayer polls PopupJobsTest.windows until the last window's
 * youtube_view has a playing MediaPlayer, then returns that view. ShadowMediaPlayer create
 * listeners count the players a service builds. The floating service is also checked for its
 * hand-off to PopupPlayerService on destroy and for releasing a player whose file failed to open.
 */
package com.Jalvotec.Playersuper;

import static com.belberen.videovaiokplayer.popupmanger.PopupJobsTest.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.waitFor;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PlayerServicesTest {
    private static final String STREAM = "https://r1---sn-stand.googlevideo.com/videoplayback?id=pEf_mB9Q4DS&itag=18";

    /**
     * Runs before every test so each service starts with StandIn already running.
     */
    @Before
    public void knowEveryStream() throws Exception {
        StandIn.start();
    }

    /** The player in the last window added, once it plays. */
    private static VideoViewEx13 popupPlayer() throws Exception {
        // Playback begins asynchronously after the service loads its source, so the test polls
        // rather than checking once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<View> views = windows();
                // Taking the last window matters when one test opens several popups, as the Path2
                // loop and the floating hand-off do.
                VideoViewEx13 player = views.isEmpty() ? null : views.get(views.size() - 1).findViewById(R.id.youtube_view);
                // Every step can still be missing while the window is being built, so each is
                // null-checked before isPlaying.
                return player != null && player.mediaPlayer != null && player.mediaPlayer.isPlaying();
            }
        });
        List<View> views = windows();
        return views.get(views.size() - 1).findViewById(R.id.youtube_view);
    }

    @Test
    public void popupPlayerServicePlaysTheUrlInAPopup() throws Exception {
        // create then startCommand(0, 1) follows the system's order: onCreate, then onStartCommand
        // with no flags and start id 1.
        Robolectric.buildService(PopupPlayerService.class, new Intent().putExtra("EXTRA_BB", "url")
                .putExtra("EXTRA_PLAYLIST", STREAM).putExtra("EXTRA_SHUFFLE", "Cat plays piano")).create().startCommand(0, 1);
        // The url extra must reach the player unchanged as its uri.
        assertEquals(STREAM, popupPlayer().getPlayer().getUri().toString());
    }

    @Test
    public void backgroundPlayerServicePlaysTheLiveIdInAPopup() throws Exception {
        // The live mode gets an id plus a format and a height; the checks below show that the id
        // is kept on the view and that a 240-high item is picked.
        Robolectric.buildService(BackgroundPlayerService.class, new Intent().putExtra("EXTRA_BB", "live")
                .putExtra("EXTRA_PLAYLIST", "pEf_mB9Q4DS").putExtra("EXTRA_res", "mp4").putExtra("EXTRA_higt", 240))
                .create().startCommand(0, 1);
        VideoViewEx13 player = popupPlayer();
        assertEquals("pEf_mB9Q4DS", player.videoId);
        assertEquals(240, player.getCurrentVideo().height);
    }

    @Test
    public void floatingPlayerServicePlaysTheItemFromItsTimeInItsWindow() throws Exception {
        final List<MediaPlayer> players = new ArrayList<>();
        // The listener sees every MediaPlayer the shadow creates during the test.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        MediaItem item = new MediaItem();
        item.url = STREAM;
        ServiceController<FloatingPlayerService> controller = Robolectric.buildService(FloatingPlayerService.class, new Intent().putExtra("Mode", "url")
                .putExtra("urlv", item).putExtra("urls", new ArrayList<>(List.of(item))).putExtra("time", 5000)).create().startCommand(0, 1);
        FloatingPlayerService service = controller.get();
        VideoViewEx13 player = popupPlayer();
        // Exactly one player was built, and it is the view's, so the service made no extra player
        // on the way.
        assertEquals(List.of(player.mediaPlayer), players);
        // The 5000 ms "time" extra lands in second 5 by integer division.
        assertEquals(5, player.mediaPlayer.getCurrentPosition() / 1000);
        assertEquals(STREAM, player.getPlayer().getUri().toString());
        View window = player.getRootView();
        // The floating window takes its height from the pop dimension resource.
        assertEquals(service.getResources().getDimensionPixelSize(R.dimen.pop), window.getLayoutParams().height);
        // The service itself handles touches on the see view, which lets it react to the window
        // being dragged.
        assertSame(service, shadowOf((View) window.findViewById(R.id.see)).getOnTouchListener());

        // Stopping hands the item to PopupPlayerService, whose popup plays it.
        controller.destroy();
        // getNextStartedService returns the intent the service passed to startService while being
        // destroyed.
        Intent handOff = shadowOf(service).getNextStartedService();
        // The system is not running in the test, so the captured intent is delivered by hand to a
        // new PopupPlayerService.
        Robolectric.buildService(PopupPlayerService.class, handOff).create().startCommand(0, 1);
        assertEquals(STREAM, popupPlayer().getPlayer().getUri().toString());
    }

    @Test
    public void path2PlaysTheRequestedFile() throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4").getPath();
        // Both service types accept the same Path2 extras; each run adds a window, and popupPlayer
        // picks the newest one.
        for (Class<? extends Service> type : List.of(PopupPlayerService.class, BackgroundPlayerService.class)) {
            Robolectric.buildService(type, new Intent().putExtra("EXTRA_BB", "Path2").putExtra("path", path)
                    .putExtra("tit", "clip.mp4").putExtra("mim", "video/mp4")).create().startCommand(0, 1);
            // A local path is passed to the player as its uri string, unchanged.
            assertEquals(path, popupPlayer().getPlayer().getUri().toString());
        }
    }

    @Test
    public void floatingPlayerServiceReleasesAPlayerWhoseFileFailedToOpen() throws Exception {
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                // As on a device, a call the player's state doesn't allow throws.
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
                // Players are recorded in creation order, so players.get(0) is the first one the
                // service built.
                players.add(player);
            }
        });
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.mp4").getPath();
        // The IOException is keyed to this path's data source, so setDataSource on the file throws
        // as for a missing file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("no such file"));
        Robolectric.buildService(FloatingPlayerService.class, new Intent().putExtra("Mode", "Path1").putExtra("path", path)
                .putExtra("tit", "missing.mp4").putExtra("mim", "video/mp4")).create().startCommand(0, 1).destroy();
        // A shadow player reaches END only after release, so the failed player was not leaked.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}

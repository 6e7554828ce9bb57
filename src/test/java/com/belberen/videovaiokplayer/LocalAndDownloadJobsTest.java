/*
 * Checks the Media tab and the download list end to end by clicking MyActivity's rows and dialogs.
 * Local videos appear only after the storage grant and play in the popup. A search and a next page
 * loaded together list each video once and close the cursor. A download at a chosen quality
 * pauses, resumes, opens and shares through a content URI. Removing a row keeps or deletes its
 * file. The helpers wait for list loads and dialogs, pick rows by title prefix and idle the main
 * looper so clicks and posted results land before each assertion.
 */
package com.belberen.videovaiokplayer;

import static com.belberen.videovaiokplayer.SearchJobsTest.launch;
import static com.belberen.videovaiokplayer.SearchJobsTest.tab;
import static com.belberen.videovaiokplayer.popupmanger.PopupJobsTest.awaitPlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.waitFor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.OpenableColumns;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belberen.videovaiokplayer.config.LocalVideoLoader;
import com.belberen.videovaiokplayer.fragment.BaseRecyclerFragment;
import com.belberen.videovaiokplayer.fragment.DetailFragment;
import com.belberen.videovaiokplayer.fragment.LocalFragment;
import com.belberen.videovaiokplayer.fragment.YoutubeFragment;
import com.Jalvotec.Playersuper.VideoViewEx13;
import com.belberen.videovaiokplayer.model.VideoItem;
import com.belberen.videovaiokplayer.popupmanger.PlayerPopupService;
import com.belberen.videovaiokplayer.rating.PlayerSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import mathe.asdlibs.database.TaskStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import standin.MediaStoreProvider;

/**
 * The Media tab's and the download jobs, each driven from MyActivity's tabs and rows as a user
 * drives them, against the stand-in web server.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalAndDownloadJobsTest {
    private MyActivity activity;

    @Before
    public void setUp() throws Exception {
        // Both statics outlive a test, so they are reset before the launch to keep an earlier
        // test's download list or storage grant out of it.
        PlayerSettings.downloadAdapter = null;
        MainActivity.storagePermissionGranted = false;
        activity = launch();
    }

    @After
    public void fullSpeed() {
        // The throttle is a system property, so it is cleared after every test, including one that
        // failed before clearing it itself.
        System.clearProperty("stub.rate");
    }

    /** The row of the tab's list that shows the title. */
    private View row(Class<? extends BaseRecyclerFragment> type, String title) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The loop waits until the tab's adapter holds more than one item before searching
                // it.
                return tab(activity, type).adapter.size() > 1;
            }
        });
        List<VideoItem> items = tab(activity, type).adapter.items;
        int position = 0;
        while (!String.valueOf(items.get(position).title).startsWith(title)) position++;
        RecyclerView list = tab(activity, type).getView().findViewById(R.id.gridView);
        // findViewHolderForAdapterPosition gives null for rows that aren't laid out, so the list
        // is scrolled there and the looper idled first.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Saves the row's video at the quality picked from the dialog; gives the dialog's choices. */
    private String save(Class<? extends BaseRecyclerFragment> type, String title, int quality) throws Exception {
        row(type, title).findViewById(R.id.Img_clic2).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Idling lays out the dialog's list so that a holder exists at the chosen position.
        shadowOf(Looper.getMainLooper()).idle();
        // quality is a position in the dialog's list: with choices [144p 3gp, 240p 3gp, 360p mp4],
        // 2 picks 360p mp4.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(quality).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getItems().toString();
    }

    private View download(int index) {
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts the ListView's current child views, not adapter positions.
        return ((ListView) activity.findViewById(android.R.id.list)).getChildAt(index);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void answer(int button) {
        // The first idle shows any dialog the earlier click posted so it is the latest; the second
        // runs the button's work.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Media tab's titles, once its loads have ended. */
    private List<String> localTitles() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The test joins every live thread whose class is named LoadThread, so no load ends
            // after the titles are read; idling then delivers their posted results.
            if (thread.getClass().getSimpleName().equals("LoadThread")) thread.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<VideoItem> rows = tab(activity, LocalFragment.class).adapter.items;
        List<String> titles = new ArrayList<>();
        // Items with a null title are not counted.
        for (VideoItem item : rows) if (item.title != null) titles.add(item.title);
        return titles;
    }

    @Test
    public void theMediaTabListsTheLocalVideosOnceStorageIsGrantedAndPlaysOneInThePopup() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        Files.write(new File(movies, "beach.mp4").toPath(), new byte[1000]);
        Files.write(new File(movies, "party.mp4").toPath(), new byte[2000]);
        // That makes twelve files: beach at 1000 bytes, party at 2000, and walk10 to walk19 at 10
        // to 19 bytes each.
        for (int i = 10; i < 20; i++) Files.write(new File(movies, "walk" + i + ".mp4").toPath(), new byte[i]);
        // MediaStoreProvider is registered under the media authority, so the loader's queries
        // reach it.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        // Denied: the tab lists nothing. The next launch asks again, and this time it is granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The launch's request is answered with every permission denied.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertEquals(0, localTitles().size());
        activity = launch();
        asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        // PERMISSION_GRANTED is 0, so a fresh zero-filled array grants every permission.
        int[] granted = new int[asked.requestedPermissions.length]; // all PERMISSION_GRANTED
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test waits until at least 12 items are in; the large scroll then reaches the
                // list's end before the titles are counted.
                return tab(activity, LocalFragment.class).adapter.size() > 11;
            }
        });
        ((RecyclerView) tab(activity, LocalFragment.class).getView().findViewById(R.id.gridView)).scrollBy(0, 100000);
        List<String> titles = localTitles();
        assertEquals(12, titles.size());
        // All twelve files appear once each, with beach, party and walk10 first.
        assertEquals(Arrays.asList("beach.mp4", "party.mp4", "walk10.mp4"), titles.subList(0, 3));

        ShadowSettings.setCanDrawOverlays(true);
        row(LocalFragment.class, "beach.mp4").performClick();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        // The click only starts the service, so the started intent is replayed into a built
        // service, whose first popup then plays the file.
        Robolectric.buildService(PlayerPopupService.class, started).create().startCommand(0, 1);
        VideoViewEx13 popup = PlayerPopupService.popups.get(0).getVideoView();
        awaitPlay(popup, new File(movies, "beach.mp4").getPath());
    }

    @Test
    public void aSearchAndANextPageAtOnceListEachLocalVideoOnceAndCloseTheCursor() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        for (int i = 10; i < 22; i++) Files.write(new File(movies, "walk" + i + ".mp4").toPath(), new byte[i]);
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        // The flag is set directly, so this test needs no permission dialog.
        MainActivity.storagePermissionGranted = true;
        LocalVideoLoader loader = new LocalVideoLoader(activity);
        loader.setCallback(tab(activity, LocalFragment.class));
        loader.startSearch(null);
        // Both loads start before either ends; the twelve files walk10 to walk21 must still give
        // twelve distinct titles.
        loader.loadNextPage(null);
        List<String> titles = localTitles();
        assertEquals(12, titles.size());
        assertEquals(12, new HashSet<>(titles).size());
        // The private cursor field is read by reflection to check that it was closed once loading
        // ended.
        Field cursor = LocalVideoLoader.class.getDeclaredField("cursor");
        cursor.setAccessible(true);
        assertTrue(((Cursor) cursor.get(loader)).isClosed());
    }

    @Test
    public void aVideoDownloadsAtTheChosenQualityWithProgressPauseResumeOpenAndShare() throws Exception {
        // The thumbnails' folder can't be made: the download still completes, without one.
        Environment.getExternalStorageDirectory().mkdirs();
        // A plain file named .private occupies the path a folder of that name would need, so
        // making the folder fails.
        new File(Environment.getExternalStorageDirectory(), ".private").createNewFile();
        activity.onQueryTextSubmit("cat");
        System.setProperty("stub.rate", "16384"); // the pause comes well before the end
        assertEquals("[144p 3gp, 240p 3gp, 360p mp4]", save(YoutubeFragment.class, "Cat plays piano", 2));
        // Saving switches the pager to page index 4, where the download list is.
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        View row = download(0);
        assertEquals("Cat_plays_piano_at_midnight_360p.mp4", text(row, R.id.title));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Donwloading is matched as the app spells it. A non-zero percent shows bytes have
                // arrived, and the check below that it is under 100 shows the download is still
                // running.
                return text(row, R.id.message).startsWith("Donwloading") && !text(row, R.id.percent).equals("0%");
            }
        });
        assertTrue(Integer.parseInt(text(row, R.id.percent).replace("%", "")) < 100);

        row.findViewById(R.id.Img_clic).performClick();
        // Img_clic on a running download asks for confirmation, and the positive answer pauses it.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(row, R.id.message).equals("Paused");
            }
        });

        System.clearProperty("stub.rate"); // the resume's request comes at full speed
        // The same button on a paused row resumes it with no dialog.
        row.findViewById(R.id.Img_clic).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(row, R.id.message).startsWith("saved to");
            }
        });
        File file = new File(Environment.getExternalStorageDirectory(), "Download/Cat_plays_piano_at_midnight_360p.mp4");
        // After the pause and resume, the file has its complete length of 95 × 360 × 8 = 273600
        // bytes.
        assertEquals(95 * 360 * 8, file.length());

        StrictMode.enableDeathOnFileUriExposure(); // as Android 7 and later do for this app's target
        try {
            // On a finished row, Img_clic opens the file; share is clicked after it.
            row.findViewById(R.id.Img_clic).performClick();
            row.findViewById(R.id.share).performClick();
        } finally {
            StrictMode.disableDeathOnFileUriExposure();
        }
        // getNextStartedActivity takes the most recent intent first, so the share chooser comes
        // off before the open intent.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/mp4", open.getType());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the open URI through the content resolver shows it is served and reports the
        // file's size.
        try (Cursor opened = activity.getContentResolver().query(open.getData(), null, null, null, null)) {
            assertTrue(opened.moveToFirst());
            assertEquals(file.length(), opened.getLong(opened.getColumnIndex(OpenableColumns.SIZE)));
        }
        // Open and share hand out the same URI.
        assertEquals(open.getData(), shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aRemovedDownloadKeepsOrDeletesItsFile() throws Exception {
        activity.onQueryTextSubmit("cat dogs");
        save(YoutubeFragment.class, "Kitten meets a cat", 0);
        save(DetailFragment.class, "Funny dogs", 0);
        save(YoutubeFragment.class, "Kitten meets a cat", 0); // the same video again: a row of its own
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(download(0), R.id.message).startsWith("saved to") && text(download(1), R.id.message).startsWith("saved to") && text(download(2), R.id.message).startsWith("saved to");
            }
        });
        // The file paths are taken now, before the removals change which row sits at each index.
        File kept = new File(Environment.getExternalStorageDirectory(), "Download/" + text(download(0), R.id.title));
        File deleted = new File(Environment.getExternalStorageDirectory(), "Download/" + text(download(1), R.id.title));

        download(0).findViewById(R.id.remove).performClick();
        // The positive answer removes the row but leaves its file on disk.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(kept.exists());
        assertEquals(2, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());
        // The same video was saved twice, so one of the two remaining rows still shows kept's file
        // name.
        assertEquals(kept.getName(), text(download(1), R.id.title));
        download(0).findViewById(R.id.remove).performClick();
        // The negative answer removes the row and also deletes its file.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(deleted.exists());
        assertEquals(1, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals(1, new TaskStore(activity).getAll().size()); // gone for good, not only from the list
    }
}

/*
 * start() runs in a fixed order: sample files and the MediaStoreProvider come first so the
 * launched activity's first queries find them. settle() then pumps the main looper so background
 * loads deliver their results. Each pager page is read through its adapter with bound() and
 * text(), and finally the decor view is drawn to a bitmap.
 */
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belberen.videovaiokplayer.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import standin.MediaStoreProvider;
import standin.StandInServer;

/**
 * The app's start (README: bash start.sh [query]), not one of the tests: it launches the manifest's
 * launcher activity under Robolectric with sample videos, the MediaStore and web stand-ins, and the
 * storage and overlay permissions granted; with -Dstart.query it searches for that from the toolbar.
 * It prints each tab's title and rows and draws the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File movies = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        String[] names = {"Beach holiday", "Birthday party", "First steps", "School concert"};
        for (int i = 0; i < names.length; i++) {
            // Lengths are 40 + 75 × i seconds, giving 40, 115, 190 and 265 s for the four files.
            sampleVideo(new File(movies, names[i] + ".mp4"), 40 + 75 * i);
        }
        // Registered under the authority "media", so the app's MediaStore queries reach
        // MediaStoreProvider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        // A failed server start is only reported, and the run goes on with the local tabs.
        try {
            StandInServer.start();
        } catch (Exception e) {
            System.out.println("The web stand-in did not start (" + e + "); the online tabs will show errors");
        }

        // The activity class is taken from the manifest's launch intent rather than named here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        settle();
        String query = System.getProperty("start.query", "");
        // An empty property, the default, skips the search.
        if (!query.isEmpty()) {
            MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_searc);
            // The action view is expanded first so the SearchView exists; setQuery with true also
            // submits the query.
            search.expandActionView();
            ((SearchView) search.getActionView()).setQuery(query, true);
            settle();
        }

        ViewPager pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("== " + pager.getAdapter().getPageTitle(i));
            View page = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
            RecyclerView list = page.findViewById(R.id.gridView);
            ListView downloads = page.findViewById(android.R.id.list);
            // A page is read through its RecyclerView with id gridView when present, otherwise
            // through its ListView with android.R.id.list.
            int rows = list != null ? list.getAdapter().getItemCount() : downloads.getAdapter().getCount();
            for (int r = 0; r < rows; r++) {
                // Off-screen RecyclerView rows have no views, so bound() builds one for each
                // position, and getView with a null convertView makes a fresh row.
                View row = list != null ? bound(list, r) : downloads.getAdapter().getView(r, null, downloads);
                String text = text(row);
                if (!text.isEmpty()) {
                    System.out.println("  " + text);
                }
            }
            // An empty page prints whatever visible text it shows instead of rows.
            if (rows == 0) {
                System.out.println("  (no rows) " + text(page));
            }
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so drawing happens after setup and
        // settle.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/screen.png");
    }

    /** An MP4 of the given length: ftyp, a moov holding only the movie header, and an mdat. */
    static void sampleVideo(File file, int seconds) throws Exception {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(16);
            out.writeBytes("ftypisom");
            out.writeInt(512);
            out.writeInt(116);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.write(new byte[12]);
            out.writeInt(1000);
            out.writeInt(seconds * 1000);
            out.write(new byte[80]);
            out.writeInt(8 + seconds * 4000);
            out.writeBytes("mdat");
            out.write(new byte[seconds * 4000]);
        }
    }

    static void settle() throws InterruptedException {
        // This gives about 4 s in 40 rounds; each round runs pending main-looper work, then sleeps
        // so background threads can post more.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static View bound(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Raw types are used because the adapter's holder type is not known here; a holder is
        // created for the position's view type and bound.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The texts that the shown TextViews under view hold, joined by " | ". */
    static String text(View view) {
        // A hidden view adds nothing, and neither do any of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Newlines become spaces so each row prints on one line.
            return ((TextView) view).getText().toString().trim().replace('\n', ' ');
        }
        StringBuilder text = new StringBuilder();
        // The instanceof check in the loop condition makes a plain non-text view yield "".
        // Children giving "a", "" and "b" join to "a | b".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = text(((ViewGroup) view).getChildAt(i));
            if (!child.isEmpty()) {
                text.append(text.length() > 0 ? " | " : "").append(child);
            }
        }
        return text.toString();
    }
}

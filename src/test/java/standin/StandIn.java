package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the stand-in web server (stubs/standin) once per test JVM. Each Robolectric sandbox loads
 * this class anew, so a system property, not a field, records that the server runs.
 */
public final class StandIn {

    /** Also lets every stream or file play, for a minute and ready at once (Robolectric forgets this after each test). */
    public static synchronized void start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        if (System.getProperty("stub.running") == null) {
            StandInServer.start();
            System.setProperty("stub.running", "true");
        }
    }

    /** Runs main-looper events until the condition holds; fails after 30 s (the test machine may be slow and shared). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > deadline) throw new AssertionError("the awaited condition did not hold within 30 s");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

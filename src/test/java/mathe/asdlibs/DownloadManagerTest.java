/*
 * Tests DownloadManager and FileDownloadService against an HTTP server on a free loopback port
 * that serves DATA, honours Range headers and answers 500 at /error. The handler threads count
 * range requests and bytes served and record any X-Test header in fields the test thread reads
 * afterwards. Each test starts work, then blocks in waitFor, which runs main-looper events until a
 * listener has set a flag in a one-element array. Only after that does it check the saved file,
 * the counters and the task status.
 */
package mathe.asdlibs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.waitFor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import mathe.asdlibs.database.DownloadServiceContract;
import mathe.asdlibs.database.FileDownloadHeader;
import mathe.asdlibs.database.TaskStore;
import mathe.asdlibs.database.entities.DownloadTask;
import mathe.asdlibs.events.listeners.ProgressListener;
import mathe.asdlibs.service.CallbackBridge;
import mathe.asdlibs.service.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /** Over 2 MiB, so the task is split into four segments. */
    private static final byte[] DATA = new byte[2_600_000];

    static {
        for (int i = 0; i < DATA.length; i++) {
            // i * 31 alone would repeat every 256 bytes; adding i / 4099 shifts that cycle, so a
            // block copied from another offset generally does not match.
            DATA[i] = (byte) (i * 31 + i / 4099);
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The handler threads write these counters and the test thread reads them, so they are atomic.
     */
    private final AtomicInteger rangeRequests = new AtomicInteger();
    private final AtomicInteger servedBytes = new AtomicInteger();
    /**
     * Set by the test thread and read on each server thread, hence volatile.
     */
    private volatile boolean slow;
    private volatile String customHeader;
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when building url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        // A cached pool serves concurrent segment requests in parallel; daemon threads keep
        // leftover handlers from holding the JVM open.
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setDaemon(true);
                return thread;
            }
        }));
        server.start();
        // The context is registered on "/", so any path is served as DATA except /error.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/video.mp4";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Serves DATA, or the asked range of it; /error answers 500. */
    private void serve(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals("/error")) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        // Only requests that carry the header overwrite it, so the last such request wins.
        if (exchange.getRequestHeaders().containsKey("X-Test")) {
            customHeader = exchange.getRequestHeaders().getFirst("X-Test");
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        int to = DATA.length - 1;
        if (range != null) {
            rangeRequests.incrementAndGet();
            // The limit -1 keeps a trailing empty string, so an open range such as
            // "bytes=1950000-" splits into ["1950000", ""] and runs to the last byte, 2599999.
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            from = Integer.parseInt(bounds[0]);
            to = bounds[1].isEmpty() ? to : Integer.parseInt(bounds[1]);
        }
        // Counted before sending, so this is the length requested, even if the client stops
        // reading partway.
        servedBytes.addAndGet(to - from + 1);
        exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            // The last write is shortened by Math.min: for the whole file, 2,600,000 = 317 × 8192
            // + 3,136, so the final write is 3,136 bytes.
            for (int i = from; i <= to; i += 8192) {
                out.write(DATA, i, Math.min(8192, to + 1 - i));
                // With slow on, each 8 KiB chunk waits 20 ms, about 6.4 s for the whole file,
                // which leaves time to pause mid-download.
                if (slow) {
                    Thread.sleep(20);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client stopped reading
        }
    }

    private DownloadManager manager() {
        DownloadManager manager = new DownloadManager(context);
        // Both directories sit under the per-test temporary folder, so every test starts with
        // nothing stored.
        manager.init(new File(tmp.getRoot(), "chunks").getPath(), new File(tmp.getRoot(), "saved").getPath(), 12);
        return manager;
    }

    private byte[] saved(String name) throws IOException {
        return Files.readAllBytes(new File(tmp.getRoot(), "saved/" + name).toPath());
    }

    /**
     * The flag lives in an array because the anonymous listener can only capture effectively final
     * locals.
     */
    private static ProgressListener onSaved(boolean[] saved, int index) {
        return new ProgressListener() {
            @Override
            public void onDownloadCompleted(DownloadTask task) {
                saved[index] = true;
            }
        };
    }

    @Test
    public void downloadsWholeInSegmentsAndListsAgainFromANewManager() throws Exception {
        DownloadManager manager = manager();
        boolean[] saved = new boolean[1];
        DownloadTask task = manager.create("video.mp4", url, false, true, "mp4", onSaved(saved, 0));
        manager.start(task);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved[0];
            }
        });

        assertArrayEquals(DATA, saved("video.mp4"));
        // Four requests carrying a Range header match the four segments DATA is sized for.
        assertEquals(4, rangeRequests.get());
        // A second manager() over the same folder reads the task back from storage, so the listing
        // outlives the first manager.
        DownloadTask listed = manager().database.getAll().get(0);
        assertEquals(task.getDownloadId(), listed.getDownloadId());
        assertEquals("video.mp4", listed.name);
        assertEquals(5, listed.state);
    }

    @Test
    public void serverErrorEndsTheTaskInItsErrorState() throws Exception {
        DownloadManager manager = manager();
        Exception[] error = new Exception[1];
        // The task points at /error, which answers 500 with no body.
        DownloadTask task = manager.create("error.mp4", url.replace("video.mp4", "error"), false, true, "mp4",
                new ProgressListener() {
                    @Override
                    public void onError(DownloadTask task, Exception e) {
                        error[0] = e;
                    }
                });
        manager.start(task);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error[0] != null;
            }
        });
        // Checked only after waitFor has seen onError, so the status is the one the task ends
        // with.
        assertEquals(6, manager.getStatus(task.getDownloadId()));
    }

    @Test
    public void boundCallerGetsProgressPausesResumesAndTheServiceNotifies() throws Exception {
        // Serving slowly from the start keeps the download unfinished when the test pauses it.
        slow = true;
        // setupService runs the service through its create lifecycle, and the binder from onBind
        // is used as the caller's contract.
        FileDownloadService service = Robolectric.setupService(FileDownloadService.class);
        DownloadServiceContract contract = (DownloadServiceContract) service.onBind(new Intent(context, FileDownloadService.class));
        contract.setLegacyMode(true);
        // Starts at -1 so the wait below ends only once a positive progress has been reported.
        double[] percent = {-1};
        boolean[] saved = new boolean[1];
        contract.register(new CallbackBridge(new TaskStore(context), new ProgressListener() {
            @Override
            public void onProgress(DownloadTask task, int taskId, double done, long soFarBytes, int speed) {
                percent[0] = done;
            }

            @Override
            public void onCompleted(DownloadTask task) {
                saved[0] = true;
            }
        }));
        FileDownloadHeader header = new FileDownloadHeader();
        header.add("X-Test", "from-caller");
        // The X-Test header set here is later compared with what the server received.
        contract.enqueue(url, new File(tmp.getRoot(), "saved/service.mp4").getPath(), 0, 2, header);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return percent[0] > 0;
            }
        });
        int id = contract.findModel(url, "service.mp4").taskId;
        contract.pause(id);
        assertEquals(3, contract.getStatus(id));
        // The counter is reset so it measures only what the resumed download asks for.
        servedBytes.set(0);
        slow = false;
        contract.start(); // resumes from the bytes on disk
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved[0];
            }
        });
        // Fewer bytes than the whole file shows that the resume requested only the missing ranges
        // rather than starting over.
        assertTrue(servedBytes.get() < DATA.length);

        assertTrue(percent[0] >= 0);
        assertArrayEquals(DATA, saved("service.mp4"));
        assertEquals("from-caller", customHeader);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service must have posted at least one notification during the download.
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}

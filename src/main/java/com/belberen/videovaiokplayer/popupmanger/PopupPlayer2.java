/*
 * Runs one video in a floating system overlay window and answers the callbacks of the player view
 * inside it. Each constructor inflates a layout, registers this object with the view, starts one
 * kind of playback and fills layoutParams from the saved popup bounds. It then posts the addView
 * so the window is attached after the constructor returns. Drags, resizes, hiding, fullscreen and
 * restore all change the one shared layoutParams object in place and then call updateViewLayout.
 * The closing paths adjust the popup count and list held statically on PlayerPopupService_16, and
 * onOpenInApp hands the player to MainActivity through the static PopupState fields.
 */
package com.belberen.videovaiokplayer.popupmanger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.Jalvotec.Playersuper.CastApplication;
import com.Jalvotec.Playersuper.CompatVideoView;
import com.Jalvotec.Playersuper.MediaItem;
import com.Jalvotec.Playersuper.PP;
import com.Jalvotec.Playersuper.PlaybackCallback;
import com.Jalvotec.Playersuper.PlayerCallback;
import com.Jalvotec.Playersuper.PlayerListener;
import com.Jalvotec.Playersuper.CueIndex;
import com.Jalvotec.Playersuper.TouchListener;
import com.Jalvotec.Playersuper.UrlCallback;
import com.Jalvotec.Playersuper.VideoViewEx13;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.belberen.videovaiokplayer.MainActivity;
import com.belberen.videovaiokplayer.R;
import com.belberen.videovaiokplayer.database.BookmarkDatabase;
import com.belberen.videovaiokplayer.database.HistoryDatabase;
import com.belberen.videovaiokplayer.rating.PlayerSettings;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Floating video player shown in an overlay window. Each constructor picks a play mode, builds the
 * view and posts the addView; most listener callbacks are empty. Open popups are counted in
 * PlayerPopupService_16.popupCount, which onPopupCloseClicked, dismiss and minimize lower but never below 0.
 */
@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class PopupPlayer2 implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener,
        PlaybackCallback, TouchListener, UrlCallback, PlayerListener, PlayerCallback {
    /**
     * Key for the bookmark store and the source id for the single-video modes. In Playlist mode
     * onPrepared overwrites it with the id of each prepared item, so bookmarks follow the item
     * that is playing.
     */
    String videoId;
    /**
     * Maps built by parseVideoItems from the last details response. It is null until a response
     * arrives and is replaced on each one; its first entry feeds the history row and the array
     * extra.
     */
    protected ArrayList<HashMap<String, String>> videoInfo;
    /**
     * Static, so every popup instance shares one Volley queue. loadVideoDetails creates it on
     * first use from the application context.
     */
    private static RequestQueue requestQueue;
    /**
     * Context from the constructor, used for settings lookups, resources, the bookmark and history
     * databases and every startActivity call in this class.
     */
    private Context context;
    /**
     * Set to true by the first onLongPress. Nothing in this class sets it back to false, so later
     * long presses only log.
     */
    boolean longPressed = false;
    private double ratio;
    /**
     * Gap between the raw touch X and the window width, taken on ACTION_DOWN on the see handle.
     * ACTION_MOVE subtracts it from the new raw X to get the width, so the edge follows the finger
     * without jumping.
     */
    private int touchOffsetX;
    /**
     * Same gap as touchOffsetX, for raw Y and the window height.
     */
    private int touchOffsetY;
    private int index;
    /**
     * False while fullscreen. Passed to PopupCallback.onLastPopupClosed.
     */
    private boolean normalSize = true;
    /**
     * Root of the inflated layout. This is the view added to, updated in and removed from the
     * WindowManager.
     */
    private View popupView;
    /**
     * The first constructor takes it from the application context and the others from the given
     * context; every add, update and remove goes through it.
     */
    private WindowManager windowManager;
    /**
     * The one params object for the overlay window. setPopupWindow also receives it, and moves,
     * resizes, hiding, fullscreen and restore all change its fields before calling
     * updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Player view found by R.id.youtube_view in the inflated layout. All playback, cast, colour
     * and mode calls go through it.
     */
    private VideoViewEx13 videoView;
    /**
     * Set by the constructor to Normal, Path1, urlr, Path2 or Playlist. The methods below only
     * ever compare it with Playlist.
     */
    private String playType;
    /**
     * Bookmark store keyed by videoId. onPrepared reads it to resume, and onPopupCloseClicked and
     * dismiss write the current position to it.
     */
    private BookmarkDatabase positionStore;
    /**
     * Becomes true after the first resume seek in onPrepared and is never cleared. In playlist
     * mode, later items therefore do not resume from their bookmarks in this popup.
     */
    private boolean seeked;
    /**
     * Set to true only by the Path1 and Path2 constructors that call playUrl or playMedia without
     * a position. While it is false, every onPrepared call requests video details.
     */
    private boolean prepared;
    /**
     * savedWidth, savedHeight, savedY and savedX hold the geometry from before onPopupMoreClicked hid
     * the window; restoreLayout puts it back.
     */
    private int savedWidth;
    private int savedHeight;
    private int savedY;
    private int savedX;
    /**
     * Assigned by onFullscreenChanged when it enters fullscreen, and passed to updateViewLayout
     * when it leaves. It holds the layoutParams reference itself, not a copy, so the exit branch
     * applies the sizes it has just set.
     */
    private WindowManager.LayoutParams savedParams;
    /**
     * Optional listener from setCallback. Every call site checks it for null first, so a popup
     * without one still closes and hides.
     */
    private PopupCallback callback;
    /**
     * Playlist id from the playlist constructors. The playlist branch of onOpenInApp sends it as
     * the PlayList_ID extra.
     */
    private String playlistId;
    /**
     * Holds the user name, or the access token in the constructor that loads a playlist by id.
     * onOpenInApp only tests it for null to decide whether to add the User extra.
     */
    private String userName;
    /**
     * Last position written to the bookmark store by onPopupCloseClicked or dismiss, or 0 when reading it
     * failed.
     */
    private int lastPosition;

    /**
     * Created with this object as its listener. In onScroll, the moveMode flag decides whether a
     * drag moves the window or resizes it.
     */
    private GestureDetector gestureDetector;
    /**
     * True makes onScroll move the window, false makes it resize. Nothing in this class changes
     * it.
     */
    boolean moveMode = true;
    /**
     * Decides the direction of the next onFullscreenChanged toggle.
     */
    boolean fullscreen = false;

    /* Normal: plays videoId as a local url */
    public PopupPlayer2(Context context, String videoId, boolean autoPlay, int index, double ratio) {
        // Normal mode plays videoId through playLocal, with the same string as both arguments.
        // Video type 0 is set before playback starts. Unlike most constructors, this one does not
        // call setUrlCallback or setEventListener.
        this.context = context;
        this.videoId = videoId;
        this.playType = "Normal";
        this.ratio = ratio;
        this.index = index;
        gestureDetector = new GestureDetector(this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The compact layout is chosen only when both the popup and the compact setting are on; in
        // every other case the plain layout is inflated.
        popupView = inflater.inflate(
                PlayerSettings.isPopupEnabled(this.context) && PlayerSettings.isCompactMode(this.context) ? R.layout.popuplayout_v16 : R.layout.popuplayoutno_v16,
                null);
        // The see button is the resize handle that onTouch handles. The null check lets a layout
        // without that button still build.
        final Button scaleButton = (Button) popupView.findViewById(R.id.see);
        if (scaleButton != null)
            scaleButton.setOnTouchListener(this);

        positionStore = new BookmarkDatabase(this.context);
        videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
        videoView.setDisplayMode("popup");
        videoView.hideMore = PlayerSettings.isLimitReached(this.context);
        videoView.setVideoType(0);
        videoView.setActionListener(this);
        videoView.setControlsAnimate(false);
        // The cast manager from CastApplication is applied before playLocal, so it is already set
        // when playback starts.
        videoView.setCastManager(CastApplication.getCastManager(context));
        videoView.playLocal(videoId, videoId);
        videoView.setTouchCallback(this);
        // getSeekbarColors is called once per argument, and entries 3, 0, 1 and 2 are passed in
        // that order.
        videoView.setColors(PlayerSettings.getSeekbarColors(this.context)[3],
                PlayerSettings.getSeekbarColors(this.context)[0],
                PlayerSettings.getSeekbarColors(this.context)[1],
                PlayerSettings.getSeekbarColors(this.context)[2]);
        videoView.setDisplayCallback(this);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        // A new LayoutParams starts from the platform defaults. The next lines set the flags from
        // settings, an opaque format and the system alert window type, which needs overlay
        // permission.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = PlayerSettings.getCleanFlags(this.context);
        layoutParams.format = PixelFormat.OPAQUE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // The bounds array is read as x, y, width and height, in that order, by the four
        // assignments below.
        int[] dimensions = PlayerSettings.getPopupBounds(this.context);
        layoutParams.x = dimensions[0];
        layoutParams.y = dimensions[1];
        layoutParams.width = dimensions[2];
        layoutParams.height = dimensions[3];
        // The window service comes from the application context in this constructor; the later
        // constructors use the given context.
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one. The posted runnable then runs on that thread later.
        Handler delay = new Handler();
        delay.post(new Runnable() {
            @Override
            public void run() {
                // The window is attached only when this runnable runs. Any caller code that runs
                // right after the constructor therefore works with a view that is not yet
                // attached.
                PopupPlayer2.this.windowManager.addView(PopupPlayer2.this.popupView, PopupPlayer2.this.layoutParams);

                // setPopupWindow receives the same LayoutParams object this class later mutates
                // for moves, resizes and hiding.
                videoView.setPopupWindow(windowManager, PopupPlayer2.this.popupView, PopupPlayer2.this.layoutParams);
                try {
                    // A failed cast of the aspect settings or a failing setAspectRatio is only printed.
                    // The popup still shows, without the saved zoom.
                    videoView.setAspectRatio((Integer) PlayerSettings.getAspectRatio(context)[0], (Double) PlayerSettings.getAspectRatio(context)[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /* Path1: plays a url */
    public PopupPlayer2(Context context, String videoId, String title, int index, double ratio) {
        // Path1 plays videoId as a URL with a title and sets prepared to true, so onPrepared never
        // requests video details for this popup. Here scaleButton is used without a null check, so
        // the chosen layout must contain R.id.see or construction throws.
        this.context = context;
        this.videoId = videoId;
        this.playType = "Path1";
        this.ratio = ratio;
        this.index = index;
        positionStore = new BookmarkDatabase(context);
        gestureDetector = new GestureDetector(this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(
                PlayerSettings.isPopupEnabled(this.context) && PlayerSettings.isCompactMode(this.context) ? R.layout.popuplayout_v16 : R.layout.popuplayoutno_v16,
                null);
        final Button scaleButton = (Button) popupView.findViewById(R.id.see);
        scaleButton.setOnTouchListener(this);
        videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
        videoView.setDisplayMode("popup");
        videoView.hideMore = PlayerSettings.isLimitReached(this.context);
        videoView.setActionListener(this);
        // URL callbacks and player events are registered in this mode, unlike in the Normal
        // constructor.
        videoView.setUrlCallback(this);
        videoView.setEventListener(this);
        positionStore = new BookmarkDatabase(this.context);
        videoView.setControlsAnimate(false);
        videoView.setColors(PlayerSettings.getSeekbarColors(this.context)[3],
                PlayerSettings.getSeekbarColors(this.context)[0],
                PlayerSettings.getSeekbarColors(this.context)[1],
                PlayerSettings.getSeekbarColors(this.context)[2]);
        // playUrl is given videoId and title, and this mode sets no cast manager.
        videoView.playUrl(videoId, title);
        // Marks details as not needed. onPrepared tests this flag before calling loadVideoDetails.
        prepared = true;
        videoView.setDisplayCallback(this);
        videoView.setTouchCallback(this);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);


        // The window params are set up here exactly as in the Normal constructor, from the same
        // settings.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = PlayerSettings.getCleanFlags(this.context);
        layoutParams.format = PixelFormat.OPAQUE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        int[] dimensions = PlayerSettings.getPopupBounds(this.context);
        layoutParams.x = dimensions[0];
        layoutParams.y = dimensions[1];
        layoutParams.width = dimensions[2];
        layoutParams.height = dimensions[3];
        // The window service here comes from the given context rather than the application
        // context.
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        Handler delay = new Handler();

        delay.post(new Runnable() {
            @Override
            public void run() {

                // The addView is deferred to the posted runnable here too, and setPopupWindow then
                // receives the same layoutParams object.
                PopupPlayer2.this.windowManager.addView(PopupPlayer2.this.popupView, PopupPlayer2.this.layoutParams);

                videoView.setPopupWindow(windowManager, PopupPlayer2.this.popupView, PopupPlayer2.this.layoutParams);

                try {
                    videoView.setAspectRatio((Integer) PlayerSettings.getAspectRatio(context)[0], (Double) PlayerSettings.getAspectRatio(context)[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /* urlr: plays a YouTube video */
    public PopupPlayer2(Context context, String videoId, String sourceName, int qualityHeight, int index, double ratio) {
        // The urlr constructor plays a YouTube id at the requested quality height. prepared stays
        // false, so each onPrepared also loads the video details and writes a history row.
        this.context = context;
        this.videoId = videoId;
        this.ratio = ratio;
        // The cast manager is fetched first and applied before playYouTubeId, so playback starts
        // with the cast session in place.
        VideoCastManager castSession = CastApplication.getCastManager(context);
        this.index = index;
        positionStore = new BookmarkDatabase(this.context);
        this.playType = "urlr";
        gestureDetector = new GestureDetector(this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(
                PlayerSettings.isPopupEnabled(this.context) && PlayerSettings.isCompactMode(this.context) ? R.layout.popuplayout_v16 : R.layout.popuplayoutno_v16,
                null);
        // A null check again protects layouts without the see handle.
        final Button scaleButton = (Button) popupView.findViewById(R.id.see);
        if (scaleButton != null)
            scaleButton.setOnTouchListener(this);
        videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
        videoView.setDisplayMode("popup");
        videoView.hideMore = PlayerSettings.isLimitReached(this.context);
        videoView.setActionListener(this);
        videoView.setUrlCallback(this);
        videoView.setEventListener(this);
        positionStore = new BookmarkDatabase(this.context);
        videoView.setControlsAnimate(false);
        videoView.setColors(PlayerSettings.getSeekbarColors(this.context)[3],
                PlayerSettings.getSeekbarColors(this.context)[0],
                PlayerSettings.getSeekbarColors(this.context)[1],
                PlayerSettings.getSeekbarColors(this.context)[2]);
        videoView.setCastManager(castSession);
        // sourceName and qualityHeight go to the view unchanged; this class does not check them.
        videoView.playYouTubeId(videoId, sourceName, qualityHeight);
        videoView.setTouchCallback(this);
        videoView.setDisplayCallback(this);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = PlayerSettings.getCleanFlags(this.context);
        layoutParams.format = PixelFormat.OPAQUE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        int[] dimensions = PlayerSettings.getPopupBounds(this.context);
        layoutParams.x = dimensions[0];
        layoutParams.y = dimensions[1];
        layoutParams.width = dimensions[2];
        layoutParams.height = dimensions[3];
        // Window setup matches the other constructors: settings flags, opaque format, alert type
        // and the saved bounds.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Handler delay = new Handler();

        delay.post(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                // The posted runnable attaches the view, gives the same params to the video view
                // and then applies the saved aspect setting, with failures only printed.
                windowManager.addView(popupView, layoutParams);
                videoView.setPopupWindow(windowManager, popupView, layoutParams);

                try {
                    videoView.setAspectRatio((Integer) PlayerSettings.getAspectRatio(context)[0], (Double) PlayerSettings.getAspectRatio(context)[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /* Path1: plays a url from a position */
    public PopupPlayer2(Context context, String videoId, String name, int index, double ratio, int position, boolean autoPlay) {
        // Path1 starting at a position. Unlike the other Path1 constructor, it leaves prepared
        // false, so onPrepared requests video details. scaleButton is used without a null check
        // here.
        this.context = context;
        this.videoId = videoId;
        this.playType = "Path1";
        this.ratio = ratio;
        this.index = index;
        positionStore = new BookmarkDatabase(context);
        gestureDetector = new GestureDetector(this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(
                PlayerSettings.isPopupEnabled(this.context) && PlayerSettings.isCompactMode(this.context) ? R.layout.popuplayout_v16 : R.layout.popuplayoutno_v16,
                null);
        final Button scaleButton = (Button) popupView.findViewById(R.id.see);
        scaleButton.setOnTouchListener(this);
        videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
        videoView.setDisplayMode("popup");
        videoView.hideMore = PlayerSettings.isLimitReached(this.context);
        videoView.setActionListener(this);
        videoView.setUrlCallback(this);
        videoView.setEventListener(this);
        positionStore = new BookmarkDatabase(this.context);
        videoView.setControlsAnimate(false);
        videoView.setColors(PlayerSettings.getSeekbarColors(this.context)[3],
                PlayerSettings.getSeekbarColors(this.context)[0],
                PlayerSettings.getSeekbarColors(this.context)[1],
                PlayerSettings.getSeekbarColors(this.context)[2]);
        // Playback starts at position. If a bookmark above 0 exists for videoId, the first
        // onPrepared seeks to that bookmark as well.
        videoView.playUrlAt(videoId, name, position);
        videoView.setDisplayCallback(this);
        videoView.setTouchCallback(this);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

        // The params are built the same way as in the other constructors, so a new popup appears
        // at the last saved bounds.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = PlayerSettings.getCleanFlags(this.context);
        layoutParams.format = PixelFormat.OPAQUE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        int[] dimensions = PlayerSettings.getPopupBounds(this.context);
        layoutParams.x = dimensions[0];
        layoutParams.y = dimensions[1];
        layoutParams.width = dimensions[2];
        layoutParams.height = dimensions[3];
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Handler delay = new Handler();

        delay.post(new Runnable() {
            @Override
            public void run() {

                // The view is attached only when the posted runnable runs on the constructing
                // thread's Looper.
                windowManager.addView(popupView, layoutParams);

                videoView.setPopupWindow(windowManager, popupView, layoutParams);

                try {
                    videoView.setAspectRatio((Integer) PlayerSettings.getAspectRatio(context)[0], (Double) PlayerSettings.getAspectRatio(context)[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /* Path2 */
    public PopupPlayer2(Context context, String videoId, String name, String type, int index, double ratio) {
        // Path2 plays videoId with a name and a type string through playMedia, and sets prepared
        // to true, so no details request is made. The see button must exist in the layout.
        this.context = context;
        this.videoId = videoId;
        this.playType = "Path2";
        this.ratio = ratio;
        this.index = index;
        positionStore = new BookmarkDatabase(context);
        gestureDetector = new GestureDetector(this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(
                PlayerSettings.isPopupEnabled(this.context) && PlayerSettings.isCompactMode(this.context) ? R.layout.popuplayout_v16 : R.layout.popuplayoutno_v16,
                null);
        final Button scaleButton = (Button) popupView.findViewById(R.id.see);
        scaleButton.setOnTouchListener(this);
        videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
        videoView.setDisplayMode("popup");
        videoView.hideMore = PlayerSettings.isLimitReached(this.context);
        videoView.setActionListener(this);
        videoView.setUrlCallback(this);
        videoView.setEventListener(this);
        positionStore = new BookmarkDatabase(this.context);
        videoView.setControlsAnimate(false);
        videoView.setColors(PlayerSettings.getSeekbarColors(this.context)[3],
                PlayerSettings.getSeekbarColors(this.context)[0],
                PlayerSettings.getSeekbarColors(this.context)[1],
                PlayerSettings.getSeekbarColors(this.context)[2]);
        // The type argument is passed straight to playMedia; this class does not read or check it.
        videoView.playMedia(videoId, name, type);
        // Marking prepared here keeps onPrepared from calling loadVideoDetails for this popup.
        prepared = true;
        videoView.setDisplayCallback(this);
        videoView.setTouchCallback(this);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

        // The window params follow the same settings-driven pattern as every constructor.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = PlayerSettings.getCleanFlags(this.context);
        layoutParams.format = PixelFormat.OPAQUE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        int[] dimensions = PlayerSettings.getPopupBounds(this.context);
        layoutParams.x = dimensions[0];
        layoutParams.y = dimensions[1];
        layoutParams.width = dimensions[2];
        layoutParams.height = dimensions[3];
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Handler delay = new Handler();

        delay.post(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {

                // The view is attached on the next turn of the Looper, after the constructor has
                // finished.
                windowManager.addView(popupView, layoutParams);

                videoView.setPopupWindow(windowManager, popupView, layoutParams);

                try {
                    videoView.setAspectRatio((Integer) PlayerSettings.getAspectRatio(context)[0], (Double) PlayerSettings.getAspectRatio(context)[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /* Path2 from a position */
    public PopupPlayer2(Context context, String videoId, String name, String type, int index, double ratio, int position) {
        // Path2 starting at a position. prepared stays false, so onPrepared fetches details and
        // adds a history row. The see button must exist in the layout.
        this.context = context;
        this.videoId = videoId;
        this.playType = "Path2";
        this.ratio = ratio;
        this.index = index;
        positionStore = new BookmarkDatabase(context);
        gestureDetector = new GestureDetector(this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(
                PlayerSettings.isPopupEnabled(this.context) && PlayerSettings.isCompactMode(this.context) ? R.layout.popuplayout_v16 : R.layout.popuplayoutno_v16,
                null);
        final Button scaleButton = (Button) popupView.findViewById(R.id.see);
        scaleButton.setOnTouchListener(this);
        videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
        videoView.setDisplayMode("popup");
        videoView.hideMore = PlayerSettings.isLimitReached(this.context);
        videoView.setActionListener(this);
        videoView.setUrlCallback(this);
        videoView.setEventListener(this);
        positionStore = new BookmarkDatabase(this.context);
        videoView.setControlsAnimate(false);
        videoView.setColors(PlayerSettings.getSeekbarColors(this.context)[3],
                PlayerSettings.getSeekbarColors(this.context)[0],
                PlayerSettings.getSeekbarColors(this.context)[1],
                PlayerSettings.getSeekbarColors(this.context)[2]);
        // Playback starts at position. A stored bookmark above 0 makes the first onPrepared seek
        // to it afterwards.
        videoView.playMediaAt(videoId, name, type, position);
        videoView.setDisplayCallback(this);
        videoView.setTouchCallback(this);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

        // The window params again come from the saved popup bounds and flag settings.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = PlayerSettings.getCleanFlags(this.context);
        layoutParams.format = PixelFormat.OPAQUE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        int[] dimensions = PlayerSettings.getPopupBounds(this.context);
        layoutParams.x = dimensions[0];
        layoutParams.y = dimensions[1];
        layoutParams.width = dimensions[2];
        layoutParams.height = dimensions[3];
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Handler delay = new Handler();

        delay.post(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {

                // The deferred addView works as in the other constructors.
                windowManager.addView(popupView, layoutParams);

                videoView.setPopupWindow(windowManager, popupView, layoutParams);

                try {
                    videoView.setAspectRatio((Integer) PlayerSettings.getAspectRatio(context)[0], (Double) PlayerSettings.getAspectRatio(context)[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /* Playlist */
    public PopupPlayer2(Context context, String playListId, String userName, int position, ArrayList<HashMap<String, String>> videos, List<MediaItem> items, MediaItem current, int startPosition, int index, double ratio) {
        // Playlist mode starts from the current item. videoId is copied from current, so current
        // must not be null, and onPrepared later moves videoId to each prepared item's id.
        this.context = context;
        this.playType = "Playlist";
        positionStore = new BookmarkDatabase(this.context);
        this.ratio = ratio;
        this.playlistId = playListId;
        this.userName = userName;
        this.index = index;
        // This is the starting bookmark key; onPrepared replaces it in Playlist mode.
        videoId = current.videoId;
        gestureDetector = new GestureDetector(this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(
                PlayerSettings.isPopupEnabled(this.context) && PlayerSettings.isCompactMode(this.context) ? R.layout.popuplayout_v16 : R.layout.popuplayoutno_v16,
                null);
        final Button scaleButton = (Button) popupView.findViewById(R.id.see);
        if (scaleButton != null)
            scaleButton.setOnTouchListener(this);
        videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
        videoView.setDisplayMode("popup");
        videoView.hideMore = PlayerSettings.isLimitReached(this.context);
        videoView.setActionListener(this);
        // The resolution setting is read as a String at index 0 and an Integer at index 1; a
        // different stored type fails these casts and the constructor throws.
        videoView.setSource((String) PlayerSettings.getResolution(this.context)[0], (Integer) PlayerSettings.getResolution(this.context)[1]);
        videoView.setEventListener(this);
        // The raw playlist maps are stored on the view. onOpenInApp later sends them back as the
        // Array extra.
        videoView.playList = videos;
        // Auto play is turned on before the index and the first item are set.
        videoView.setAutoPlay(true);
        // The view's playlist index starts at position; onOpenInApp reads it back as the pos
        // extra.
        videoView.setPlaylistIndex(position);
        // Playback begins with current at startPosition, and items is the list the view keeps for
        // the following entries.
        videoView.playItem(current, items, startPosition);
        videoView.setTouchCallback(this);
        videoView.setDisplayCallback(this);
        videoView.setControlsAnimate(false);
        videoView.setColors(PlayerSettings.getSeekbarColors(this.context)[3],
                PlayerSettings.getSeekbarColors(this.context)[0],
                PlayerSettings.getSeekbarColors(this.context)[1],
                PlayerSettings.getSeekbarColors(this.context)[2]);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

        // The window params are built from settings in the same way as the single-video
        // constructors.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = PlayerSettings.getCleanFlags(this.context);
        layoutParams.format = PixelFormat.OPAQUE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        int[] dimensions = PlayerSettings.getPopupBounds(this.context);
        layoutParams.x = dimensions[0];
        layoutParams.y = dimensions[1];
        layoutParams.width = dimensions[2];
        layoutParams.height = dimensions[3];
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Handler delay = new Handler();

        delay.post(new Runnable() {
            @Override
            public void run() {

                // The window is attached in the posted runnable, after all playback calls above
                // have been made.
                windowManager.addView(popupView, layoutParams);

                videoView.setPopupWindow(windowManager, popupView, layoutParams);
                try {
                    videoView.setAspectRatio((Integer) PlayerSettings.getAspectRatio(context)[0], (Double) PlayerSettings.getAspectRatio(context)[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /* Playlist continuing with an existing MediaPlayer */
    public PopupPlayer2(Context context, String playListId, String userName, int position, ArrayList<HashMap<String, String>> videos, List<MediaItem> items, MediaItem current, int startPosition, int index, double ratio, MediaPlayer player, Uri uri) {
        // Playlist mode that keeps playing with a MediaPlayer and uri supplied by the caller.
        // Apart from the cast session and player hand-off, the setup matches the other playlist
        // constructor; current must not be null.
        this.context = context;
        this.playType = "Playlist";
        positionStore = new BookmarkDatabase(this.context);
        this.ratio = ratio;
        this.playlistId = playListId;
        this.userName = userName;
        this.index = index;
        videoId = current.videoId;
        gestureDetector = new GestureDetector(this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The same layout choice as elsewhere, written on one line.
        popupView = inflater.inflate(PlayerSettings.isPopupEnabled(this.context) && PlayerSettings.isCompactMode(this.context) ? R.layout.popuplayout_v16 : R.layout.popuplayoutno_v16, null);
        final Button scaleButton = (Button) popupView.findViewById(R.id.see);
        if (scaleButton != null)
            scaleButton.setOnTouchListener(this);
        videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
        videoView.setDisplayMode("popup");
        videoView.hideMore = PlayerSettings.isLimitReached(this.context);
        videoView.setControlsAnimate(false);
        videoView.setColors(PlayerSettings.getSeekbarColors(this.context)[3],
                PlayerSettings.getSeekbarColors(this.context)[0],
                PlayerSettings.getSeekbarColors(this.context)[1],
                PlayerSettings.getSeekbarColors(this.context)[2]);
        videoView.setActionListener(this);
        // The resolution source is set before the player is attached and before playItem.
        videoView.setSource((String) PlayerSettings.getResolution(this.context)[0], (Integer) PlayerSettings.getResolution(this.context)[1]);
        videoView.setEventListener(this);
        videoView.playList = videos;
        videoView.setAutoPlay(true);
        // onOpenInApp stores the cast session in PopupState before handing off to the activity. It
        // is applied only when present.
        if (PopupState.castSession != null) {
            videoView.setCastManager(PopupState.castSession);
        }
        videoView.setPlaylistIndex(position);

        // On API levels below 17 with the popup setting off, the passed MediaPlayer and uri are
        // not used and the view switches to native mode. Otherwise they are handed to the view
        // before playItem.
        if (!PlayerSettings.isPopupEnabled(this.context) && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            videoView.setVideoType(CompatVideoView.MODE_NATIVE);
        else videoView.attachPlayer(player, uri);

        // playItem runs after the player decision above, so it starts on the attached MediaPlayer
        // or in native mode.
        videoView.playItem(current, items, startPosition);

        videoView.setTouchCallback(this);
        videoView.setDisplayCallback(this);


        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

        // The window params follow the shared pattern.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = PlayerSettings.getCleanFlags(this.context);
        layoutParams.format = PixelFormat.OPAQUE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        int[] dimensions = PlayerSettings.getPopupBounds(this.context);
        layoutParams.x = dimensions[0];
        layoutParams.y = dimensions[1];
        layoutParams.width = dimensions[2];
        layoutParams.height = dimensions[3];
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Handler delay = new Handler();

        delay.post(new Runnable() {
            @Override
            public void run() {

                // The popup appears only after the posted addView runs.
                windowManager.addView(popupView, layoutParams);

                videoView.setPopupWindow(windowManager, popupView, layoutParams);
                try {
                    videoView.setAspectRatio((Integer) PlayerSettings.getAspectRatio(context)[0], (Double) PlayerSettings.getAspectRatio(context)[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /* urlr: plays a list of items; optionally starts hidden */
    public PopupPlayer2(Context context, List<MediaItem> items, MediaItem current, int startPosition, int index, double ratio, boolean startHidden) {
        // urlr mode for a list of items starting at current; current must not be null. This
        // constructor calls neither setUrlCallback nor setEventListener.
        this.context = context;
        this.playType = "urlr";
        positionStore = new BookmarkDatabase(this.context);
        this.ratio = ratio;
        this.index = index;
        // The bookmark key starts as the id of the current item. Outside Playlist mode onPrepared
        // does not change it.
        videoId = current.videoId;
        gestureDetector = new GestureDetector(this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(
                PlayerSettings.isPopupEnabled(this.context) && PlayerSettings.isCompactMode(this.context) ? R.layout.popuplayout_v16 : R.layout.popuplayoutno_v16,
                null);
        final Button scaleButton = (Button) popupView.findViewById(R.id.see);
        if (scaleButton != null)
            scaleButton.setOnTouchListener(this);
        videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
        videoView.setDisplayMode("popup");
        videoView.hideMore = PlayerSettings.isLimitReached(this.context);
        videoView.setActionListener(this);
        videoView.setTouchCallback(this);
        videoView.setDisplayCallback(this);
        videoView.setControlsAnimate(false);
        videoView.setColors(PlayerSettings.getSeekbarColors(this.context)[3],
                PlayerSettings.getSeekbarColors(this.context)[0],
                PlayerSettings.getSeekbarColors(this.context)[1],
                PlayerSettings.getSeekbarColors(this.context)[2]);

        // Playback starts here, before the window exists; the view is attached later by the posted
        // runnable.
        videoView.playItem(current, items, startPosition);


        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

        // The window params come from the saved bounds and flags, like every constructor.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = PlayerSettings.getCleanFlags(this.context);
        layoutParams.format = PixelFormat.OPAQUE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        int[] dimensions = PlayerSettings.getPopupBounds(this.context);
        layoutParams.x = dimensions[0];
        layoutParams.y = dimensions[1];
        layoutParams.width = dimensions[2];
        layoutParams.height = dimensions[3];
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Handler delay = new Handler();

        delay.post(new Runnable() {
            @Override
            public void run() {

                // This runnable is posted first, so it runs before the hiding runnable posted
                // below on the same Looper.
                windowManager.addView(popupView, layoutParams);

                videoView.setPopupWindow(windowManager, popupView, layoutParams);
                try {
                    videoView.setAspectRatio((Integer) PlayerSettings.getAspectRatio(context)[0], (Double) PlayerSettings.getAspectRatio(context)[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // onPopupMoreClicked reads none of its arguments, so nulls are accepted. It hides the popup,
        // once the posted addView has run, unless the limit setting is reached.
        if (startHidden) {
            // A second Handler on the same thread keeps the order of posting, so the hide always
            // runs after the addView above.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    onPopupMoreClicked(null, null, null, null, null, null, null);
                }
            });
        }
    }

    /* urlr: plays a list of items continuing with an existing MediaPlayer */
    public PopupPlayer2(Context context, List<MediaItem> items, MediaItem current, int startPosition, int index, double ratio, MediaPlayer player, Uri uri) {
        // urlr mode that keeps playing with a MediaPlayer and uri supplied by the caller, without
        // the playlist fields. The cast session from PopupState is applied when present; current
        // must not be null.
        this.context = context;
        this.playType = "urlr";
        positionStore = new BookmarkDatabase(this.context);
        this.ratio = ratio;
        this.index = index;
        videoId = current.videoId;
        gestureDetector = new GestureDetector(this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(
                PlayerSettings.isPopupEnabled(this.context) && PlayerSettings.isCompactMode(this.context) ? R.layout.popuplayout_v16 : R.layout.popuplayoutno_v16,
                null);
        final Button scaleButton = (Button) popupView.findViewById(R.id.see);
        if (scaleButton != null)
            scaleButton.setOnTouchListener(this);
        videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
        videoView.setDisplayMode("popup");
        videoView.hideMore = PlayerSettings.isLimitReached(this.context);
        videoView.setActionListener(this);
        videoView.setControlsAnimate(false);
        videoView.setColors(PlayerSettings.getSeekbarColors(this.context)[3],
                PlayerSettings.getSeekbarColors(this.context)[0],
                PlayerSettings.getSeekbarColors(this.context)[1],
                PlayerSettings.getSeekbarColors(this.context)[2]);
        // Only castSession is read back from PopupState in this class; onOpenInApp writes it.
        if (PopupState.castSession != null) {
            videoView.setCastManager(PopupState.castSession);
        }

        // Below API 17 with the popup setting off, the given player and uri are not used;
        // otherwise they are attached before playItem.
        if (!PlayerSettings.isPopupEnabled(this.context) && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            videoView.setVideoType(CompatVideoView.MODE_NATIVE);
        else videoView.attachPlayer(player, uri);

        videoView.playItem(current, items, startPosition);

        // Here the event listener is registered after playItem has been called, unlike the other
        // constructors.
        videoView.setEventListener(this);
        videoView.setTouchCallback(this);
        videoView.setDisplayCallback(this);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

        // The window params again come from settings.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = PlayerSettings.getCleanFlags(this.context);
        layoutParams.format = PixelFormat.OPAQUE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        int[] dimensions = PlayerSettings.getPopupBounds(this.context);
        layoutParams.x = dimensions[0];
        layoutParams.y = dimensions[1];
        layoutParams.width = dimensions[2];
        layoutParams.height = dimensions[3];
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Handler delay = new Handler();

        delay.post(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {

                // The view is attached in the posted runnable, as in the other constructors.
                windowManager.addView(popupView, layoutParams);

                videoView.setPopupWindow(windowManager, popupView, layoutParams);
                try {
                    videoView.setAspectRatio((Integer) PlayerSettings.getAspectRatio(context)[0], (Double) PlayerSettings.getAspectRatio(context)[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /* Playlist loaded by id, with an access token when one is given */
    public PopupPlayer2(Context context, String playListId, String sourceName, int qualityHeight, boolean autoPlay, String accessToken) {
        // index and ratio are not set here and stay 0.
        this.context = context;
        // Playlist mode that loads the playlist by id. videoId is never set here, so it stays null
        // until the first onPrepared replaces it with the item id.
        this.playType = "Playlist";
        positionStore = new BookmarkDatabase(this.context);
        this.playlistId = playListId;
        // The access token is stored in userName. When it is not null, onOpenInApp adds the User
        // extra.
        this.userName = accessToken;
        gestureDetector = new GestureDetector(this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(
                PlayerSettings.isPopupEnabled(this.context) && PlayerSettings.isCompactMode(this.context) ? R.layout.popuplayout_v16 : R.layout.popuplayoutno_v16,
                null);
        final Button scaleButton = (Button) popupView.findViewById(R.id.see);
        if (scaleButton != null)
            scaleButton.setOnTouchListener(this);
        videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
        videoView.setDisplayMode("popup");
        videoView.hideMore = PlayerSettings.isLimitReached(this.context);
        videoView.setActionListener(this);
        // The cast manager is applied before loadPlaylist starts loading.
        videoView.setCastManager(CastApplication.getCastManager(context));
        // A null access token loads the playlist without one.
        if (accessToken == null) {
            // autoPlay and qualityHeight are passed on to the view as they are.
            videoView.loadPlaylist(playListId, sourceName, qualityHeight, autoPlay);
        } else {
            videoView.loadPlaylist(playListId, accessToken, sourceName, qualityHeight, autoPlay);
        }
        videoView.setEventListener(this);
        videoView.setTouchCallback(this);
        videoView.setEventListener(this);
        videoView.setDisplayCallback(this);
        videoView.setControlsAnimate(false);
        videoView.setColors(PlayerSettings.getSeekbarColors(this.context)[3],
                PlayerSettings.getSeekbarColors(this.context)[0],
                PlayerSettings.getSeekbarColors(this.context)[1],
                PlayerSettings.getSeekbarColors(this.context)[2]);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

        // Window setup matches the other constructors.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = PlayerSettings.getCleanFlags(this.context);
        layoutParams.format = PixelFormat.OPAQUE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        int[] dimensions = PlayerSettings.getPopupBounds(this.context);
        layoutParams.x = dimensions[0];
        layoutParams.y = dimensions[1];
        layoutParams.width = dimensions[2];
        layoutParams.height = dimensions[3];
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Handler delay = new Handler();

        delay.post(new Runnable() {
            @Override
            public void run() {

                // The view is attached once the constructing thread's Looper runs this runnable.
                windowManager.addView(popupView, layoutParams);

                videoView.setPopupWindow(windowManager, popupView, layoutParams);
                try {
                    videoView.setAspectRatio((Integer) PlayerSettings.getAspectRatio(context)[0], (Double) PlayerSettings.getAspectRatio(context)[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the id, snippet, contentDetails and statistics parts for one video, the same parts
     * that parseVideoItems reads. A successful response replaces videoInfo and writes its first
     * entry to the history database. An empty list makes get(0) throw, and that exception is
     * swallowed, so no history row is written. Request errors are ignored and leave videoInfo
     * unchanged.
     */
    private void loadVideoDetails(final Context context, final String videoID) {

        // videoID is appended to the query string without escaping.
        String url = "https://www.googleapis.com/youtube/v3/videos?part=id%2C+snippet%2C+contentDetails%2Cstatistics&id=" + videoID + "&key=" + "YOUR_API_KEY";

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // videoInfo is replaced on every response. onOpenInApp sends its first map
                        // as the "array" extra.
                        videoInfo = parseVideoItems(response);
                        try {
                            // The history row is filled from the first parsed map. Fields that
                            // parseVideoItems did not reach are null in that map.
                            HistoryDatabase history = new HistoryDatabase(context);
                            history.addVideo(videoID,
                                    videoInfo.get(0).get("title"),
                                    videoInfo.get(0).get("author"),
                                    videoInfo.get(0).get("published"),
                                    PlayerSettings.thumbnailUrl("http://www.youtube.com/watch?v=" + videoID),
                                    videoInfo.get(0).get("viewCount"),
                                    videoInfo.get(0).get("numLikes"),
                                    videoInfo.get(0).get("numDislikes"),
                                    videoInfo.get(0).get("duration"),
                                    videoInfo.get(0).get("userId")
                            );
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // All popups share one request queue. Volley delivers the response on the main thread.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Only logs. Its false result is what the detector returns for the down event.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        Log.d("OnSroll", "onDown");

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        Log.d("OnSroll", "onFling");
        return false;
    }

    /**
     * Only the first long press changes state. Later ones fall through because the flag is never
     * cleared.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        Log.d("OnSroll", "onLongPress");
        if (!longPressed) {
            longPressed = true;

            Log.d("OnSroll", "onLongPressT");
        }
    }

    /**
     * Uses the distance from the gesture's first event e1 to the current event e2, not the
     * per-call distanceX or distanceY, and adds it on every scroll callback. Move example: x 100,
     * width 300, display width 1080, drag of 50 gives min(50, 1080 - 300 - 100 = 680) = 50, so x
     * becomes 150. Only the right and bottom edges limit the move.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        Log.d("OnSroll", "start= " + (int) (e2.getX() - e1.getX()) + " , finesh= " + (int) (e2.getY() - e1.getY()) +
                " , vx=" + (layoutParams.width - (int) (e2.getX() - e1.getX())) + " , v2=" + layoutParams.width);

        if (moveMode) {
            layoutParams.x += Math.min((int) (e2.getX() - e1.getX()), windowManager.getDefaultDisplay().getWidth() - layoutParams.width - layoutParams.x);
            layoutParams.y += Math.min((int) (e2.getY() - e1.getY()), windowManager.getDefaultDisplay().getHeight() - layoutParams.height - layoutParams.y);
        } else {
            // The width is clamped to the range 150 to 300 and the height below to 150 to 400.
            // Example: width 250 with a drag of 20 gives 230, and a drag of -100 gives 350, which
            // is clamped to 300.
            layoutParams.width = Math.min(Math.max(layoutParams.width - (int) (e2.getX() - e1.getX()), 150), 300);
            layoutParams.height = Math.min(Math.max(layoutParams.height - (int) (e2.getY() - e1.getY()), 150), 400);
        }
        // The returned false reports the scroll as not consumed, even though the window was
        // updated.
        windowManager.updateViewLayout(popupView, layoutParams);

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Log.d("OnSroll", "onShowPress");

    }

    /**
     * Sets a 200 by 200 size in layoutParams but does not call updateViewLayout, so the size takes
     * effect on the next update of the window.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        layoutParams.width = 200;
        layoutParams.height = 200;
        Log.d("OnSroll", "onSingleTapUp");
        return false;
    }

    /**
     * Covers two cases: touches on the popup body control the dimming, and the see button resizes
     * the window. It always returns true, so every touch event it receives is consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Dim the popup on touches outside it, restore on the next touch
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE && view.getId() != R.id.see) {
            layoutParams.alpha = 0.4f;
            windowManager.updateViewLayout(popupView, layoutParams);
        } else if (event.getAction() != MotionEvent.ACTION_OUTSIDE && view.getId() != R.id.see) {
            // The exact float comparison works because this class only ever assigns the literals
            // 0.4f and 1f to alpha.
            if (layoutParams.alpha == 0.4f) {
                layoutParams.alpha = 1f;
                windowManager.updateViewLayout(popupView, layoutParams);
            }
        }
        // The "see" handle resizes the popup
        if (view.getId() == R.id.see) {


            final int rawX = (int) event.getRawX();
            final int rawY = (int) event.getRawY();
            // Masking with ACTION_MASK strips the pointer index bits, so multi-touch actions match
            // the case labels.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:

                    // Example: a width of 400 and a down at raw X 500 store an offset of 100. A
                    // later move to raw X 450 then gives a width of 350.
                    touchOffsetX = rawX - layoutParams.width;
                    touchOffsetY = rawY - layoutParams.height;

                    Log.d("Rowxy", touchOffsetX + "," + touchOffsetY);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:

                    // Width and height follow the finger directly, with no upper limit here.
                    layoutParams.width = rawX - touchOffsetX;
                    Log.d("Rowxy", rawX + touchOffsetX + "," + layoutParams.width);
                    layoutParams.height = rawY - touchOffsetY;
                    // The minimum sizes come from R.dimen.popw. Example: with popw at 400 pixels,
                    // the width stops at 225 and the height at 126.5 truncated to 126.
                    if (layoutParams.width < context.getResources().getDimensionPixelSize(R.dimen.popw) * 0.5625) {
                        layoutParams.width = (int) (context.getResources().getDimensionPixelSize(R.dimen.popw) * 0.5625);
                    }
                    if (layoutParams.height < context.getResources().getDimensionPixelSize(R.dimen.popw) * 0.5625 * 0.5625) {
                        layoutParams.height = (int) (context.getResources().getDimensionPixelSize(R.dimen.popw) * 0.5625 * 0.5625);
                    }
                    windowManager.updateViewLayout(popupView, layoutParams);
                    break;
            }
        }
        Log.d("Row", "" + view.getId());
        // Returning true consumes the event, so nothing else sees touches on these views.
        return true;
    }

    @Override
    public void onViewTouched(View v, MotionEvent event) {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onUrlReady(String url) {

    }

    @Override
    public void onQualityChanged(String item, int position) {

    }

    @Override
    public void onPreviewReady(CueIndex state) {

    }

    @Override
    public void onScale(float scale, ScaleGestureDetector detector) {

    }

    @Override
    public void onScaleBegin(ScaleGestureDetector detector) {

    }

    /**
     * Closes this popup without releasing the player. The bookmark is saved only when the overlay
     * setting is on. The window is removed, and then either the popup count drops or, for the last
     * popup, the callback gets the final geometry.
     */
    @Override
    public void onPopupCloseClicked() {
        // The view switches to native mode before the position is read and the window is removed.
        videoView.setVideoType(CompatVideoView.MODE_NATIVE);
        int currentX = layoutParams.x;
        int currentY = layoutParams.y;
        // Geometry is captured before the window is removed, so onLastPopupClosed can report where
        // the popup was.
        int currentWidth = layoutParams.width;
        int currentHeight = layoutParams.height;

        if (PlayerSettings.isOverlayAllowed(context)) {
            try {
                // The position is truncated to int. If reading it fails, 0 is saved, and
                // onPrepared does not resume from 0 because it seeks only for values above 0.
                lastPosition = (int) videoView.getPlaybackPosition();
            } catch (Exception e) {
                lastPosition = 0;
            }
            try {
                if (PlayerSettings.isOverlayAllowed(context))
                    positionStore.saveBookmark(videoId, lastPosition);
            } catch (Exception e) {
            }
        }

        try {
            // removeView throws when the view is not attached, for example after minimize or a
            // second close. The exception is ignored, so the counting below still runs.
            windowManager.removeView(popupView);
        } catch (Exception e) {
        }
        // Count example: 3 becomes 2 and this popup leaves the list. A count of 1 or 0 is set to 0
        // and onLastPopupClosed is called.
        if (!(PlayerPopupService_16.popupCount - 1 < 1)) {
            PlayerPopupService_16.popupCount--;
            try {
                PlayerPopupService_16.popups.remove(this);
                // After this popup is removed from popups, the last entry decides the service's
                // paused flag and album art. An empty list throws here and the exception is only
                // printed.
                PlayerPopupService_16.instance.paused = !PlayerPopupService_16.popups.get(PlayerPopupService_16.popups.size() - 1).getVideoView().isPlaying();
                PlayerPopupService_16.instance.setNowPlaying(
                        (PlayerPopupService_16.popups.get(PlayerPopupService_16.popups.size() - 1).getVideoView().getCurrentVideo() != null) ?
                                PlayerPopupService_16.popups.get(PlayerPopupService_16.popups.size() - 1).getVideoView().getCurrentVideo().thumbnailUrl : "",
                        PlayerPopupService_16.popups.get(PlayerPopupService_16.popups.size() - 1).getVideoView().currentTitle, PlayerPopupService_16.popups.get(PlayerPopupService_16.popups.size() - 1).isPlaylist());

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            // The count is forced to 0 here rather than decremented, so it never goes negative.
            PlayerPopupService_16.popupCount = 0;
            if (callback != null)
                callback.onLastPopupClosed(currentX, currentY, currentWidth, currentHeight, normalSize);

        }
    }

    /**
     * Forwards the buffering progress value to the view unchanged.
     */
    public void setBufferProgress(int progress) {
        videoView.setBufferProgress(progress);
    }

    @Override
    public void onFileLoaded(File file) {
    }

    /**
     * Hides the popup without removing its window. The current geometry is saved for
     * restoreLayout, and the window is shrunk to 2 by 2 and moved off screen. The view switches to
     * software mode, and in Playlist mode its flags are set to true, false, which restoreLayout
     * reverses. Nothing happens when the limit setting is reached.
     */
    @Override
    public void onPopupMoreClicked(MediaPlayer mp, List<MediaItem> mediaItems, MediaItem current, String uri, String defaultTitle, String artist, String exo_artwork) {

        if (!PlayerSettings.isLimitReached(context)) {


            // The view changes mode before the window is shrunk.
            videoView.setVideoType(CompatVideoView.MODE_SOFTWARE);
            if (playType.equals("Playlist")) {
                videoView.setVideoFlags(true, false);
            }
            // These saved values are what restoreLayout writes back. A second call while hidden
            // would overwrite them with the hidden geometry of 2 by 2 at -10000.
            savedWidth = layoutParams.width;
            savedHeight = layoutParams.height;
            savedY = layoutParams.y;
            savedX = layoutParams.x;
            // Shrink the popup and move it off screen
            layoutParams.width = 2;
            layoutParams.height = 2;
            windowManager.getDefaultDisplay().getOrientation();
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 600, context.getResources().getDisplayMetrics());
            // -10000 on both axes puts the 2 by 2 window far outside any display while it stays
            // attached.
            layoutParams.y = -10000;
            layoutParams.x = -10000;
            // The content view is set to GONE only when the popup setting is on; otherwise only
            // the window geometry hides it.
            if (PlayerSettings.isPopupEnabled(context)) popupView.setVisibility(View.GONE);
            windowManager.updateViewLayout(popupView, layoutParams);
            // onPopupSwitched reports the popup as hidden, although the window is still added to
            // the WindowManager.
            if (callback != null)
                callback.onPopupSwitched(this);
        }
    }

    @Override
    public void onItemsReady(List<String> videos) {

    }

    @Override
    public void onPlaylistClicked(ArrayList<HashMap<String, String>> videos) {

    }

    @Override
    public void onMoreClicked(View view, List<MediaItem> mediaItems, MediaItem current) {

    }

    /**
     * Hands playback to an activity. live opens PP with videoId. Every other type starts
     * MainActivity with extras and stores the player, uri and cast session in PopupState. The
     * popup is then either minimized, which keeps the MediaPlayer running, or closed, which saves
     * a bookmark and removes the window.
     */
    @Override
    public void onOpenInApp(String id, String type) {
        // type must be non-null. "live" opens PP with videoId as the url instead of handing off
        // to MainActivity.
        if (type.equals("live")) {
            Intent intent = new Intent(context, PP.class);
            intent.putExtra("url", videoId);
            // NEW_TASK is needed because context need not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            if (!playType.equals("Playlist")) {
                Intent intent = new Intent(context, MainActivity.class);
                if (PlayerSettings.isPlaybackAllowed(context)) {
                    intent = new Intent(context, MainActivity.class);
                }
                // SINGLE_TOP and REORDER_TO_FRONT bring an existing MainActivity forward instead
                // of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent
                        .FLAG_ACTIVITY_NEW_TASK);
                // getPlayer must be non-null here, or this line throws before the activity starts.
                // PopupState is the static slot through which the MediaPlayer, uri and cast
                // session reach the receiving side.
                PopupState.playerUri = videoView.getPlayer().getUri();
                PopupState.castSession = videoView.castManager;
                PopupState.mediaPlayer = videoView.getPlayer().getMediaplayer();
                // The view leaves its current mode before the activity starts.
                videoView.setVideoType(CompatVideoView.MODE_SOFTWARE);
                // For single videos the ID extra is the id passed in. The playlist branch sends
                // videoView.videoId instead.
                intent.putExtra("ID", id);
                intent.putExtra("title", "");
                intent.putExtra("IDU", "");
                // getVideoItems is cast to Serializable for the intent. A list type that does not
                // implement it throws ClassCastException here.
                intent.putExtra("urlv", videoView.getCurrentVideo());
                intent.putExtra("urls", ((Serializable) videoView.getVideoItems()));
                // "array" is sent only once a details response has brought an item.
                if (videoInfo != null && !videoInfo.isEmpty())
                    intent.putExtra("array", videoInfo.get(0));
                intent.putExtra("Type", "Popup");
                try {
                    // If reading the position fails, the duration extra is sent as 0.
                    intent.putExtra("duration", videoView.getPlaybackPosition());
                } catch (Exception e) {
                    intent.putExtra("duration", 0);
                }
                context.startActivity(intent);
                // With the popup setting on, or on API 17 and above, the popup is minimized and
                // the player is kept. Otherwise onPopupCloseClicked saves the bookmark and removes the
                // window.
                if (PlayerSettings.isPopupEnabled(context) || Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
                    minimize();
                else onPopupCloseClicked();
            } else {


                // Playlist hand-off: the current id comes from the view, not from the id argument,
                // and the playlist id, index and raw maps go along.
                Intent intent = new Intent(context, MainActivity.class);
                if (PlayerSettings.isPlaybackAllowed(context)) {
                    intent = new Intent(context, MainActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent
                        .FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ID", videoView.videoId);
                intent.putExtra("PlayList_ID", playlistId);
                intent.putExtra("Type", "Popup");
                // Only the presence of a name or token is sent, as the fixed value ok.
                if (userName != null)
                    intent.putExtra("User", "ok");

                if (videoInfo != null && !videoInfo.isEmpty())
                    intent.putExtra("array", videoInfo.get(0));
                // These are the raw maps stored on the view by the playlist constructors, or null
                // if none was set.
                intent.putExtra("Array", videoView.playList);
                intent.putExtra("pos", videoView.playlistIndex);
                intent.putExtra("urlv", videoView.getCurrentVideo());
                intent.putExtra("urls", ((Serializable) videoView.getVideoItems()));
                // The same PopupState hand-off as in the single-video branch. getPlayer must be
                // non-null.
                PopupState.playerUri = videoView.getPlayer().getUri();
                PopupState.mediaPlayer = videoView.getPlayer().getMediaplayer();
                PopupState.castSession = videoView.castManager;
                videoView.setVideoType(CompatVideoView.MODE_SOFTWARE);
                intent.putExtra("Type", "Popup");
                try {
                    // The playback position goes in the duration extra, with 0 if reading it
                    // fails.
                    intent.putExtra("duration", videoView.getPlaybackPosition());
                } catch (Exception e) {
                    intent.putExtra("duration", 0);
                }
                context.startActivity(intent);
                // Same choice as the single-video branch: minimize keeps the player, onPopupCloseClicked
                // removes the window.
                if (PlayerSettings.isPopupEnabled(context) || Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
                    minimize();

                else onPopupCloseClicked();
            }
        }
    }

    @Override
    public void onCloseClicked(List<MediaItem> videos, MediaItem currentVideo) {

    }

    @Override
    public void onResolutionsLoaded(List<MediaItem> mediaItems, Object object) {

    }

    @Override
    public void onLockChanged(boolean locked) {

    }

    /**
     * This is used as the fullscreen toggle, and the fullscreen field decides which way it goes.
     * normalSize follows it, so a later onLastPopupClosed reports whether the popup was at normal
     * size.
     */
    @Override
    public void onFullscreenChanged(boolean landscape, MediaPlayer player, boolean fullscreenRequested) {

        // Only logs the current rotation value.
        Log.d("err", "ss" + windowManager.getDefaultDisplay().getOrientation());
        // Toggle between fullscreen and the normal popup size
        if (!fullscreen) {

            // Entering fullscreen sets normalSize to false, which onLastPopupClosed later reports.
            savedParams = layoutParams;
            normalSize = false;
            // The exit branch puts SCREEN_ORIENTATION_SENSOR back.
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            // When the bb string is 2 or the display is at ROTATION_90, the display's own width
            // and height are used. Otherwise they are swapped. Example: on a 720 by 1280 portrait
            // display with a 48-pixel status bar, the else branch gives a width of 1280 and a
            // height of 672.
            if (context.getString(R.string.bb).equals("2") || windowManager.getDefaultDisplay().getOrientation() == Surface.ROTATION_90) {
                layoutParams.width = windowManager.getDefaultDisplay().getWidth();
                layoutParams.height = windowManager.getDefaultDisplay().getHeight() - getStatusBarHeight();
            } else {
                layoutParams.height = windowManager.getDefaultDisplay().getWidth() - getStatusBarHeight();
                layoutParams.width = windowManager.getDefaultDisplay().getHeight();
            }
            windowManager.updateViewLayout(popupView, layoutParams);

            videoView.setGestureEnabled(true);
            // The button background is swapped so that the next press shows the exit state.
            videoView.fullscreenButton.setBackgroundResource(R.drawable.selfulloff);
            fullscreen = true;
        } else {
            normalSize = true;
            videoView.fullscreenButton.setBackgroundResource(R.drawable.selfulls);
            videoView.setGestureEnabled(false);
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            // Leaving fullscreen resets to popw by popw times 0.5625. Example: popw 400 gives 400
            // by 225. The window's position is left as it was.
            layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.popw);
            layoutParams.height = (int) (context.getResources().getDimensionPixelSize(R.dimen.popw) * .5625);
            // savedParams is the same object as layoutParams, so this applies the size and
            // orientation just set.
            windowManager.updateViewLayout(popupView, savedParams);
            fullscreen = false;
        }
    }

    /**
     * Turns a video list response into one map per item. Statistics fields are read with
     * optString; the other fields are read with getString inside one try. Invalid JSON or a
     * missing items array gives an empty list rather than an exception.
     */
    ArrayList<HashMap<String, String>> parseVideoItems(String strJson) {
        HashMap<String, String> map = null;
        JSONObject jObjectFinal = null;
        JSONArray jArrayTemp = null;
        // The current time is taken once, so every item's published text is computed against the
        // same moment.
        Calendar cal = Calendar.getInstance();

        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        list.clear();
        try {
            // On invalid JSON, jObjectFinal stays null. The next getJSONArray then throws
            // NullPointerException, which the broad catch absorbs, leaving jArrayTemp null.
            jObjectFinal = new JSONObject(strJson);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jArrayTemp = jObjectFinal.getJSONArray("items");
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Each entry of the "items" array becomes one map; without the array the list is empty.
        for (int i = 0; jArrayTemp != null && i < jArrayTemp.length(); i++) {
            JSONObject jObj = null;
            try {
                jObj = jArrayTemp.getJSONObject(i);
            } catch (JSONException e) {

                e.printStackTrace();
            }
            map = new HashMap<String, String>();
            // A missing statistic is put as "". Any other missing field throws JSONException and
            // stops filling this map. Keys put before it stay, and the partial map is still added,
            // so list indices follow the items array.
            try {
                map.put("IdVedio", jObj.getString("id"));
                // optString returns an empty string for a missing key, so missing like, dislike or
                // view counts do not stop the map.
                map.put("numLikes", jObj.getJSONObject("statistics").optString("likeCount"));
                map.put("numDislikes", jObj.getJSONObject("statistics").optString("dislikeCount"));
                map.put("viewCount", jObj.getJSONObject("statistics").optString("viewCount"));
                map.put("title", jObj.getJSONObject("snippet").getString("title"));
                map.put("type", "video");
                map.put("author", jObj.getJSONObject("snippet").getString("channelTitle"));
                map.put("userId", jObj.getJSONObject("snippet").getString("channelId"));
                map.put("channelId", jObj.getJSONObject("snippet").getString("channelId"));
                // The ISO duration is reformatted by parseDuration, which returns whatever it had
                // built if the text cannot be parsed.
                map.put("duration", parseDuration(jObj.getJSONObject("contentDetails").getString("duration")));
                map.put("description", jObj.getJSONObject("snippet").getString("description"));
                map.put("img", PlayerSettings.thumbnailUrl("http://www.youtube.com/watch?v=" + jObj.getString("id")));
                // The publish time string is passed with the current time to relativeTime, and the
                // result is stored under published.
                map.put("published", PlayerSettings.relativeTime(jObj.getJSONObject("snippet").getString("publishedAt"), cal.getTime()));

            } catch (JSONException e) {

            }
            list.add(map);
        }
        return list;
    }

    /**
     * Saves the bookmark like onPopupCloseClicked, then removes the window and releases the player. No
     * callback is called. The count is decremented but never goes below 0.
     */
    public void dismiss() {
        // Tears the popup down completely. Unlike onPopupCloseClicked and minimize, it releases
        // the player, calls no callback and does not remove this popup from
        // PlayerPopupService_16.popups.
        videoView.setVideoType(CompatVideoView.MODE_NATIVE);
        int currentX = layoutParams.x;
        int currentY = layoutParams.y;
        int currentWidth = layoutParams.width;
        int currentHeight = layoutParams.height;
        // The bookmark is saved under the same setting and the same fallback to 0 as in
        // onPopupCloseClicked.
        if (PlayerSettings.isOverlayAllowed(context)) {
            try {
                lastPosition = (int) videoView.getPlaybackPosition();
            } catch (Exception e) {
                lastPosition = 0;
            }
            try {
                if (PlayerSettings.isOverlayAllowed(context))
                    positionStore.saveBookmark(videoId, lastPosition);
            } catch (Exception e) {
            }
        }
        try {
            // An exception from removeView is ignored, so dismiss also works on a popup that was
            // already removed.
            windowManager.removeView(popupView);
        } catch (Exception e) {
        }
        try {
            // Releasing happens after the window is gone, and any failure is ignored.
            videoView.releasePlayer();
        } catch (Exception e) {
        }
        // Count example: 2 becomes 1, and 1 or 0 becomes 0.
        if (!(PlayerPopupService_16.popupCount - 1 < 1)) {
            PlayerPopupService_16.popupCount--;
        } else {
            PlayerPopupService_16.popupCount = 0;
        }
    }

    @Override
    public void onControlsShown() {

    }

    @Override
    public void onMutedChanged(boolean muted) {

    }

    @Override
    public void onStarted(String title, MediaPlayer mp) {

    }

    @Override
    public void onBufferingStart(String u, MediaPlayer mp) {

    }

    @Override
    public void onNext(String u, MediaPlayer mp, int percent) {

    }

    @Override
    public void onPrevious(String u, MediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(String title, MediaPlayer mp) {

    }

    /**
     * Runs when the view reports a prepared player. It opens an audio effect session for the
     * MediaPlayer, updates the service's now-playing display, moves the bookmark key to the
     * prepared item in Playlist mode, seeks once to a saved bookmark and, unless prepared is set,
     * requests the video details.
     */
    @Override
    public void onPrepared(String id, MediaPlayer mp) {
        // The audio effect broadcast is sent only from API 11 up, and any failure is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            try {
                // The broadcast lets audio effect apps attach to this player's audio session.
                Intent i = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
                i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, mp.getAudioSessionId());
                i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
                context.sendBroadcast(i);
            } catch (Exception e) {
            }
        // PlayerPopupService_16.instance must be set before any popup prepares, or this line
        // throws.
        PlayerPopupService_16.instance.setNowPlaying(
                (videoView.getCurrentVideo() != null) ?
                        videoView.getCurrentVideo().thumbnailUrl : "",
                videoView.currentTitle, isPlaylist());
        // A playlist keeps its bookmarks under the id of the item playing.
        if (playType.equals("Playlist"))
            videoId = id;
        // Resume from the saved position once
        if (PlayerSettings.isOverlayAllowed(context)) {
            // The local variable hides the field, and getBookmark is read only when the overlay
            // setting is on. Example: a stored 42000 with seeked false seeks to 42000, while 0
            // means no seek.
            int lastPosition = positionStore.getBookmark(videoId);
            if (lastPosition > 0 && !seeked) {
                videoView.getPlayer().seekTo(lastPosition);
                seeked = true;
            }
        }
        // Details are fetched for the prepared id, not videoId, and again on every later
        // onPrepared while prepared is false.
        if (!prepared) loadVideoDetails(context, id);
    }

    @Override
    public void onBufferingEnd(String title, MediaPlayer mp) {

    }

    @Override
    public void onPlayStateChanged(String title, MediaPlayer mp, boolean isLoop) {

    }

    @Override
    public void onRotationLockChanged(boolean locked) {


    }

    @Override
    public void onControlsHidden() {
    }


    /**
     * Removes the window without saving a bookmark or releasing the player. onOpenInApp puts the
     * MediaPlayer into PopupState before calling this.
     */
    public void minimize() {
        // The view switches to software mode before the window is removed, and the player is not
        // released.
        videoView.setVideoType(CompatVideoView.MODE_SOFTWARE);
        int currentX = layoutParams.x;
        int currentY = layoutParams.y;
        int currentWidth = layoutParams.width;
        int currentHeight = layoutParams.height;
        // An exception from removeView is ignored, so minimizing a popup that is already hidden or
        // removed still counts it down.
        try {
            windowManager.removeView(popupView);
        } catch (Exception e) {
        }

        // Same count rule as onPopupCloseClicked, and like it this popup leaves popups.
        if (PlayerPopupService_16.popupCount - 1 < 1) {
            PlayerPopupService_16.popupCount = 0;
            if (callback != null)
                callback.onLastPopupClosed(currentX, currentY, currentWidth, currentHeight, normalSize);
        } else {
            PlayerPopupService_16.popupCount--;
            try {
                PlayerPopupService_16.popups.remove(this);
                PlayerPopupService_16.instance.paused = !PlayerPopupService_16.popups.get(PlayerPopupService_16.popups.size() - 1).getVideoView().isPlaying();
                PlayerPopupService_16.instance.setNowPlaying(
                        (PlayerPopupService_16.popups.get(PlayerPopupService_16.popups.size() - 1).getVideoView().getCurrentVideo() != null) ?
                                PlayerPopupService_16.popups.get(PlayerPopupService_16.popups.size() - 1).getVideoView().getCurrentVideo().thumbnailUrl : "", PlayerPopupService_16.popups.get(PlayerPopupService_16.popups.size() - 1).getVideoView().currentTitle, PlayerPopupService_16.popups.get(PlayerPopupService_16.popups.size() - 1).isPlaylist());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Replaces any earlier listener. A null value turns off the closing and switching
     * notifications.
     */
    public void setCallback(PopupCallback callback) {
        this.callback = callback;
    }

    /**
     * Reads the platform status_bar_height dimension. getIdentifier returns 0 when it is missing,
     * and the result is then 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Reverses onPopupMoreClicked: it writes back the saved geometry, resets the playlist flags,
     * shows the content view again when the popup setting is on and updates the window.
     */
    public void restoreLayout() {
        // Before onPopupMoreClicked has run, the saved fields are all 0, giving a 0 x 0 window at
        // 0,0.
        layoutParams.width = savedWidth;
        layoutParams.height = savedHeight;
        layoutParams.y = savedY;
        layoutParams.x = savedX;
        if (playType.equals("Playlist")) {
            // setVideoFlags(false, true) is the reverse of the call onPopupMoreClicked makes when
            // hiding.
            videoView.setVideoFlags(false, true);
        }
        if (PlayerSettings.isPopupEnabled(context)) popupView.setVisibility(View.VISIBLE);
        windowManager.updateViewLayout(popupView, layoutParams);
    }

    /**
     * The service reads the last popup's view through this to update its paused flag and
     * now-playing data.
     */
    public VideoViewEx13 getVideoView() {
        return videoView;
    }

    /**
     * Compares playType, so only the three playlist constructors return true.
     */
    public boolean isPlaylist() {
        return playType.equals("Playlist");
    }

    /**
     * onLastPopupClosed gets the final geometry when the last counted popup closes. onPopupSwitched
     * is called when a popup hides itself after playback starts.
     */
    public interface PopupCallback {
        /**
         * full receives normalSize: true when the popup was not fullscreen when it closed.
         */
        void onLastPopupClosed(int currentX, int currentY, int currentWidth, int currentHeight, boolean full);

        /**
         * Receives the popup that hid itself through onPopupMoreClicked.
         */
        void onPopupSwitched(PopupPlayer2 popupPlayer2);
    }

    // Converts an ISO 8601 duration such as PT1H2M3S to HH:MM:SS or MM:SS
    String parseDuration(String rawDuration) {
        String duration = "";
        String hours = "";
        String minutes = "";
        String second = "";
        try {
            // With PT removed, only the hour, minute and second parts are left to split.
            String raww = rawDuration.replace("PT", "");
            if (raww.contains("H"))
                hours = PlayerSettings.substringBetween(raww, "", "H");
            // Hours are padded to two digits, and minutes are then taken from between H and M.
            // Without hours, minutes are taken from the start of the text up to M.
            if (!hours.equals("")) {
                hours = String.format("%02d", Long.valueOf(hours));
                if (raww.contains("M"))
                    minutes = PlayerSettings.substringBetween(raww, "H", "M");
                duration = hours + ":";
            } else {
                if (raww.contains("M"))
                    minutes = PlayerSettings.substringBetween(raww, "", "M");


            }
            // Missing minutes are written as 00, and seconds are then taken from after H or from
            // the start. Example: PT45S gives 00:45, and PT2H5S gives 02:00:05.
            if (!minutes.equals("")) {
                String formattedMinutes = String.format("%02d", Long.valueOf(minutes));
                if (raww.contains("S"))
                    second = PlayerSettings.substringBetween(raww, "M", "S");
                duration += formattedMinutes + ":";
            } else {
                duration += "00:";
                if (!hours.equals("")) {
                    if (raww.contains("S"))
                        second = PlayerSettings.substringBetween(raww, "H", "S");
                } else {
                    if (raww.contains("S"))
                        second = PlayerSettings.substringBetween(raww, "", "S");
                }
            }
            // Missing seconds become 00, so a value always ends in two digits unless parsing
            // failed.
            if (!second.equals(""))
                duration += String.format("%02d", Long.valueOf(second));
            else duration += "00";
        } catch (Exception e) {
            // A number that Long.valueOf cannot parse ends up here, and the text built so far is
            // returned, which may be empty or only part of the time.
            e.printStackTrace();
        }
        return duration;
    }


}

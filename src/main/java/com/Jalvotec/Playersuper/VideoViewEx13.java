/*
 * Plays video in a RelativeLayout that stacks a ModernVideoPlayer surface under a frame of
 * inflated controls. Sources are direct URLs, local paths, streams resolved by VideoLoader, paged
 * playlist fetches or a cast session. Each source ends in a new PlaybackController, which inflates
 * the controls into videoFrame and installs a prepared listener; that listener sets mediaPlayer,
 * attaches the controller's callbacks and starts a one-second progress ticker. Touches pass
 * through onTouch to gesture and scale detectors for seeking, brightness, volume, aspect steps and
 * popup-window moves. Shared fields such as playing, controlsShown, playlistIndex and
 * qualityHeight steer each path, and events leave through PlayerCallback, PlayerListener,
 * PlaybackCallback and UrlCallback.
 */
package com.Jalvotec.Playersuper;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.font.util.FontUtils;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * As a VideoLoader.LoadListener, this view receives the streams resolved for playYouTubeId through
 * onLoaded. Its own onClick serves only the refresh button and the popup close button; the buttons
 * inside the control layout report to the current PlaybackController instead.
 */
public class VideoViewEx13 extends RelativeLayout implements GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, VideoLoader.LoadListener {
    /**
     * Set by releasePlayer and cleared again by playYouTubeId and loadPlaylist. While it is true,
     * onLoaded drops whatever the stream loader delivers, so a result that arrives after a release
     * cannot start playback.
     */
    public boolean released;
    public String videoId;
    public ViewGroup controlsHolder;
    public ImageButton closeButton;
    /**
     * Cleared by selectResolution when it shows the spinner. The next running tick sets it and
     * decides once whether the spinner stays, by comparing positions. The popup more button reacts
     * only once this is true.
     */
    public boolean firstFrameShown;
    public TextView overlayText;
    public TextView brightnessText;
    public ImageButton lockButton;
    /**
     * Read only when buildControls runs: false hides the lock button, true shows it with the icon
     * that matches screenLocked.
     */
    public boolean lockVisible;
    public ImageButton rotationButton;
    public ImageButton volumeButton;
    /**
     * Read only when buildControls runs: false hides the rotation button, true shows it with the
     * icon that matches rotationLocked.
     */
    public boolean rotationEnabled;
    public ImageButton moreButton;
    public TextView hd144Text;
    public ImageButton downloadButton;
    public RelativeLayout toolOverlay;
    public ImageView overlayIcon;
    public ImageButton fullscreenButton;
    /**
     * Null until setCastManager is called. Branches that choose between the cast receiver and the
     * local surface test it for null and for isConnected before using it.
     */
    public VideoCastManager castManager;
    private ImageButton pauseButton;
    /**
     * Remembered navigation-button state. buildControls reapplies it to the freshly inflated prev
     * and next buttons, so the state survives a rebuild of the controls.
     */
    private boolean prevVisible;
    private boolean nextVisible;
    private boolean autoPlay;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private TextView totalTimeMini;
    private TextView currentTimeMini;
    private AudioManager audioManager;
    private View controlsView;
    private View popupHdView;
    private TextView selectedQualityView;
    private View controlLayout;
    private View bottomBar;
    /**
     * The URL, path or playlist id that was last played. It is used by the one-time urlCallback
     * notification, by the local restart in onError, by the popup more button and by the quality
     * report after a seek on prepare.
     */
    private String currentSource;
    /**
     * Set only by onError, and only for non-local sources. onClick reads it to decide between
     * reloading the current item and resuming the existing player.
     */
    public int lastError;
    public TextView hd2080Text;
    /**
     * Set by the play methods other than playItem. The first tick that finds playback running
     * passes currentSource to urlCallback and clears the flag, so the callback fires once per
     * source.
     */
    public boolean notifyLoader;
    public ImageButton nextButton;
    public ImageButton prevButton;
    public ImageButton playlistButton;
    /**
     * While true, the seek bar and its tracking callbacks ignore user input. PlaybackController's
     * constructor clears it.
     */
    public boolean seekLocked;
    /**
     * Cleared by buildControls. It is set on prepare or by cast status updates, and the drag-seek
     * preview only shows a target time and arms seekingNow while it is true.
     */
    public boolean playerReady;
    public ImageButton captureButton;
    public CastButton castButton;
    /**
     * Set when a local or remote item completes. While casting, the next play tap restarts the
     * item from 0 and clears it.
     */
    public boolean finished;
    /**
     * Single-thread scheduler that posts one message a second to progressHandler, so that
     * updateProgress runs on the main thread. It is replaced on prepare and in selectResolution,
     * and shut down by buildControls and releasePlayer.
     */
    public ScheduledExecutorService progressExecutor;
    /**
     * Set when getDuration throws during a tick. From then on updateProgress returns at once; no
     * shown code clears it.
     */
    public boolean progressStopped;
    /**
     * When true, buildControls picks the new control layouts. toggleOrientation then also notifies
     * displayCallback before the switch instead of after it, and leaves the orientation under user
     * control.
     */
    public boolean alternateLayout;
    public View qualityButton;
    MediaItem currentVideo;
    /**
     * Pivot for the zoomScale scaling in both dispatchDraw overrides.
     */
    float pivotX;
    float pivotY;
    /**
     * Read when controlHandler handles the item-ready message, which passes the titles to
     * onItemsReady only when the list is non-empty.
     */
    public List<VideoItem> videoList;
    protected boolean screenLocked;
    private TouchListener touchCallback;
    private String videoTitle;
    private boolean titleSet;
    private boolean directPlayback;
    private VideoLoader streamLoader;
    /**
     * Format string that is passed to VideoLoader. It is kept so that playlist navigation,
     * completion wrap-around and refresh clicks resolve the next item the same way.
     */
    private String requiredFormat;
    /**
     * True while refreshView has been added as a child. Removal drops the last child with
     * removeViewAt, which relies on refreshView still being the last one added.
     */
    private boolean errorViewAdded;
    /**
     * Requested stream height, such as 720. It is passed to VideoLoader, clamped to an available
     * height in onLoaded, and overwritten when the user picks a quality.
     */
    private int qualityHeight;
    /**
     * Set the first time the fullscreen button is pressed and passed to every onFullscreenChanged
     * call after that; no shown code clears it.
     */
    private boolean fullscreenRequested;
    private boolean localPlayback;
    /**
     * Reused by two gestures. In Default mode it holds the scroll's down point minus the current
     * point; in popup mode it holds the touch point minus the window origin.
     */
    private int dragDeltaX;
    private int dragDeltaY;
    /**
     * Set by setPopupWindow. Popup touches and pinches move and resize popupView through this
     * window manager, so all three must be set before popup mode gets input.
     */
    private WindowManager windowManager;
    private View popupView;
    private WindowManager.LayoutParams popupParams;
    /**
     * Brightness step of plus or minus 0.09, chosen by the drag direction. The volume branch
     * reuses it as its fixed step.
     */
    private double brightnessDelta;
    private float dragMagnitude;
    private int maxVolume;
    private FrameAdapter frameAdapter;
    private UrlCallback urlCallback;
    private android.support.v7.app.ActionBar actionBar;
    private boolean playlistVisible;
    /**
     * True while controlLayout is meant to be inside videoFrame. Both show methods skip the
     * rebuild when it is already true, and toggleControls uses it to choose between hiding and
     * showing.
     */
    private boolean controlsShown;
    private boolean landscape;
    /**
     * Layout params saved just before a switch to match_parent, and restored when leaving
     * fullscreen. It stays null until the first switch.
     */
    private ViewGroup.LayoutParams originalParams;
    private Animation inAnimation;
    private Animation outAnimation;
    private PlayerListener actionListener;
    private PlaybackCallback displayCallback;
    /**
     * When true, the completion handlers wrap to entry 0 once the playlist has ended. playNext
     * clears it whenever it moves to a valid entry, and setPlaylistMode also clears repeatOne.
     */
    private boolean playlistMode;
    /**
     * Set when setFullscreen runs before controlLayout exists. The system UI listener applies
     * fitsSystemWindows to the controls later and then clears it.
     */
    private boolean systemUiPending;
    private PlaybackController controller;
    private List<MediaItem> videoItems;
    /**
     * Gate for opening the quality list. playItem and onLoaded set it, so only resolved streams
     * offer a choice of quality.
     */
    private boolean qualitySelectable;
    protected boolean rotationLocked;
    private int currentVolume;
    private int volumeHeadroom;
    /**
     * Armed by a horizontal drag, and only when playerReady is true. The next ACTION_UP applies
     * seekOffsetSec and clears it.
     */
    private boolean seekingNow;
    /**
     * Seconds to add to the current position, derived from the drag distance at 50 px per second;
     * it is negative for a leftward drag.
     */
    private double seekOffsetSec;
    /**
     * When set, the prepared listener seeks to resumePosition (in milliseconds), reports the
     * qualities and the current URL, and then clears the flag. Stream switches set it so that
     * playback continues at the same point.
     */
    private boolean seekOnPrepare;
    private int resumePosition;
    /**
     * Set to 2 by onError and onInfo; onClick then treats a click as a request to retry the
     * connection rather than to replay.
     */
    private int errorState;
    /**
     * Position in the double-tap aspect cycle. It runs 0, 1, 2, 3 and then wraps back to 0.
     */
    private int zoomStep;
    /**
     * Fractional volume steps collected across scroll events. Each accumulator is reset to 0 once
     * it reaches 1, so small drags add up to one whole volume step.
     */
    private double volumeAccumUp;
    private double volumeAccumDown;
    /**
     * Text cues looked up by playback position on each tick once previewReady is set. They are
     * reset when the controls are rebuilt and when a seek-bar drag ends.
     */
    private CueIndex cueIndex;
    /**
     * True from loadPlaylist until the first page is handled. That page replaces playList and
     * starts entry 0; later pages are only appended.
     */
    private boolean loadingPlaylist;
    private String playlistId;
    private String accessToken;
    private com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl castCallback;
    public String currentTitle;
    protected boolean muted;
    boolean controlsInflated;
    /**
     * Playlist entries as string maps. Each entry holds its video id under IdVedio, and the first
     * entry of a page may carry the next page token under next.
     */
    public ArrayList<HashMap<String, String>> playList;
    /**
     * Set when navigation reaches the last entry. In playlist mode, completion then wraps to entry
     * 0 and clears it.
     */
    public boolean playlistEnded;
    public boolean shuffle;
    /**
     * Progress is measured in whole seconds. Its max is set to the duration in seconds on prepare
     * and on every tick while the controls are shown.
     */
    android.widget.SeekBar seekBar;
    public android.widget.SeekBar secondarySeekBar;
    public MediaPlayer mediaPlayer;
    protected boolean itemsReady;
    protected boolean previewReady;
    PlayerCallback eventListener;
    /**
     * Index into playList of the current entry. After playNext passes the last entry it can equal
     * playList.size().
     */
    public int playlistIndex = 0;
    /**
     * When set before prepare, the prepared listener shows the controls paused at restorePosition
     * (in milliseconds) instead of starting playback, and then clears the flag.
     */
    public boolean restoring = false;
    public int restorePosition = 0;
    public boolean hasVideos = false;
    public boolean hideMore = false;
    /**
     * True between the buffering-start and buffering-end infos and while the seek bar is being
     * dragged. While it is set, the per-second refresh is skipped for the local player.
     */
    public boolean buffering = false;
    /**
     * Position in milliseconds recorded on the previous tick. It is used for the stall check, for
     * the cue lookup and for the resume point in onClick after an error.
     */
    private int lastPosition = 0;
    /**
     * Play state as set by resume and pause. isPlaying returns it, and isPlayingNow uses it when
     * not casting.
     */
    private boolean playing = true;
    private boolean navButtonsEnabled = true;
    private boolean liveStream = false;
    /**
     * Set through setDisplayMode. Gestures, control layouts, animations and click routing all
     * branch on whether it is Default or popup.
     */
    String displayMode = "Default";
    /**
     * True while the seek bar is being dragged; the auto-hide message leaves the controls up while
     * it is set.
     */
    private boolean seekingUser = false;
    private boolean firstLoad = true;
    private boolean selectedOnShow = true;
    /**
     * Set by buildControls and cleared by releasePlayer. Scroll gestures and toggleControls do
     * nothing while it is false.
     */
    public boolean controlsEnabled = false;
    /**
     * Chooses the branch of hideControls: false runs the playerout animation and removes the
     * controls at once, true takes the slide path with its landscape bar handling.
     */
    private boolean controlsAnimate = true;
    private boolean fullscreenEnabled = true;
    private boolean gestureEnabled = true;
    /**
     * Cleared by the popup branch of buildControls. The fullscreen button then only notifies
     * displayCallback and flips landscape, without rotating the screen.
     */
    private boolean toggleFullscreenEnabled = true;
    /**
     * Main-thread timer for the controls. Message 1 is the delayed auto-hide that showControls
     * queues, message 2 is a no-op marker that hideControls removes, 10 and 11 fade out the tool
     * overlay, and 1002 and 5000 announce preview cues and item titles.
     */
    private final Handler controlHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    if (!seekingUser) {
                        hideControls();
                    }
                    return;
                case 2:
                    return;
                case 10:
                case 11:
                    // Both overlay messages run this code. The overlay grows to 1.5 times its size
                    // over 250 ms, then shrinks back and fades over another 250 ms; only after the
                    // fade is it set GONE and its alpha restored, so the next show starts opaque.
                    if (toolOverlay != null && toolOverlay.getVisibility() == View.VISIBLE) {
                        if (Build.VERSION.SDK_INT >= 12) {
                            toolOverlay.animate().alpha(1.0F).scaleX(1.5F).scaleY(1.5F).setDuration(250L)
                                    .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationCancel(Animator animator) {}

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    toolOverlay.animate().alpha(0.0F).scaleX(1.0F).scaleY(1.0F)
                                            .setDuration(250L).setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationCancel(Animator animator) {}

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            toolOverlay.setVisibility(View.GONE);
                                            toolOverlay.setAlpha(1.0F);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {}

                                        @Override
                                        public void onAnimationStart(Animator animator) {}
                                    });
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {}

                                @Override
                                public void onAnimationStart(Animator animator) {}
                            });
                            return;
                        }
                        // Below API 12 the overlay is hidden at once, with no animation.
                        toolOverlay.setVisibility(View.GONE);
                    }
                    return;
                case 1002:
                    previewReady = true;
                    if (eventListener != null) {
                        eventListener.onPreviewReady(cueIndex);
                    }
                    return;
                case 5000:
                    itemsReady = true;
                    // Titles are passed on only when the list has entries.
                    if (videoList.size() > 0 && eventListener != null) {
                        eventListener.onItemsReady(titlesOf(videoList));
                    }
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Passed unchanged to onPopupMoreClicked by the popup more button.
     */
    String streamLabel = "";
    boolean repeatOne = false;
    /**
     * Local-source restarts after an error. playLocal resets it to 0, and onError restarts only
     * when it was still 0, so each file gets one restart.
     */
    int retryCount = 0;
    public boolean immersiveEnabled = true;
    /**
     * Gate that both show methods check; no shown code clears it.
     */
    private boolean controlsReady = true;
    /**
     * Set when an exit animation starts and cleared on removal. The animated hide path returns at
     * once while it is set, so overlapping hides do not run twice.
     */
    private boolean hidingControls = false;
    /**
     * While set, ticks leave videoFrame's background unchanged, so an audio source does not switch
     * it to transparent. It is set from the MIME type or the file extension.
     */
    boolean audioOnly = false;
    /**
     * 1 for paths played through playLocal and 2 for resolved streams. It chooses the cast URL,
     * onError's restart or reset handling, the label of the popup open-in-app button, and whether
     * buildControls shows the item's duration text.
     */
    int sourceType = 1;
    public boolean volumeButtonEnabled = true;
    /**
     * Colours read by buildControls for the thumb filter and tintSeekBar; setColors therefore
     * takes effect when the controls are next built.
     */
    public int accentColor = -16711888;
    public int backgroundColor = Color.GRAY;
    public int secondaryProgressColor = Color.WHITE;
    public int thumbColor = Color.WHITE;
    /**
     * Configuration orientation saved on entering landscape and requested again on exit. It stays
     * -1 until the first entry.
     */
    private int savedOrientation = -1;
    public boolean optionFlag = false;
    /**
     * Read by VideoSurface.onMeasure: 1 fills the offered size, 3 uses measureOriginal, and any
     * other value derives the height from the width and aspectRatio.
     */
    private int scaleMode = 1;
    private double aspectRatio = 0.0;
    /**
     * Scale applied about pivotX and pivotY in both dispatchDraw overrides. At the default 1.0 the
     * drawing is unchanged.
     */
    float zoomScale = 1.0F;
    public String previewKey = "";
    /**
     * Passed to every LibraryLoadTask; each message it receives goes to onPlaylistMessage on the
     * main thread.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            onPlaylistMessage(message);
        }
    };
    String logTag = "ViralVideo";
    private Context context;
    /**
     * Holds the inflated controls. It stays black while a stream loads, so it also hides the video
     * surface until prepare or a tick makes it transparent.
     */
    public FrameLayout videoFrame;
    public ProgressBar loadingSpinner;
    private VideoSurface videoView;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private Typeface typeface;
    private FrameLayout blackFrame;
    private TextView previewText;
    private View refreshView;
    private Button popupCloseButton;
    private Button refreshButton;
    /**
     * Built with this view as both its gesture and double-tap listener, so it drives onScroll,
     * onSingleTapUp and onDoubleTap. onTouch creates it on first use for the constructors that do
     * not.
     */
    private GestureDetector doubleTapDetector;

    /**
     * Programmatic construction leaves the typeface null. previewText, popupCloseButton and refreshView
     * are created but not shown, because the play methods and buildControls use them.
     */
    public VideoViewEx13(Context context) {
        super(context);
        this.context = context;
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        videoFrame = new FrameLayout(context);
        previewText = new TextView(context);
        popupCloseButton = new Button(context);
        refreshView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.refrlayout, null);
        loadingSpinner = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        videoView = new VideoSurface(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        spinnerParams.addRule(CENTER_IN_PARENT, 1);
        loadingSpinner.setVisibility(GONE);
        videoFrame.setBackgroundResource(R.color.black);
        addView(loadingSpinner, spinnerParams);
        addView(videoView, params);
        addView(videoFrame, params);
        // onTouch never reads this detector; touch gestures go through doubleTapDetector, which
        // onTouch creates when it is missing.
        gestureDetector = new GestureDetector(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // Until a play method installs this view as the touch listener, touches reach only the
        // pinch detector.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return scaleDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Only this constructor shows previewText and popupCloseButton, and creates blackFrame, the
     * typeface and the double-tap detector.
     */
    public VideoViewEx13(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        typeface = FontUtils.getTypeface(context);
        try {
            if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 15) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
        }
        videoFrame = new FrameLayout(context);
        blackFrame = new FrameLayout(context);
        previewText = new TextView(context);
        loadingSpinner = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
        setBackgroundColor(Color.BLACK);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        refreshView = inflater.inflate(R.layout.refrlayout, null);
        // Clicks on this button go to this view's onClick, which calls onPopupCloseClicked and
        // then replays videoId.
        popupCloseButton = (Button) inflater.inflate(R.layout.butt, null);
        // The refresh button also routes through onClick, where a click either retries the
        // connection or reloads videoId.
        refreshButton = (Button) refreshView.findViewById(R.id.refresh);
        refreshButton.setOnClickListener(this);
        videoView = new VideoSurface(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT, 1);
        RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(CENTER_HORIZONTAL, 1);
        textParams.addRule(ALIGN_PARENT_BOTTOM, 1);
        textParams.addRule(ALIGN_PARENT_LEFT, 1);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                (int) context.getResources().getDimension(R.dimen.Butt),
                (int) context.getResources().getDimension(R.dimen.Butt));
        spinnerParams.addRule(CENTER_IN_PARENT, 1);
        buttonParams.addRule(ALIGN_PARENT_RIGHT, 1);
        buttonParams.addRule(ALIGN_PARENT_TOP, 1);
        loadingSpinner.setVisibility(GONE);
        popupCloseButton.setVisibility(GONE);
        // onClick matches this id to call onPopupCloseClicked.
        popupCloseButton.setId(4009);
        popupCloseButton.setOnClickListener(this);
        blackFrame.setBackgroundResource(R.color.black);
        setBackgroundResource(R.color.black);
        videoFrame.setBackgroundResource(R.color.black);
        // Children stack in the order they are added: the video surface, the preview text, then
        // videoFrame, which holds the controls, then the spinner and the popup close button on top.
        // videoFrame starts black and hides the surface until onPrepared or a tick makes it
        // transparent.
        addView(videoView, params);
        addView(previewText, textParams);
        addView(videoFrame, fillParams);
        addView(loadingSpinner, spinnerParams);
        addView(popupCloseButton, buttonParams);
        previewText.setVisibility(GONE);
        previewText.setTextColor(Color.WHITE);
        previewText.setBackgroundResource(R.drawable.hdholder);
        previewText.setGravity(Gravity.CENTER);
        // refreshView is not added as a child here; playLocal, playYouTubeId and onError add it
        // when it is needed and record that in errorViewAdded.
        refreshView.setVisibility(GONE);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return scaleDetector.onTouchEvent(event);
            }
        });
        doubleTapDetector = new GestureDetector(this);
        doubleTapDetector.setOnDoubleTapListener(this);
    }

    /**
     * Unlike the attribute constructor, this one adds refreshView at once as the last, hidden
     * child without setting errorViewAdded, and creates no typeface, no popup-close listener and
     * no double-tap detector.
     */
    public VideoViewEx13(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        videoFrame = new FrameLayout(context);
        previewText = new TextView(context);
        popupCloseButton = new Button(context);
        loadingSpinner = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
        refreshView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.refrlayout, null);
        refreshButton = (Button) refreshView.findViewById(R.id.refresh);
        refreshButton.setOnClickListener(this);
        videoView = new VideoSurface(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        spinnerParams.addRule(CENTER_IN_PARENT, 1);
        loadingSpinner.setVisibility(GONE);
        videoFrame.setBackgroundResource(R.color.black);
        addView(videoView, params);
        addView(videoFrame, params);
        addView(loadingSpinner, spinnerParams);
        refreshView.setVisibility(GONE);
        addView(refreshView, params);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return scaleDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Builds the cast description of the current item: title, subtitle and studio strings plus two
     * images, with getMediaType as the content type. Both image strings are parsed as URIs and url
     * is the address the receiver loads.
     */
    private MediaInfo createMediaInfo(String title, String subtitle, String studio, String url, String image1,
            String image2) {
        MediaMetadata metadata = new MediaMetadata(1);
        metadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", subtitle);
        metadata.putString("com.google.android.gms.cast.metadata.TITLE", title);
        metadata.putString("com.google.android.gms.cast.metadata.STUDIO", studio);
        metadata.addImage(new WebImage(Uri.parse(image1)));
        metadata.addImage(new WebImage(Uri.parse(image2)));
        return new MediaInfo.Builder(url).setStreamType(1).setContentType(getMediaType()).setMetadata(metadata)
                .build();
    }

    /**
     * Hands playback to the cast receiver at position, in milliseconds. The local player is
     * stopped first, the pause icon is shown, and buildMediaInfo describes the source; cast
     * exceptions are only printed.
     */
    private void startCastPlayback(int position, boolean autoPlay) {
        castManager.incrementUiCounter();
        try {
            stopPlayback();
            pauseButton.setVisibility(VISIBLE);
            pauseButton.setImageResource(R.drawable.ic_pause);
            castManager.loadMedia(buildMediaInfo(), autoPlay, position);
        } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException e) {
            e.printStackTrace();
        } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one playlist page from LibraryLoadTask; the bundle's Library entry is a list of
     * entry maps.
     */
    @SuppressWarnings("unchecked")
    private void onPlaylistMessage(Message message) {
        String next = null;
        if (loadingPlaylist) {
            // The first page replaces playList, and the branch below appends later pages to it.
            // playList must therefore already exist when a later page arrives.
            playList = (ArrayList<HashMap<String, String>>) message.getData().get("Library");
            // The next-page token is read from the first entry only when the page has more than
            // one entry. For example, a 50-entry page with a token fetches again, while a
            // one-entry page ends the paging.
            if (playList.size() > 1) {
                next = playList.get(0).get("next");
            }
        } else {
            ArrayList<HashMap<String, String>> added = (ArrayList<HashMap<String, String>>) message.getData()
                    .get("Library");
            if (added.size() > 1) {
                next = added.get(0).get("next");
            }
            for (HashMap<String, String> item : added) {
                playList.add(item);
            }
        }
        // Request the next page of the playlist
        if (next != null) {
            // Each further page repeats this request with the stored playlistId, adding
            // accessToken when one is held, and comes back through messageHandler.
            new Thread(new LibraryLoadTask(messageHandler,
                    "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&pageToken=" + next
                    + "&playlistId=" + playlistId + "&maxResults=50&key=YOUR_API_KEY"
                    + (accessToken != null ? "&access_token=" + accessToken : ""))).start();
        }
        if (loadingPlaylist && !playList.isEmpty()) {
            setNextVisible(true);
            // Playback of item 0 starts once, after the first page, unless that page is empty (a
            // failed request).
            playYouTubeId(playList.get(0).get("IdVedio"), requiredFormat, qualityHeight);
        }
        // Cleared after every page, so from the second page on, entries are only appended and
        // playback is not restarted.
        loadingPlaylist = false;
    }

    private String getMediaType() {
        if (sourceType == 2) {
            return "video/mp4";
        }
        return "video/mp4";
    }

    /**
     * Returns a not-yet-created JPEG file in a folder under external storage, or null when that
     * folder is missing and cannot be made. The name joins a random number below 100000 with a
     * day-month-year and hour-minute stamp.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Viral_saved_images");
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        String imageName = "Viral_" + new Random().nextInt(100000) + "_" + timeStamp + ".jpg";
        return new File(mediaStorageDir.getPath() + File.separator + imageName);
    }

    /**
     * Registers a CastListener as a consumer, so device, connection and remote status events reach
     * this view.
     */
    private void registerCastCallback() {
        castCallback = new CastListener();
        castManager.addVideoCastConsumer(castCallback);
    }

    /**
     * Inclusive at both ends: randomInRange(0, 4) calls nextInt(5) and returns 0 to 4. max must be
     * at least min, otherwise nextInt receives a bound of 0 or less and throws, which includes
     * shuffling an empty playlist.
     */
    int randomInRange(int min, int max) {
        return new Random().nextInt(max - min + 1) + min;
    }

    /**
     * Formats a count of seconds as MM:SS below an hour and as HH:MM:SS from an hour on. For
     * example, 125 gives 02:05 and 3725 gives 01:02:05. Callers pass milliseconds divided by 1000.
     */
    public String formatTime(long seconds) {
        long hours = seconds / 3600L;
        if (hours > 0L) {
            return String.format("%02d:%02d:%02d", Long.valueOf((long) Math.ceil(hours)),
                    Long.valueOf((long) Math.ceil(seconds % 3600L / 60L)), Long.valueOf(seconds % 60L));
        }
        return String.format("%02d:%02d", Long.valueOf((long) Math.ceil(seconds / 60L)), Long.valueOf(seconds % 60L));
    }

    /**
     * Collects the title of each item in order, for onItemsReady.
     */
    public List<String> titlesOf(List<VideoItem> items) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            titles.add(items.get(i).title);
        }
        return titles;
    }

    /**
     * Records the index and updates the navigation state. For a 3-entry list, index 0 only marks
     * next as visible; index 1 also shows prev; index 2 shows prev, hides next and sets
     * playlistEnded. An index at or past the end only stores the value.
     */
    public void setPlaylistIndex(int index) {
        this.playlistIndex = index;
        if (index < playList.size()) {
            if (index != 0) {
                if (prevButton != null && navButtonsEnabled) {
                    prevButton.setVisibility(VISIBLE);
                }
                prevVisible = true;
            }
            nextVisible = true;
            if (index == playList.size() - 1) {
                if (nextButton != null && navButtonsEnabled) {
                    nextButton.setVisibility(INVISIBLE);
                }
                nextVisible = false;
                playlistEnded = true;
            }
        }
    }

    /**
     * Wraps applyAspectRatio and prints any exception instead of throwing, so a double tap never
     * fails.
     */
    public void setAspectRatio(int mode, double ratio) {
        try {
            applyAspectRatio(mode, ratio);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument order differs from the field order: thumb, accent, secondary progress, then
     * background.
     */
    public void setColors(int thumbColor, int accentColor, int secondaryProgressColor, int backgroundColor) {
        this.thumbColor = thumbColor;
        this.accentColor = accentColor;
        this.backgroundColor = backgroundColor;
        this.secondaryProgressColor = secondaryProgressColor;
    }

    /**
     * Marks the surface as external and hands it a ready player and URI, bypassing the play
     * methods and their control rebuild.
     */
    public void attachPlayer(MediaPlayer player, Uri uri) {
        setVideoType(ModernVideoPlayer.TYPE_EXTERNAL);
        videoView.setMediaPlayer(player, uri);
    }

    /**
     * Must be called before popup mode receives touches or pinches, because onTouch and
     * ScaleListener move and resize popupView with these params through windowManager.
     */
    public void setPopupWindow(WindowManager windowManager, View popupView, WindowManager.LayoutParams popupParams) {
        this.windowManager = windowManager;
        this.popupView = popupView;
        this.popupParams = popupParams;
    }

    /**
     * Receives fullscreen, mute, rotation-lock and screen-lock changes from the controls and
     * orientation methods.
     */
    public void setDisplayCallback(PlaybackCallback displayCallback) {
        this.displayCallback = displayCallback;
    }

    public void setTouchCallback(TouchListener touchCallback) {
        this.touchCallback = touchCallback;
    }

    /**
     * Plays an already resolved stream item without releasing the current player. seekOnPrepare
     * makes the prepared listener jump to position (in milliseconds). The controls are rebuilt for
     * the item with its height marked, then hidden and shown again for 4 s.
     */
    public void playItem(MediaItem item, List<MediaItem> items, int position) {
        hasVideos = true;
        sourceType = 2;
        videoId = item.videoId;
        qualitySelectable = true;
        seekOnPrepare = true;
        resumePosition = position;
        qualityHeight = item.height;
        currentVideo = item;
        videoItems = items;
        loadingSpinner.setVisibility(GONE);
        videoView.setVideoURI(Uri.parse(item.url));
        controller = new PlaybackController(context, videoView);
        controller.buildControls(videoFrame, item.title);
        // Marks the quality only; play is false, so no second stream is started here.
        controller.selectResolution(item.height, false, true);
        hideControls();
        showControls(4000);
        setOnTouchListener(this);
        videoView.requestFocus();
        videoView.start();
    }

    public void setActionListener(PlayerListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setEventListener(PlayerCallback eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Registers an empty consumer and then, through registerCastCallback, the CastListener that
     * reacts to device detection, app connection and remote status.
     */
    public void setCastManager(VideoCastManager castManager) {
        this.castManager = castManager;
        castManager.addVideoCastConsumer(new com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl() {
            @Override
            public void onConnected() {}

            @Override
            public void onConnectionSuspended(int errorCode) {}

            @Override
            public void onFailed(int errorCode, int statusCode) {}

            @Override
            public void onCastDeviceDetected(android.support.v7.media.MediaRouter.RouteInfo route) {}
        });
        registerCastCallback();
    }

    public void setDisplayMode(String displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Stores the format and height that later playlist entries and replays pass to the loader.
     */
    public void setSource(String requiredFormat, int qualityHeight) {
        this.requiredFormat = requiredFormat;
        this.qualityHeight = qualityHeight;
    }

    /**
     * Direct playback: with directPlayback set, each change of the seek bar seeks at once. The
     * surface is sized to this view, and the controls are rebuilt and left hidden until a tap. The
     * current player is not released first, and onError also calls this method for its one local
     * restart.
     */
    public void playUrl(String url, String title) {
        currentSource = url;
        hasVideos = true;
        directPlayback = true;
        notifyLoader = true;
        videoView.setVideoSize(getWidth(), getHeight());
        videoView.setVideoURI(Uri.parse(url));
        firstLoad = false;
        videoTitle = title;
        titleSet = true;
        controller = new PlaybackController(context, videoView);
        controller.buildControls(videoFrame, title);
        hideControls();
        setOnTouchListener(this);
        videoView.requestFocus();
        videoView.start();
    }

    /**
     * Same as playUrl, except that the prepared listener seeks to position (in milliseconds) and
     * titleSet is left unchanged. onClick uses it to resume a failed stream at lastPosition.
     */
    public void playUrlAt(String url, String title, int position) {
        directPlayback = true;
        hasVideos = true;
        notifyLoader = true;
        seekOnPrepare = true;
        resumePosition = position;
        currentSource = url;
        videoView.setVideoSize(getWidth(), getHeight());
        videoView.setVideoURI(Uri.parse(url));
        firstLoad = false;
        videoTitle = title;
        controller = new PlaybackController(context, videoView);
        controller.buildControls(videoFrame, title);
        hideControls();
        setOnTouchListener(this);
        videoView.requestFocus();
        videoView.start();
    }

    /**
     * Starts the paged fetch of up to 50 entries per page. Playback of the first entry begins in
     * onPlaylistMessage once the first page arrives, and autoPlay decides whether navigation and
     * completion start the next entry.
     */
    public void loadPlaylist(String playlistId, String requiredFormat, int qualityHeight, boolean autoPlay) {
        this.requiredFormat = requiredFormat;
        this.qualityHeight = qualityHeight;
        this.autoPlay = autoPlay;
        released = false;
        loadingPlaylist = true;
        currentSource = playlistId;
        this.playlistId = playlistId;
        new Thread(new LibraryLoadTask(messageHandler,
                "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&playlistId=" + playlistId
                + "&maxResults=50&key=YOUR_API_KEY")).start();
    }

    /**
     * type is a MIME type; any type containing audio/ sets audioOnly, which keeps videoFrame's
     * background unchanged during ticks. Otherwise this behaves like playUrl.
     */
    public void playMedia(String url, String title, String type) {
        directPlayback = true;
        hasVideos = true;
        notifyLoader = true;
        currentSource = url;
        if (type.contains("audio/")) {
            audioOnly = true;
        }
        titleSet = true;
        videoView.setVideoSize(getWidth(), getHeight());
        videoView.setVideoURI(Uri.parse(url));
        firstLoad = false;
        videoTitle = title;
        controller = new PlaybackController(context, videoView);
        controller.buildControls(videoFrame, title);
        hideControls();
        setOnTouchListener(this);
        videoView.requestFocus();
        videoView.start();
    }

    /**
     * Like playMedia with a resume position, but directPlayback is left as it was, so whether the
     * seek bar seeks during a drag depends on the previous source.
     */
    public void playMediaAt(String url, String title, String type, int position) {
        currentSource = url;
        hasVideos = true;
        notifyLoader = true;
        seekOnPrepare = true;
        resumePosition = position;
        if (type.contains("audio/")) {
            audioOnly = true;
        }
        videoView.setVideoSize(getWidth(), getHeight());
        videoView.setVideoURI(Uri.parse(url));
        firstLoad = false;
        videoTitle = title;
        controller = new PlaybackController(context, videoView);
        controller.buildControls(videoFrame, title);
        hideControls();
        setOnTouchListener(this);
        videoView.requestFocus();
        videoView.start();
    }

    /**
     * Same as the other loadPlaylist, but every page request carries accessToken, and pages after
     * the first repeat it.
     */
    public void loadPlaylist(String playlistId, String accessToken, String requiredFormat, int qualityHeight,
            boolean autoPlay) {
        this.requiredFormat = requiredFormat;
        this.qualityHeight = qualityHeight;
        this.autoPlay = autoPlay;
        released = false;
        loadingPlaylist = true;
        currentSource = playlistId;
        this.playlistId = playlistId;
        this.accessToken = accessToken;
        new Thread(new LibraryLoadTask(messageHandler,
                "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&playlistId=" + playlistId
                + "&maxResults=50&key=YOUR_API_KEY&access_token=" + accessToken)).start();
    }

    /**
     * Called by VideoLoader with the resolved streams and the index of the one to start. It builds
     * controls, hides quality labels with no stream, and clamps qualityHeight when the chosen
     * item's height differs; for example, 1080 requested with 720 as the highest label shown
     * becomes 720. selectResolution with play true then switches to that stream.
     */
    @Override
    public void onLoaded(List<MediaItem> items, int index) {
        videoItems = items;
        // Results that arrive after releasePlayer are ignored unless a later play call cleared
        // released, and so is a failed load, which has no items.
        if (!released && items != null) {
            qualitySelectable = true;
            controller = new PlaybackController(context, videoView);
            currentVideo = items.get(index);
            controller.buildControls(videoFrame, currentVideo.title);
            controller.checkResolutions();
            if (qualityHeight != currentVideo.height) {
                qualityHeight = controller.clampResolution(qualityHeight);
            }
            controller.selectResolution(qualityHeight, true, true);
            // Cleared because a fresh load starts at 0; the stream switch above sets it only when
            // a player already existed.
            seekOnPrepare = false;
            controller.checkResolutions();
            hideControls();
            showControls(4000);
            setOnTouchListener(this);
        }
    }

    /**
     * Only records the flag; buildControls shows nextButton from it on the next rebuild.
     */
    public void setNextVisible(boolean nextVisible) {
        this.nextVisible = nextVisible;
    }

    public void setVideoFlags(boolean detach, boolean attach) {
        videoView.setPlaybackFlags(detach, attach);
    }

    /**
     * Reports the playing field, which follows resume and pause, not the player's own state.
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Resumes on the cast receiver when connected and on the local surface otherwise, then reports
     * the new state and swaps the icon to pause. The animated swap runs only on API 30 and above
     * outside popup mode; otherwise the icon changes at once.
     */
    public void resume() throws com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException,
            com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException {
        if (castManager != null && castManager.isConnected()) {
            castManager.play();
        } else {
            getPlayer().start();
        }
        playing = true;
        if (eventListener != null) {
            eventListener.onPlayStateChanged(videoId, mediaPlayer, playing);
        }
        if (displayMode != "popup" && Build.VERSION.SDK_INT >= 30) {
            pauseButton.animate().alpha(0.0F).scaleX(1.5F).scaleY(1.5F).setDuration(230L)
                    .setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animator) {
                    pauseButton.setImageResource(R.drawable.ic_pause);
                    pauseButton.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(230L).setListener(null);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {}

                @Override
                public void onAnimationStart(Animator animator) {}
            });
            return;
        }
        pauseButton.setImageResource(R.drawable.ic_pause);
    }

    public void setVideoType(int type) {
        videoView.settype(type);
    }

    /**
     * Only stores the mode and ratio. VideoSurface.onMeasure applies them during the layout pass
     * requested here, and a null surface during construction skips that request.
     */
    public void applyAspectRatio(int scaleMode, double aspectRatio) {
        this.scaleMode = scaleMode;
        this.aspectRatio = aspectRatio;
        if (videoView != null) {
            videoView.requestLayout();
        }
    }

    /**
     * Plays a file path or URL. Audio extensions set audioOnly, and the close button appears in
     * popup mode. The old player is released and the retry count reset to 0, then the refresh view
     * is shown or removed. With a cast session the item goes to the receiver from 0 instead of
     * starting locally.
     */
    public void playLocal(String path, String title) {
        videoId = path;
        hasVideos = true;
        notifyLoader = true;
        sourceType = 1;
        if (path.endsWith("mp3") || path.endsWith("wav") || path.endsWith("m4p") || path.endsWith("m4a")
                || path.endsWith("ogg") || path.endsWith("rm")) {
            audioOnly = true;
        }
        if (displayMode == "popup") {
            popupCloseButton.setVisibility(VISIBLE);
        }
        releasePlayer();
        currentSource = path;
        localPlayback = true;
        retryCount = 0;
        if (!isConnected()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // refreshView is added once and afterwards only toggled; errorViewAdded records that
            // it is now the last child.
            if (!errorViewAdded) {
                addView(refreshView, params);
            }
            errorViewAdded = true;
            refreshView.setVisibility(VISIBLE);
        } else {
            refreshView.setVisibility(GONE);
            if (errorViewAdded) {
                removeViewAt(getChildCount() - 1);
                errorViewAdded = false;
            }
        }
        videoView.setVideoSize(getWidth(), getHeight());
        // Touches on videoFrame, which covers the surface, also reach onTouch.
        videoFrame.setOnTouchListener(this);
        loadingSpinner.setVisibility(VISIBLE);
        videoView.setVideoURI(Uri.parse(path));
        controller = new PlaybackController(context, videoView);
        // The path itself is shown as the title.
        controller.buildControls(videoFrame, path);
        hideControls();
        setOnTouchListener(this);
        videoView.requestFocus();
        if (castManager != null && castManager.isConnected()) {
            startCastPlayback(0, true);
            return;
        }
        videoView.start();
    }

    /**
     * Resolves the streams for id through a new VideoLoader, whose result arrives in onLoaded. Any
     * loader still running is cancelled first, so a late result cannot start an earlier video.
     */
    public void playYouTubeId(String id, String requiredFormat, int qualityHeight) {
        directPlayback = false;
        hasVideos = true;
        notifyLoader = true;
        this.requiredFormat = requiredFormat;
        videoId = id;
        this.qualityHeight = qualityHeight;
        previewReady = false;
        itemsReady = false;
        sourceType = 2;
        if (displayMode == "popup") {
            popupCloseButton.setVisibility(VISIBLE);
        }
        // releasePlayer sets released; it is cleared again just before the new loader starts, so
        // this loader's onLoaded is accepted.
        releasePlayer();
        if (!isConnected()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            if (!errorViewAdded) {
                addView(refreshView, params);
            }
            errorViewAdded = true;
            refreshView.setVisibility(VISIBLE);
        } else {
            refreshView.setVisibility(GONE);
            if (errorViewAdded) {
                removeViewAt(getChildCount() - 1);
                errorViewAdded = false;
            }
            try {
                refreshView.setVisibility(GONE);
                if (errorViewAdded) {
                    removeViewAt(getChildCount() - 1);
                    errorViewAdded = false;
                }
            } catch (Exception e) {
            }
        }
        videoView.setVideoSize(getWidth(), getHeight());
        videoFrame.setOnTouchListener(this);
        loadingSpinner.setVisibility(VISIBLE);
        if (streamLoader != null) {
            streamLoader.cancel();
        }
        released = false;
        streamLoader = new VideoLoader(context, id, requiredFormat, qualityHeight, this);
        streamLoader.load();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * playing is cleared before the pause call, so isPlayingNow reports paused even if that call
     * throws. In popup mode no state event is sent and the icon changes without animation.
     */
    public void pause() throws com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException,
            com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException {
        playing = false;
        if (castManager != null && castManager.isConnected()) {
            castManager.pause();
        } else {
            getPlayer().pause();
        }
        loadingSpinner.setVisibility(GONE);
        if (displayMode != "popup") {
            if (eventListener != null) {
                eventListener.onPlayStateChanged(videoId, mediaPlayer, playing);
            }
            if (Build.VERSION.SDK_INT >= 30) {
                pauseButton.animate().alpha(0.0F).scaleX(1.5F).scaleY(1.5F).setDuration(230L)
                        .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animator) {}

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        pauseButton.setImageResource(R.drawable.ic_play);
                        pauseButton.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(230L)
                                .setListener(null);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {}

                    @Override
                    public void onAnimationStart(Animator animator) {}
                });
                return;
            }
        }
        pauseButton.setImageResource(R.drawable.ic_play);
    }

    /**
     * Refreshes the time texts and seek positions from the cast session or the local surface,
     * fades in the gradient backgrounds over 150 ms, and adds controlLayout to videoFrame. It then
     * queues an auto-hide after timeout ms. If the controls are already shown, only the timer
     * changes.
     */
    public void showControls(int timeout) {
        try {
            if (controlsReady && !controlsShown && videoFrame != null) {
                try {
                    if (castManager != null && castManager.isConnected()) {
                        totalTimeText.setText(formatTime(castManager.getMediaDuration() / 1000L));
                    } else {
                        // Durations are in milliseconds, and dividing by 1000 gives whole seconds;
                        // for example, 125400 ms shows 02:05.
                        totalTimeText.setText(formatTime(videoView.getDuration() / 1000));
                    }
                    if (castManager != null && castManager.isConnected()) {
                        currentTimeText.setText(formatTime(castManager.getCurrentMediaPosition() / 1000L));
                    } else {
                        currentTimeText.setText(formatTime(videoView.getCurrentPosition() / 1000));
                    }
                    if (castManager != null && castManager.isConnected()) {
                        seekBar.setProgress((int) (castManager.getCurrentMediaPosition() / 1000L));
                    } else {
                        seekBar.setProgress(videoView.getCurrentPosition() / 1000);
                    }
                    if (totalTimeMini != null && currentTimeMini != null) {
                        totalTimeMini.setText(formatTime(videoView.getDuration() / 1000));
                        currentTimeMini.setText(formatTime(videoView.getCurrentPosition() / 1000));
                    }
                    if (secondarySeekBar != null) {
                        secondarySeekBar.setProgress(videoView.getCurrentPosition() / 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                // The landscape-only callbacks let the host show its own bars together with the
                // controls.
                if (landscape && eventListener != null) {
                    eventListener.onControlsShown();
                }
                if (landscape && actionBar != null && !actionBar.isShowing()) {
                    actionBar.show();
                }
                Drawable gradient = context.getResources().getDrawable(R.drawable.undergredaint);
                TransitionDrawable transition = new TransitionDrawable(
                        new Drawable[]{new ColorDrawable(Color.TRANSPARENT), gradient});
                transition.setCrossFadeEnabled(true);
                if (Build.VERSION.SDK_INT < 16) {
                    controlsView.setBackgroundDrawable(transition);
                } else {
                    controlsView.setBackground(transition);
                }
                transition.startTransition(150);
                if (selectedOnShow) {
                    Drawable holder = context.getResources().getDrawable(R.drawable.hdholderds);
                    TransitionDrawable holderTransition = new TransitionDrawable(
                            new Drawable[]{new ColorDrawable(Color.TRANSPARENT), holder});
                    if (liveStream) {
                        bottomBar.setVisibility(VISIBLE);
                    }
                    if (Build.VERSION.SDK_INT < 16) {
                        bottomBar.setBackgroundDrawable(holderTransition);
                    } else {
                        bottomBar.setBackground(holderTransition);
                    }
                    holderTransition.startTransition(150);
                }
                try {
                    // Adding a view that already has a parent throws; the catch prints it and
                    // showControls carries on.
                    videoFrame.addView(controlLayout, params);
                    if (selectedOnShow) {
                        controlsHolder.setSelected(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even when the block above was skipped, so a repeat call only resets the hide timer.
        controlsShown = true;
        controlHandler.sendEmptyMessage(2);
        Message message = controlHandler.obtainMessage(1);
        // A timeout of 0 queues nothing and leaves any hide already queued in place; any other
        // value replaces the queued hide.
        if (timeout != 0) {
            controlHandler.removeMessages(1);
            controlHandler.sendMessageDelayed(message, timeout);
        }
    }

    public void setGestureEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
    }

    public void togglePlayPause() {
        try {
            if (selectedOnShow) {
                controlsHolder.setSelected(true);
            }
            // Nothing happens until a player has been prepared or castManager.isConnected() is true. On the
            // cast path, a tap after completion restarts from 0 instead of resuming.
            if (mediaPlayer != null || castManager != null && castManager.isConnected()) {
                if (castManager != null && castManager.isConnected()) {
                    if (finished) {
                        startCastPlayback(0, true);
                        finished = false;
                        return;
                    }
                    if (castManager.isRemoteMediaPlaying()) {
                        pause();
                        return;
                    }
                } else if (videoView.isPlaying()) {
                    pause();
                    return;
                }
                resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * percent runs from 0 to 100 and is scaled to each bar's max; for example, 40 % of a bar whose
     * max is 300 s gives 120.
     */
    public void setBufferProgress(int percent) {
        if (seekBar != null) {
            seekBar.setSecondaryProgress((int) (percent / 100.0 * seekBar.getMax()));
        }
        if (secondarySeekBar != null) {
            secondarySeekBar.setSecondaryProgress((int) (percent / 100.0 * secondarySeekBar.getMax()));
        }
    }

    /**
     * A visible playlist button takes the fullscreen button's place: buildControls hides
     * fullscreen when fullscreenEnabled is false and shows the playlist button when
     * playlistVisible is true.
     */
    public void setPlaylistButtonVisible(boolean visible) {
        fullscreenEnabled = !visible;
        playlistVisible = visible;
    }

    /**
     * Scales every child, the controls included, by zoomScale about pivotX and pivotY. The save
     * and restore pair keeps the scale from affecting later drawing.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save(1);
        canvas.scale(zoomScale, zoomScale, pivotX, pivotY);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /**
     * Does nothing without eventListener. With a playlist, the index moves on by one, or to a
     * random entry when shuffle is set; in range, onNext gets that entry's id and autoPlay starts
     * it. For example, at index 1 of 3 it moves to 2, plays it, hides next and sets playlistEnded;
     * the next call moves to 3 and plays nothing.
     */
    public void playNext() {
        if (eventListener != null) {
            if (playList != null) {
                playlistIndex = !shuffle ? playlistIndex + 1 : randomInRange(0, playList.size() - 1);
                if (playlistIndex < playList.size()) {
                    playlistMode = false;
                    if (navButtonsEnabled) {
                        prevButton.setVisibility(VISIBLE);
                    }
                    prevVisible = true;
                    eventListener.onNext(playList.get(playlistIndex).get("IdVedio"), mediaPlayer, playlistIndex);
                    if (autoPlay) {
                        playYouTubeId(playList.get(playlistIndex).get("IdVedio"), requiredFormat, qualityHeight);
                    }
                    nextVisible = true;
                    if (playlistIndex != playList.size() - 1) {
                        return;
                    }
                    if (navButtonsEnabled) {
                        nextButton.setVisibility(INVISIBLE);
                    }
                } else if (navButtonsEnabled) {
                    nextButton.setVisibility(INVISIBLE);
                }
                nextVisible = false;
                playlistEnded = true;
                return;
            }
            // Without a playlist the host decides what comes next; only the current videoId is
            // reported.
            eventListener.onNext(videoId, mediaPlayer, playlistIndex);
        }
    }

    public void setControlsAnimate(boolean controlsAnimate) {
        this.controlsAnimate = controlsAnimate;
    }

    /**
     * Does nothing without eventListener. The index moves back only when it is above 0, and with
     * shuffle it moves to a random entry instead. At index 0 the index stays 0, and entry 0 is
     * reported again and replayed when autoPlay is set. After the end of a 3-entry list, index 3
     * moves back to 2.
     */
    public void playPrevious() {
        if (eventListener != null) {
            if (playList != null) {
                if (playlistIndex - 1 > -1) {
                    playlistIndex = !shuffle ? playlistIndex - 1 : randomInRange(0, playList.size() - 1);
                    if (playlistIndex == 0) {
                        if (navButtonsEnabled) {
                            prevButton.setVisibility(INVISIBLE);
                        }
                        prevVisible = false;
                    }
                    if (playList.size() > 1) {
                        if (navButtonsEnabled) {
                            nextButton.setVisibility(VISIBLE);
                        }
                        nextVisible = true;
                    }
                }
                if (playlistIndex >= 0 && playlistIndex < playList.size()) {
                    eventListener.onPrevious(playList.get(playlistIndex).get("IdVedio"), mediaPlayer, playlistIndex);
                    if (autoPlay) {
                        playYouTubeId(playList.get(playlistIndex).get("IdVedio"), requiredFormat, qualityHeight);
                    }
                }
            } else {
                eventListener.onPrevious(videoId, mediaPlayer, playlistIndex);
            }
        }
    }

    public void setRepeatOne(boolean repeatOne) {
        this.repeatOne = repeatOne;
    }

    public List<MediaItem> getVideoItems() {
        return videoItems;
    }

    /**
     * Turning playlist mode on or off also switches off single-item repeat.
     */
    public void setPlaylistMode(boolean playlistMode) {
        repeatOne = false;
        this.playlistMode = playlistMode;
    }

    public ArrayList<HashMap<String, String>> getPlayList() {
        return playList;
    }

    /**
     * Returns the surface itself; play and pause on it act on the local player only.
     */
    public ModernVideoPlayer getPlayer() {
        return videoView;
    }

    public MediaItem getCurrentVideo() {
        return currentVideo;
    }

    /**
     * Sets or clears the window fullscreen flags. When hasNavigationBar is true, it applies system
     * UI flags chosen by API level: hide-navigation alone below 16, fullscreen and layout flags
     * from 16, and immersive from 19. Otherwise it only switches low profile. context must be an
     * Activity.
     */
    public void setFullscreen(boolean fullscreen) {
        boolean hasNavigationBar = hasNavigationBar();
        if (fullscreen) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= 14 && !hasNavigationBar && immersiveEnabled) {
                videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        } else {
            ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= 14 && !hasNavigationBar && immersiveEnabled) {
                videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        if (Build.VERSION.SDK_INT >= 14 && hasNavigationBar) {
            int options = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= 16) {
                options = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= 19) {
                options |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            videoView.setSystemUiVisibility(fullscreen ? options : 0);
            // controlLayout may not exist yet; in that case systemUiPending defers the
            // fitsSystemWindows setting to the listener below.
            if (controlLayout != null) {
                if (!fullscreen) {
                    systemUiPending = false;
                    if (hasNavigationBar()) {
                        controlLayout.setFitsSystemWindows(false);
                        controlLayout.setPadding(0, 0, 0, 0);
                    }
                } else if (hasNavigationBar()) {
                    controlLayout.setFitsSystemWindows(true);
                }
            } else {
                systemUiPending = true;
            }
            // Each call replaces this listener. When the bars reappear (visibility 0), the
            // controls show for 5 s and the layout flag is applied again, along with any
            // fitsSystemWindows change still pending.
            videoView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (hasNavigationBar()) {
                        if (visibility != 0) {
                            return;
                        }
                        showControls(5000);
                        int flags = Build.VERSION.SDK_INT >= 16 ? View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION : 0;
                        videoView.setSystemUiVisibility(flags);
                        if (systemUiPending && controlLayout != null) {
                            controlLayout.setFitsSystemWindows(true);
                            systemUiPending = false;
                        }
                    }
                }
            });
        }
    }

    /**
     * Stops and resets the current player, cancels the stream loader, zeroes both seek bars,
     * disables and hides the controls, and stops the ticker. With no player it only marks
     * released. Exceptions are printed, and mediaPlayer is cleared in every case.
     */
    public void releasePlayer() {
        videoView.getMediaplayer();
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer != null) {
                    if (streamLoader != null) {
                        streamLoader.cancel();
                    }
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                if (secondarySeekBar != null) {
                    secondarySeekBar.setProgress(0);
                    secondarySeekBar.setSecondaryProgress(0);
                }
                controlsEnabled = false;
                hideControls();
                progressExecutor.shutdownNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        released = true;
        mediaPlayer = null;
    }

    /**
     * Lighter than releasePlayer: it stops, resets and forgets the player and zeroes the seek
     * bars, but leaves the controls, ticker, loader and released unchanged. startCastPlayback
     * calls it before handing playback to the receiver.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer = null;
                }
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                if (secondarySeekBar != null) {
                    secondarySeekBar.setProgress(0);
                    secondarySeekBar.setSecondaryProgress(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True from API 14 when the device reports neither a permanent menu key nor a back key; for
     * example, a device with a hardware back key gives false.
     */
    public boolean hasNavigationBar() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= 14) {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (!hasMenuKey && !hasBackKey) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Like showControls, but it queues no auto-hide and fades no gradient, so the controls stay
     * until tapped; completion and restore use it. Unless selectedOnShow is set, the bottom bar is
     * shown only for live streams.
     */
    public void showControlsAnimated() {
        if (controlsReady && !controlsShown && videoFrame != null) {
            try {
                if (castManager != null && castManager.isConnected()) {
                    totalTimeText.setText(formatTime(castManager.getMediaDuration() / 1000L));
                } else {
                    totalTimeText.setText(formatTime(videoView.getDuration() / 1000));
                }
                if (castManager != null && castManager.isConnected()) {
                    currentTimeText.setText(formatTime(castManager.getCurrentMediaPosition() / 1000L));
                } else {
                    currentTimeText.setText(formatTime(videoView.getCurrentPosition() / 1000));
                }
                if (castManager != null && castManager.isConnected()) {
                    seekBar.setProgress((int) (castManager.getCurrentMediaPosition() / 1000L));
                } else {
                    seekBar.setProgress(videoView.getCurrentPosition() / 1000);
                }
                if (secondarySeekBar != null) {
                    secondarySeekBar.setProgress(videoView.getCurrentPosition() / 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
            if (landscape && eventListener != null) {
                eventListener.onControlsShown();
            }
            if (landscape && actionBar != null && !actionBar.isShowing()) {
                actionBar.show();
            }
            // This second load replaces the slide_down animation loaded above before either is
            // used.
            inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down_up);
            if (!selectedOnShow) {
                bottomBar.setVisibility(liveStream ? VISIBLE : GONE);
            }
            try {
                videoFrame.addView(controlLayout, params);
                if (selectedOnShow) {
                    controlsHolder.setSelected(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        controlsShown = true;
        controlHandler.sendEmptyMessage(2);
    }

    public boolean isControlsShown() {
        return controlsShown;
    }

    /**
     * Removes controlLayout from videoFrame and marks the controls hidden, closing the quality
     * list first. With controlsAnimate false, playerout runs on the bottom bar and removal happens
     * at once. Otherwise a hide already in progress returns early, and in landscape the action bar
     * and system bars are hidden too. A removal error only logs.
     */
    public void hideControls() {
        if (videoFrame == null) {
            return;
        }
        if (popupHdView != null) {
            popupHdView.setVisibility(GONE);
        }
        if (!controlsAnimate) {
            try {
                inAnimation = AnimationUtils.loadAnimation(context, R.anim.playerout);
                if (selectedOnShow) {
                    bottomBar.startAnimation(inAnimation);
                }
                outAnimation = AnimationUtils.loadAnimation(context, R.anim.playerout);
                outAnimation.setStartOffset(0L);
                videoFrame.removeView(controlLayout);
                controlHandler.removeMessages(2);
                controlsShown = false;
                hidingControls = false;
                outAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            videoFrame.removeView(controlLayout);
                            controlHandler.removeMessages(2);
                            controlsShown = false;
                            hidingControls = false;
                        } catch (IllegalArgumentException e) {
                            Log.w("MediaController", "already removed");
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationStart(Animation animation) {
                        hidingControls = true;
                    }
                });
                return;
            } catch (IllegalArgumentException e) {
            }
        } else {
            if (hidingControls) {
                return;
            }
            inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up_up);
            if (landscape && eventListener != null) {
                eventListener.onControlsHidden();
            }
            if (landscape && actionBar != null) {
                if (actionBar.isShowing()) {
                    actionBar.hide();
                    // With the action bar gone in landscape, the system bars are hidden as well,
                    // using flags chosen by API level.
                    if (landscape && hasNavigationBar() && Build.VERSION.SDK_INT >= 14) {
                        int flags = Build.VERSION.SDK_INT >= 16 ? View.SYSTEM_UI_FLAG_FULLSCREEN
                                : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        if (Build.VERSION.SDK_INT >= 19) {
                            flags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        }
                        videoView.setSystemUiVisibility(flags);
                    }
                }
            } else {
                outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
            }
            try {
                controlsShown = false;
                hidingControls = false;
                if (liveStream) {
                    bottomBar.setVisibility(GONE);
                }
                videoFrame.removeView(controlLayout);
                controlHandler.removeMessages(2);
                return;
            } catch (IllegalArgumentException e) {
            }
        }
        Log.w("MediaController", "already removed");
    }

    /**
     * Switches between fullscreen landscape and the saved layout. Entering saves the orientation
     * and layout params, requests sensor landscape, hides the bars and fills the parent. Leaving
     * restores those, requesting portrait or user orientation depending on alternateLayout and the
     * aa string. displayCallback hears the target state before the switch with alternateLayout,
     * and after it otherwise.
     */
    public void toggleOrientation() {
        if (alternateLayout && displayCallback != null) {
            displayCallback.onFullscreenChanged(!landscape, mediaPlayer, fullscreenRequested);
        }
        Activity activity = (Activity) context;
        if (landscape) {
            if (getResources().getString(R.string.aa).equals("1")) {
                if (alternateLayout) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            } else {
                activity.setRequestedOrientation(savedOrientation);
                if (alternateLayout) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            setNavVisibility(false);
            if (Build.VERSION.SDK_INT >= 52) {
                fullscreenButton.animate().alpha(0.0F).scaleX(1.5F).scaleY(1.5F).setDuration(230L)
                        .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animator) {}

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        fullscreenButton.setBackgroundResource(R.drawable.selfulls);
                        fullscreenButton.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(230L)
                                .setListener(null);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {}

                    @Override
                    public void onAnimationStart(Animator animator) {}
                });
            } else {
                fullscreenButton.setBackgroundResource(R.drawable.selfulls);
            }
            if (originalParams != null) {
                setLayoutParams(originalParams);
            }
            requestLayout();
            landscape = false;
            if (actionBar != null) {
                actionBar.setTitle("");
            }
        } else {
            // The current orientation is saved before landscape is requested, so leaving can
            // request it again.
            savedOrientation = activity.getResources().getConfiguration().orientation;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setNavVisibility(true);
            if (Build.VERSION.SDK_INT >= 52) {
                fullscreenButton.animate().alpha(0.0F).scaleX(1.5F).scaleY(1.5F).setDuration(230L)
                        .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animator) {}

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        fullscreenButton.setBackgroundResource(R.drawable.selfulloff);
                        fullscreenButton.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(230L)
                                .setListener(null);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {}

                    @Override
                    public void onAnimationStart(Animator animator) {}
                });
            } else {
                fullscreenButton.setBackgroundResource(R.drawable.selfulloff);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The current params are saved before being replaced so the exit branch can restore
            // them.
            originalParams = getLayoutParams();
            setLayoutParams(params);
            requestLayout();
            landscape = true;
            if (actionBar != null) {
                actionBar.setTitle(currentTitle);
            }
        }
        if (!alternateLayout && displayCallback != null) {
            displayCallback.onFullscreenChanged(landscape, mediaPlayer, fullscreenRequested);
        }
    }

    @Override
    public void onClick(View view) {
        // The popup close button calls onPopupCloseClicked. Unless errorState is 2, it then also replays the
        // current videoId below.
        if (view.getId() == 4009 && actionListener != null) {
            actionListener.onPopupCloseClicked();
        }
        // errorState is set to 2 only by onError and onInfo.
        if (errorState == 2) {
            if (!isConnected()) {
                refreshView.setVisibility(VISIBLE);
                return;
            }
            refreshView.setVisibility(GONE);
            if (errorViewAdded) {
                removeViewAt(getChildCount() - 1);
                errorViewAdded = false;
                // lastError is set only by onError for non-local sources. That case reloads the
                // current item's URL at lastPosition (in milliseconds), while any other error
                // resumes the existing player.
                if (lastError == 261) {
                    playUrlAt(currentVideo.url, videoTitle, lastPosition);
                    return;
                }
                mediaPlayer.start();
            }
            return;
        }
        playYouTubeId(videoId, requiredFormat, qualityHeight);
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // Each double tap moves to the next aspect ratio step
        double ratio = 1.3333333333333333;
        // Steps 0, 1 and 2 apply (mode 1, 1.33), (mode 3, 1.6) and (mode 2, 1.78) and advance the
        // step; step 3 applies (mode 2, 2.67) and wraps to 0. Mode 3 ignores the ratio. Returning
        // false leaves the event unconsumed.
        if (zoomStep == 0) {
            setAspectRatio(1, 1.3333333333333333);
        } else if (zoomStep == 1) {
            setAspectRatio(3, 1.6);
        } else if (zoomStep == 2) {
            setAspectRatio(2, 1.7777777777777777);
        } else {
            if (zoomStep == 3) {
                ratio = 2.6666666666666665;
            } else if (zoomStep != 4) {
                return false;
            }
            setAspectRatio(2, ratio);
            zoomStep = 0;
            return false;
        }
        zoomStep++;
        return false;
    }

    /**
     * Returning true claims the rest of the double-tap sequence.
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {}

    /**
     * Passes the size this view was offered to the surface, which requests its own layout. The
     * surface's onMeasure then recomputes its size from its own specs and scaleMode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        videoView.setVideoSize(width, height);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        try {
            // Scroll gestures act only in Default mode. Offsets are measured from the gesture's
            // down point, not between successive events.
            if (displayMode == "Default") {
                dragDeltaX = (int) (e1.getX() - e2.getX());
                dragDeltaY = (int) (e1.getY() - e2.getY());
                Log.d("Rowxy", dragDeltaX + "," + dragDeltaY + "," + videoView.viewWidth);
                // Horizontal drag previews a seek
                if (gestureEnabled && controlsEnabled) {
                    dragMagnitude = Math.abs(dragDeltaX);
                    // A horizontal drag counts once it covers at least 50 px and is wider than it
                    // is tall.
                    if (Math.abs(dragMagnitude) >= 50.0F && Math.abs(dragDeltaY) < dragMagnitude) {
                        seekingNow = playerReady;
                        toolOverlay.setVisibility(VISIBLE);
                        overlayIcon.setImageDrawable(null);
                        // Each 50 px is one second: dragging right by 150 px gives dragDeltaX
                        // -150, seekOffsetSec 3.0 and a label of the target time followed by + 3
                        // S.
                        seekOffsetSec = (float) -dragDeltaX / 50.0;
                        String sign = "+";
                        if (-dragDeltaX < 0) {
                            sign = "-";
                        }
                        // The target time is shown only with a prepared player, and seekingNow
                        // follows playerReady.
                        if (mediaPlayer != null && playerReady) {
                            if (castManager != null && castManager.isConnected()) {
                                overlayText.setText("(" + formatTime((long) (castManager.getCurrentMediaPosition() / 1000L + seekOffsetSec))
                                        + ") " + sign + " " + (int) Math.abs(seekOffsetSec) + " S");
                            } else {
                                overlayText.setText("(" + formatTime((long) (videoView.getCurrentPosition() / 1000
                                        + seekOffsetSec)) + ") " + sign + " " + (int) Math.abs(seekOffsetSec) + " S");
                            }
                        }
                    }
                }
                overlayText.setTextColor(Color.WHITE);
                overlayText.setTextSize(15.0F);
                // Vertical drag changes brightness on the left half and volume on the right half
                if (gestureEnabled && controlsEnabled) {
                    dragMagnitude = Math.abs(dragDeltaY);
                    // Vertical drags under 100 px return here, before the overlay fade messages
                    // below are queued again.
                    if (Math.abs(dragMagnitude) < 100.0F) {
                        return false;
                    }
                    // Dragging up makes dragDeltaY positive and raises the level; dragging down
                    // lowers it.
                    if (dragDeltaY < 0) {
                        brightnessDelta = -0.09;
                    } else {
                        brightnessDelta = 0.09;
                    }
                    WindowManager.LayoutParams attributes = ((Activity) context).getWindow().getAttributes();
                    Log.d("percent", brightnessDelta + "," + dragDeltaY + ",");
                    // A negative window brightness means the system value applies, so the system
                    // setting (0 to 255) is read and scaled to 0 to 1.
                    float currentBrightness = Math.min(attributes.screenBrightness < 0.0F
                            ? Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                            -1) / 255.0F
                            : attributes.screenBrightness, 1.0F);
                    float headroom = 1.0F - currentBrightness;
                    float newBrightness;
                    // Dimming removes 9 % of the current level, using at least 0.1 as the base:
                    // 0.5 becomes 0.455, shown as 45 %. Brightening adds 9 % of the headroom,
                    // using at least 0.2: 0.5 becomes 0.545, shown as 54 %.
                    if (brightnessDelta < 0.0) {
                        brightnessDelta = Math.max(brightnessDelta, -1.0);
                        newBrightness = (float) (Math.max(currentBrightness, 0.1) * brightnessDelta) + currentBrightness;
                    } else {
                        brightnessDelta = Math.min(brightnessDelta, 1.0);
                        newBrightness = Math.min(1.0F,
                                (float) (brightnessDelta * Math.max(headroom, 0.2)) + currentBrightness);
                        Log.d("percent", brightnessDelta + "," + dragDeltaY + ","
                                + Math.max(headroom, 0.2) * brightnessDelta);
                    }
                    // Results under 10 % snap to 0 for the label, while the window value applied
                    // below never goes under 0.1; for example, dimming from 0.1 gives 0.091, which
                    // shows 0 % and applies 0.1.
                    if ((int) (newBrightness * 100.0F) <= 9) {
                        newBrightness = 0.0F;
                    }
                    Log.d("percent1", currentBrightness + "," + newBrightness + "," + currentBrightness * brightnessDelta);
                    // With little horizontal motion (at most 160 px), the left half of the surface
                    // sets brightness and the right half sets media volume.
                    if (Math.abs(dragDeltaX) <= 160 && e1.getX() <= videoView.viewWidth / 2) {
                        attributes.screenBrightness = (float) Math.abs(Math.max(Math.abs(newBrightness), 0.1));
                        ((Activity) context).getWindow().setAttributes(attributes);
                        toolOverlay.setVisibility(VISIBLE);
                        overlayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.brtns));
                        overlayText.setText((int) (Math.abs(newBrightness) * 100.0F) + " %");
                    } else if (Math.abs(dragDeltaX) <= 160 && e1.getX() >= videoView.viewWidth * 0.5) {
                        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        volumeHeadroom = maxVolume - currentVolume;
                        float newVolume;
                        // The step is reset to a positive 0.09 in both branches; the direction was
                        // already taken from its sign.
                        if (brightnessDelta < 0.0) {
                            brightnessDelta = Math.min(0.09, 1.0);
                            // With max 15 and current 10, each event adds 0.9 to the accumulator.
                            // The first event gives 9.1, rounded up to 10, so nothing changes; the
                            // second caps at 1, sets 9, and the accumulator resets.
                            volumeAccumDown += currentVolume * brightnessDelta;
                            newVolume = (float) (currentVolume - Math.min(volumeAccumDown, 1.0));
                            Log.d("percent4", currentVolume * brightnessDelta + "," + newVolume + "," + volumeAccumDown
                                    + ",");
                            overlayText.setText((int) (newVolume / maxVolume * 100.0F) + " %");
                            if (castManager != null && castManager.isConnected()) {
                                castManager.setVolume(newVolume / maxVolume);
                            }
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) Math.ceil(newVolume), 0);
                        } else {
                            // Turning up adds 9 % of the headroom each event: at 10 of 15 it adds
                            // 0.45 and then 0.9, both truncating to 10, and then 1.35, which caps
                            // at 1, sets 11 and resets.
                            brightnessDelta = Math.min(0.09, 1.0);
                            volumeAccumUp += volumeHeadroom * brightnessDelta;
                            newVolume = (float) (currentVolume + Math.min(volumeAccumUp, 1.0));
                            overlayText.setText((int) (newVolume / maxVolume * 100.0F) + " %");
                            if (castManager != null && castManager.isConnected()) {
                                castManager.setVolume(newVolume / maxVolume);
                            }
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) newVolume, 0);
                        }
                        Log.d("percent3", currentVolume + "," + volumeHeadroom * brightnessDelta + "," + newVolume + ","
                                + volumeAccumUp + "," + newVolume / maxVolume);
                        // Resetting at 1 makes each whole step start a new accumulation.
                        if (Math.abs(volumeAccumDown) >= 1.0) {
                            volumeAccumDown = 0.0;
                        }
                        if (Math.abs(volumeAccumUp) >= 1.0) {
                            volumeAccumUp = 0.0;
                        }
                        toolOverlay.setVisibility(VISIBLE);
                        overlayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.audio_vol));
                    }
                }
            }
            // Each handled scroll restarts the 1.5 s countdown, so the overlay fades 1.5 s after
            // the last movement.
            controlHandler.removeMessages(11);
            controlHandler.removeMessages(10);
            controlHandler.sendEmptyMessageDelayed(11, 1500L);
            controlHandler.sendEmptyMessageDelayed(10, 1500L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {}

    /**
     * Popup mode toggles the controls only once the tap is known not to start a double tap. Other
     * modes toggle in onSingleTapUp, so there the first tap of a double tap also toggles them.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (displayMode == "popup") {
            toggleControls();
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (displayMode != "popup") {
            toggleControls();
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (displayMode == "Default") {
            // detectorExisted is false only when the detector is created on this call; the overlay
            // is then left as it is on finger up.
            boolean detectorExisted = doubleTapDetector != null;
            if (!detectorExisted) {
                doubleTapDetector = new GestureDetector(this);
                doubleTapDetector.setOnDoubleTapListener(this);
            }
            doubleTapDetector.onTouchEvent(event);
            // Apply the seek previewed while dragging once the finger is lifted
            if (event.getAction() == MotionEvent.ACTION_UP && seekingNow) {
                Log.d("tag", "OnTouchListener --> onTouch ACTION_UP");
                seekingNow = false;
                if (detectorExisted) {
                    toolOverlay.setVisibility(INVISIBLE);
                }
                if (mediaPlayer != null) {
                    if (castManager == null || !castManager.isConnected()) {
                        // seekOffsetSec is in seconds; for example, position 60000 ms with an
                        // offset of 3.0 seeks to 63000.
                        mediaPlayer.seekTo((int) (videoView.getCurrentPosition() + seekOffsetSec * 1000.0));
                    } else {
                        try {
                            castManager.seek((int) (castManager.getCurrentMediaPosition() + seekOffsetSec * 1000.0));
                        } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException e) {
                            e.printStackTrace();
                        } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (scaleDetector == null) {
                scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            }
            scaleDetector.onTouchEvent(event);
        }
        if (displayMode == "popup") {
            if (doubleTapDetector == null) {
                doubleTapDetector = new GestureDetector(this);
                doubleTapDetector.setOnDoubleTapListener(this);
            }
            doubleTapDetector.onTouchEvent(event);
            if (scaleDetector == null) {
                scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            }
            scaleDetector.onTouchEvent(event);
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            // Drag the popup window
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    dragDeltaX = rawX - popupParams.x;
                    dragDeltaY = rawY - popupParams.y;
                    Log.d("Rowxy", dragDeltaX + "," + dragDeltaY);
                    break;
                // The window keeps the grab offset: a press at raw (300, 400) with the window at
                // (100, 200) stores (200, 200), and moving to (350, 420) puts the window at (150,
                // 220).
                case MotionEvent.ACTION_MOVE:
                    popupParams.x = rawX - dragDeltaX;
                    popupParams.y = rawY - dragDeltaY;
                    windowManager.updateViewLayout(popupView, popupParams);
                    break;
                default:
                    break;
            }
        }
        // Always returns true, so this view consumes every touch it receives.
        if (touchCallback != null) {
            touchCallback.onViewTouched(view, event);
        }
        return true;
    }

    /**
     * XORs the flags on this view, not on the surface, so each call flips hide-navigation,
     * fullscreen and sticky immersive at the API levels checked. Two calls restore the original
     * state.
     */
    public void toggleSystemBars() {
        int visibility = getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= 14) {
            visibility ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            visibility ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        setSystemUiVisibility(Build.VERSION.SDK_INT >= 18 ? visibility ^ View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : visibility);
    }

    /**
     * Ignored while controlsEnabled is false. Shown controls are hidden; otherwise the controls
     * show for 8 s.
     */
    public void toggleControls() {
        if (controlsEnabled) {
            if (isControlsShown()) {
                hideControls();
                return;
            }
            try {
                showControls(8000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns milliseconds: the live position while playing locally, otherwise the seek bar's
     * seconds times 1000 (progress 42 gives 42000). CastListener uses it as the start position on
     * the receiver.
     */
    public long getPlaybackPosition() {
        try {
            if (mediaPlayer != null && videoView.isPlaying()) {
                return videoView.getCurrentPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seekBar.getProgress() * 1000;
    }

    public boolean isConnected() {
        return true;
    }

    public void setFrameAdapter(FrameAdapter frameAdapter) {
        this.frameAdapter = frameAdapter;
    }

    public void setUrlCallback(UrlCallback urlCallback) {
        this.urlCallback = urlCallback;
    }

    /**
     * Delegates to setFullscreen; true hides the bars and false shows them.
     */
    public void setNavVisibility(boolean gone) {
        setFullscreen(gone);
    }

    /**
     * Chooses a flag value by API range and, from API 16, by the aa string and the device's menu
     * and back keys, then applies it to the surface. Below API 11 nothing happens, and any
     * exception is printed.
     */
    public void setNavVisibilitytrue(boolean gone) {
        int flags = !gone ? 1799 : 1794;
        try {
            if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 14) {
                if (!gone) {
                    videoView.setSystemUiVisibility(1);
                    return;
                }
                videoView.setSystemUiVisibility(0);
                return;
            }
            if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 16) {
                if (!gone) {
                    videoView.setSystemUiVisibility(3);
                    return;
                }
                videoView.setSystemUiVisibility(2);
                return;
            }
            if (Build.VERSION.SDK_INT < 16) {
                return;
            }
            if (!getResources().getString(R.string.aa).equals("1")) {
                videoView.setSystemUiVisibility(flags);
                return;
            }
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            int options = 0;
            if (!hasMenuKey && !hasBackKey) {
                if (gone) {
                    options = 1;
                }
            } else {
                options = 1025;
                if (!gone) {
                    options = 1280;
                }
            }
            videoView.setSystemUiVisibility(options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A true argument enters landscape fullscreen and false leaves it. The inverted first
     * assignment only picks the branch, and landscape ends equal to the argument. Leaving requests
     * portrait, restores originalParams and, when there is a navigation bar, removes the controls'
     * padding. displayCallback hears the final state.
     */
    public void setlandscape(boolean portrait) {
        landscape = !portrait;
        Activity activity = (Activity) context;
        if (landscape) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setNavVisibility(true);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (controlLayout != null && hasNavigationBar()) {
                controlLayout.setFitsSystemWindows(false);
                controlLayout.setPadding(0, 0, 0, 0);
                videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            setLayoutParams(originalParams);
            requestLayout();
            landscape = false;
            if (actionBar != null) {
                actionBar.setTitle("");
            }
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setNavVisibility(false);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            originalParams = getLayoutParams();
            setLayoutParams(params);
            requestLayout();
            landscape = true;
            if (actionBar != null) {
                actionBar.setTitle(currentTitle);
            }
        }
        if (displayCallback != null) {
            displayCallback.onFullscreenChanged(landscape, mediaPlayer, fullscreenRequested);
        }
    }

    /**
     * Like setlandscape, but leaving requests savedOrientation again, and entering saves the
     * current orientation and requests sensor landscape only for the two listed configuration
     * values. The fullscreen button icon follows when the button exists.
     */
    public void setlandscapenew(boolean portrait) {
        landscape = !portrait;
        Activity activity = (Activity) context;
        if (landscape) {
            activity.setRequestedOrientation(savedOrientation);
            if (fullscreenButton != null) {
                fullscreenButton.setBackgroundResource(R.drawable.selfulls);
            }
            setNavVisibility(true);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (controlLayout != null && hasNavigationBar()) {
                controlLayout.setFitsSystemWindows(false);
                controlLayout.setPadding(0, 0, 0, 0);
                videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            setLayoutParams(originalParams);
            requestLayout();
            landscape = false;
            if (actionBar != null) {
                actionBar.setTitle("");
            }
        } else {
            savedOrientation = activity.getResources().getConfiguration().orientation;
            if (savedOrientation == 1 || savedOrientation == 9) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            if (fullscreenButton != null) {
                fullscreenButton.setBackgroundResource(R.drawable.selfulloff);
            }
            setNavVisibility(true);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            originalParams = getLayoutParams();
            setLayoutParams(params);
            requestLayout();
            landscape = true;
            if (actionBar != null) {
                actionBar.setTitle(currentTitle);
            }
        }
        if (displayCallback != null) {
            displayCallback.onFullscreenChanged(landscape, mediaPlayer, fullscreenRequested);
        }
    }

    /**
     * Like setlandscapenew, but it flips the bars with toggleSystemBars instead of
     * setNavVisibility and fills the parent with RelativeLayout params. Because toggleSystemBars
     * flips state, calls must alternate true and false to keep the bars in step.
     */
    public void setlandscapenewr(boolean portrait) {
        landscape = !portrait;
        toggleSystemBars();
        Activity activity = (Activity) context;
        if (landscape) {
            activity.setRequestedOrientation(savedOrientation);
            if (fullscreenButton != null) {
                fullscreenButton.setBackgroundResource(R.drawable.selfulls);
            }
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (controlLayout != null && hasNavigationBar()) {
                controlLayout.setFitsSystemWindows(false);
                controlLayout.setPadding(0, 0, 0, 0);
                videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            setLayoutParams(originalParams);
            requestLayout();
            landscape = false;
            if (actionBar != null) {
                actionBar.setTitle("");
            }
        } else {
            savedOrientation = activity.getResources().getConfiguration().orientation;
            if (savedOrientation == 1 || savedOrientation == 9) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            if (fullscreenButton != null) {
                fullscreenButton.setBackgroundResource(R.drawable.selfulloff);
            }
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            originalParams = getLayoutParams();
            setLayoutParams(params);
            requestLayout();
            landscape = true;
            if (actionBar != null) {
                actionBar.setTitle(currentTitle);
            }
        }
        if (displayCallback != null) {
            displayCallback.onFullscreenChanged(landscape, mediaPlayer, fullscreenRequested);
        }
    }

    /**
     * Shows the play icon and pauses the surface without changing playing or notifying listeners.
     */
    public void showPausedState() {
        try {
            pauseButton.setImageResource(R.drawable.ic_play);
            getPlayer().pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For streams the cast URL is the current item's URL, so getCurrentVideo must be non-null; for
     * local sources it is videoId, which playLocal sets to the path. Both thumbnails are built
     * from videoId.
     */
    MediaInfo buildMediaInfo() {
        return createMediaInfo(currentTitle, "", "", sourceType == 2 ? getCurrentVideo().url : videoId,
                "http://i3.ytimg.com/vi/" + videoId + "/hqdefault.jpg", YoutubeUtils.getThumbnailUrl(videoId));
    }

    /**
     * Cast session events: it shows the cast button once a device is found, moves playback to the
     * receiver when the app connects, and mirrors local completion, buffering and ready handling
     * on remote status.
     */
    class CastListener extends com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl {
        @Override
        public void onConnected() {}

        @Override
        public void onConnectionSuspended(int errorCode) {}

        @Override
        public void onCastDeviceDetected(android.support.v7.media.MediaRouter.RouteInfo route) {
            try {
                castButton.setVisibility(VISIBLE);
            } catch (Exception e) {
            }
        }

        /**
         * Hands over only when a local player exists. The start position comes from
         * getPlaybackPosition in milliseconds, and the receiver autoplays only if playback was
         * running.
         */
        @Override
        public void onApplicationConnected(ApplicationMetadata metadata, String sessionId, boolean wasLaunched) {
            Log.d(logTag, "onApplicationLaunched() is reached");
            if (videoView.getMediaplayer() != null) {
                if (playing) {
                    try {
                        startCastPlayback((int) getPlaybackPosition(), true);
                    } catch (Exception e) {
                    }
                    return;
                }
                startCastPlayback((int) getPlaybackPosition(), false);
            }
        }

        @Override
        public void onDisconnected() {}

        /**
         * Back on the device, the current quality is marked again and the spinner shown; play is
         * false, so no stream is loaded here.
         */
        @Override
        public void onApplicationDisconnected(int errorCode) {
            controller.selectResolution(qualityHeight, false, true);
        }

        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {}

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            switch (castManager.getPlaybackStatus()) {
                case 1:
                    if (castManager.getIdleReason() == 1) {
                        // finished makes the next play tap restart from 0 through togglePlayPause.
                        // The rest matches PlaybackController.onCompletion, with advance decided
                        // before any wrap to entry 0.
                        finished = true;
                        boolean advance = playlistMode ? !playlistEnded && autoPlay : autoPlay && !repeatOne;
                        if (repeatOne) {
                            if (castManager != null && castManager.isConnected()) {
                                startCastPlayback(0, true);
                            }
                        } else if (playlistMode) {
                            if (playlistEnded) {
                                setPlaylistIndex(0);
                                playYouTubeId(playList.get(0).get("IdVedio"), requiredFormat, qualityHeight);
                                playlistEnded = false;
                            }
                        } else {
                            pauseButton.setImageResource(R.drawable.repeat_new);
                            showControlsAnimated();
                        }
                        if (advance) {
                            playNext();
                        }
                        if (eventListener != null) {
                            eventListener.onCompletion(videoId, mediaPlayer);
                        }
                    }
                    break;
                case 2:
                    pauseButton.setVisibility(VISIBLE);
                    // falls through
                case 3:
                    playerReady = true;
                    return;
                case 4:
                    pauseButton.setVisibility(VISIBLE);
                    playerReady = true;
                    if (eventListener != null) {
                        eventListener.onBufferingStart(videoId, mediaPlayer);
                        return;
                    }
                    break;
                default:
                    return;
            }
        }
    }

    /**
     * title is read by titlesOf for onItemsReady.
     */
    public class VideoItem {
        private String title;
    }

    /**
     * Pinch handling: it resizes the popup window in popup mode and otherwise forwards the
     * gesture, with its starting span, to eventListener.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        float startSpan;
        float focusX;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // In popup mode pinching resizes the popup window
            if (displayMode == "popup") {
                if (Build.VERSION.SDK_INT > 11) {
                    if (detector.getCurrentSpanX() > 90.0F) {
                        // Growth is the span change since the gesture began divided by 20, added
                        // on every event. From 200 px to 400 px adds 10 px per call, so three
                        // calls held at 400 add 30. Neither side may drop below R.dimen.pop.
                        popupParams.width = (int) (popupParams.width + (detector.getCurrentSpan() - startSpan) / 20.0F);
                        popupParams.width = Math.max(context.getResources().getDimensionPixelSize(R.dimen.pop),
                                popupParams.width);
                    }
                    Log.d("Rowxy", focusX + "," + detector.getFocusX() + "," + detector.getCurrentSpan() + ","
                            + detector.getCurrentSpanX() + "," + detector.getCurrentSpanY());
                    if (detector.getCurrentSpanY() > 90.0F) {
                        popupParams.height = (int) (popupParams.height
                                + (detector.getCurrentSpan() - startSpan) / 20.0F);
                        popupParams.height = Math.max(context.getResources().getDimensionPixelSize(R.dimen.pop),
                                popupParams.height);
                    }
                } else {
                    // At API 11 and below only the total span is available, and the height follows
                    // it without the 90 px check.
                    if (detector.getCurrentSpan() > 90.0F) {
                        popupParams.width = (int) (popupParams.width + (detector.getCurrentSpan() - startSpan) / 20.0F);
                        popupParams.width = Math.max(context.getResources().getDimensionPixelSize(R.dimen.pop),
                                popupParams.width);
                    }
                    popupParams.height = (int) (popupParams.height + (detector.getCurrentSpan() - startSpan) / 20.0F);
                    popupParams.height = Math.max(context.getResources().getDimensionPixelSize(R.dimen.pop),
                            popupParams.height);
                }
                windowManager.updateViewLayout(popupView, popupParams);
            } else if (eventListener != null) {
                eventListener.onScale(startSpan, detector);
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // startSpan stays fixed for the whole gesture, so onScale measures growth from the
            // first touch.
            startSpan = detector.getCurrentSpan();
            if (eventListener != null) {
                eventListener.onScaleBegin(detector);
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }

    /**
     * Video surface that records the size it is given, measures itself by scaleMode and applies
     * the same zoom as its parent.
     */
    public class VideoSurface extends ModernVideoPlayer {
        private int viewHeight = 0;
        private int viewWidth = 0;

        public VideoSurface(Context context) {
            super(context);
        }

        /**
         * Stores the size and requests layout. onMeasure overwrites both values from its specs on
         * the next pass, and onScroll reads viewWidth to split left from right.
         */
        public void setVideoSize(int width, int height) {
            viewHeight = height;
            viewWidth = width;
            requestLayout();
            invalidate();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            canvas.save(1);
            canvas.scale(zoomScale, zoomScale, pivotX, pivotY);
            super.dispatchDraw(canvas);
            canvas.restore();
        }

        /**
         * Mode 1 fills the offered size and mode 3 uses the player's own measuring. Other modes
         * keep the width and set the height to width / aspectRatio; for example, 1080 px at
         * 1.7777777777777777 gives 607. setFixedSize makes the surface buffer match.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            Log.i("@@@@", "onMeasure");
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
            if (scaleMode == 1) {
                setMeasuredDimension(viewWidth, viewHeight);
                getHolder().setFixedSize(viewWidth, viewHeight);
            } else if (scaleMode == 3) {
                measureOriginal(widthMeasureSpec, heightMeasureSpec);
            } else {
                int height = (int) (viewWidth * (1.0 / aspectRatio));
                setMeasuredDimension(viewWidth, height);
                getHolder().setFixedSize(viewWidth, height);
            }
            Log.i("@@@@", viewWidth + ", " + (int) (viewWidth / 1.7777777777777777));
        }
    }

    /**
     * Owns one control layout and one source's MediaPlayer callbacks. buildControls inflates and
     * wires the controls and installs the prepared listener, selectResolution switches streams
     * through a new controller, and updateProgress refreshes the UI each second. A new instance
     * replaces the outer controller field for every source.
     */
    public class PlaybackController implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
            MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, View.OnClickListener,
            android.widget.SeekBar.OnSeekBarChangeListener {
        /**
         * Duration in whole seconds taken at prepare; it becomes the max of both seek bars.
         */
        protected int durationSec;
        protected boolean prepared;
        Runnable seekLabelRunnable;
        private TextView hdToggleText;
        private RelativeLayout hdHolder;
        private TextView hd1080Text;
        private TextView hd720Text;
        private TextView hd480Text;
        private TextView hd360Text;
        private TextView hd240Text;
        private TextView titleText;
        /**
         * Duration in milliseconds, refreshed on every tick; onBufferingUpdate scales the buffered
         * percent against it and sees 0 before the first tick.
         */
        private int durationMs;
        /**
         * Height last marked or looked up. The quality button marks it again when the list opens.
         */
        private int selectedHeight;
        /**
         * Set once checkResolutions has run, so opening the quality list checks availability only
         * once per controller.
         */
        private boolean resolutionsChecked;
        /**
         * Receives the executor's once-a-second messages so updateProgress runs on the main
         * thread.
         */
        Handler progressHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                updateProgress();
            }
        };
        /**
         * Allows a failing tick to restart the ticker once per buildControls.
         */
        boolean rescheduled = false;
        /**
         * Seek-bar position in seconds from the last user change; seeks multiply it by 1000.
         */
        int seekTarget = 0;
        /**
         * Shows message.what as seconds; the delayed label in onProgressChanged is posted through
         * this handler.
         */
        private final Handler seekLabelHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                currentTimeText.setText(formatTime((long) message.what));
            }
        };
        boolean completed = true;
        private Context context;
        private Button searchButton;
        private ModernVideoPlayer player;
        private LayoutInflater inflater;

        /**
         * Also clears the outer seekLocked and fetches the audio manager that the volume gesture
         * uses.
         */
        public PlaybackController(Context context, ModernVideoPlayer player) {
            seekLocked = false;
            this.context = context;
            searchButton = new Button(context);
            searchButton.setText("Search");
            this.player = player;
            System.out.println("Adding a button");
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Returns the first item whose height matches and whose format equals format exactly, or
         * null. Every lookup also overwrites selectedHeight.
         */
        private MediaItem findItem(int height, String format) {
            selectedHeight = height;
            for (int i = 0; i < videoItems.size(); i++) {
                Log.d("res", videoItems.get(i).height + "," + videoItems.get(i).format);
                if (videoItems.get(i).height == height && videoItems.get(i).format.equals(format)) {
                    return videoItems.get(i);
                }
            }
            return null;
        }

        /**
         * Tints the drawable to a single colour with SRC_IN, keeping its shape, and sets it on
         * view.
         */
        private void tintImage(int color, int drawableId, ImageView view) {
            Drawable drawable = context.getResources().getDrawable(drawableId);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            view.setImageDrawable(drawable);
        }

        /**
         * Maps the height to a format: 144 and 240 to 3gp, 360, 480, 720 and 1080 to mp4, and any
         * other height to an empty string, so 2080 matches only items with an empty format.
         * Because each lookup sets selectedHeight, checkResolutions leaves it at 2080.
         */
        private MediaItem findItem(int height) {
            selectedHeight = height;
            String format = "";
            if (height != 144 && height != 240) {
                if (height == 360 || height == 480 || height == 720 || height == 1080) {
                    format = "mp4";
                }
            } else {
                format = "3gp";
            }
            for (int i = 0; i < videoItems.size(); i++) {
                Log.d("res", videoItems.get(i).height + "," + videoItems.get(i).format);
                if (videoItems.get(i).height == height && videoItems.get(i).format.equals(format)) {
                    return videoItems.get(i);
                }
            }
            return null;
        }

        /**
         * While casting it uses the local surface's isPlaying, falling back to the playing field
         * if that throws; when not casting it uses the playing field.
         */
        private boolean isPlayingNow() {
            if (castManager != null && castManager.isConnected()) {
                try {
                    return videoView.isPlaying();
                } catch (Exception e) {
                }
            }
            return playing;
        }

        // Called every second while playing to refresh the controls
        private void updateProgress() {
            // A tick does nothing once progressStopped is set, or when there is neither a local
            // player nor a true castManager.isConnected().
            if (!progressStopped && (mediaPlayer != null || castManager != null && castManager.isConnected())) {
                try {
                    // The refresh runs only while the local player is playing and not buffering,
                    // or whenever a cast session is connected.
                    if (mediaPlayer != null && isPlayingNow() && !buffering
                            || castManager != null && castManager.isConnected()) {
                        loadingSpinner.setVisibility(GONE);
                        pauseButton.setVisibility(VISIBLE);
                        pauseButton.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
                        if (castManager != null && castManager.isConnected()) {
                            pauseButton.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
                        }
                        if (!audioOnly && (castManager == null || !castManager.isConnected())) {
                            // The surface is revealed on the first running tick unless the source
                            // is audio only or being cast.
                            videoFrame.setBackgroundResource(R.color.trans);
                        }
                        if (secondarySeekBar != null) {
                            secondarySeekBar.setProgress(videoView.getCurrentPosition() / 1000);
                        }
                        if (totalTimeMini != null && currentTimeMini != null) {
                            totalTimeMini.setText(formatTime(videoView.getDuration() / 1000));
                            currentTimeMini.setText(formatTime(videoView.getCurrentPosition() / 1000));
                        }
                        // The time labels and the main seek bar update only while the controls are
                        // shown; the secondary bar and the mini labels always update.
                        if (isControlsShown()) {
                            loadingSpinner.setVisibility(GONE);
                            pauseButton.setVisibility(VISIBLE);
                            if (castManager != null && castManager.isConnected()) {
                                if (!buffering) {
                                    totalTimeText.setText(formatTime(castManager.getMediaDuration() / 1000L));
                                } else {
                                    totalTimeText.setText(formatTime(videoView.getDuration() / 1000));
                                }
                            }
                            if (castManager != null && castManager.isConnected()) {
                                if (!buffering) {
                                    currentTimeText.setText(formatTime(castManager.getCurrentMediaPosition() / 1000L));
                                } else {
                                    currentTimeText.setText(formatTime(videoView.getCurrentPosition() / 1000));
                                }
                            }
                            if (castManager != null && castManager.isConnected()) {
                                if (!buffering) {
                                    seekBar.setProgress((int) (castManager.getCurrentMediaPosition() / 1000L));
                                    seekBar.setMax((int) (castManager.getMediaDuration() / 1000L));
                                }
                            } else {
                                seekBar.setProgress(videoView.getCurrentPosition() / 1000);
                                seekBar.setMax(videoView.getDuration() / 1000);
                            }
                        }
                        // The URL notification fires on the first running tick after a play method
                        // set notifyLoader.
                        if (notifyLoader) {
                            if (urlCallback != null) {
                                urlCallback.onUrlReady(currentSource);
                            }
                            notifyLoader = false;
                        }
                        if (castManager != null && castManager.isConnected()) {
                            durationMs = (int) castManager.getMediaDuration();
                        } else {
                            try {
                                // If getDuration throws, the ticker stops and progressStopped
                                // keeps every later tick idle.
                                durationMs = videoView.getDuration();
                            } catch (Exception e) {
                                progressExecutor.shutdownNow();
                                progressStopped = true;
                                return;
                            }
                        }
                        // Until the position moves, keep showing the loading spinner
                        if (!firstFrameShown) {
                            // Runs once per source, because selectResolution clears
                            // firstFrameShown. The previous tick's lastPosition is compared with
                            // the current position, and an unchanged position keeps the spinner up
                            // and the pause button hidden.
                            firstFrameShown = true;
                            boolean stalled;
                            if (castManager != null && castManager.isConnected()) {
                                stalled = lastPosition == castManager.getCurrentMediaPosition();
                            } else {
                                stalled = lastPosition == videoView.getCurrentPosition();
                            }
                            if (!stalled) {
                                loadingSpinner.setVisibility(GONE);
                                pauseButton.setVisibility(VISIBLE);
                            } else {
                                loadingSpinner.setVisibility(VISIBLE);
                                pauseButton.setVisibility(INVISIBLE);
                            }
                        }
                        if (castManager != null && castManager.isConnected()) {
                            lastPosition = (int) castManager.getCurrentMediaPosition();
                        } else {
                            lastPosition = videoView.getCurrentPosition();
                        }
                        // Once previewReady is set, the cue text for the current position is shown
                        // under the video.
                        if (previewReady) {
                            previewText.setVisibility(VISIBLE);
                            previewText.setText(cueIndex.getTextAt(lastPosition));
                        }
                    }
                } catch (Exception e) {
                    // On any other failure the ticker is recreated once; rescheduled blocks a
                    // second restart until the controls are rebuilt.
                    e.printStackTrace();
                    progressExecutor.shutdownNow();
                    if (!rescheduled) {
                        progressExecutor = Executors.newScheduledThreadPool(1);
                        progressExecutor.scheduleWithFixedDelay(new Runnable() {
                            @Override
                            public void run() {
                                progressHandler.sendMessage(progressHandler.obtainMessage());
                            }
                        }, 1000L, 1000L, TimeUnit.MILLISECONDS);
                        rescheduled = true;
                    }
                }
            }
        }

        /**
         * Looks up the platform status_bar_height dimension by name and returns 0 when it is
         * absent.
         */
        public int getStatusBarHeight() {
            int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (identifier > 0) {
                return getResources().getDimensionPixelSize(identifier);
            }
            return 0;
        }

        // Returns the highest available resolution not above the requested one
        int clampResolution(int height) {
            // Availability is read from the visibility of the quality labels, as checkResolutions
            // leaves them. For example, 720 with its label gone and 480 shown returns 480. When no
            // lower label is shown, or the height is none of the six, the request comes back
            // unchanged.
            if (height == 1080) {
                if (hd1080Text.getVisibility() != GONE) {
                    return height;
                }
                if (hd720Text.getVisibility() != GONE) {
                    return 720;
                }
                if (hd480Text.getVisibility() != GONE) {
                    return 480;
                }
                if (hd360Text.getVisibility() != GONE) {
                    return 360;
                }
                if (hd240Text.getVisibility() != GONE) {
                    return 240;
                }
                if (hd144Text.getVisibility() != GONE) {
                    return 144;
                }
            } else if (height == 720) {
                if (hd720Text.getVisibility() != GONE) {
                    return 720;
                }
                if (hd480Text.getVisibility() != GONE) {
                    return 480;
                }
                if (hd360Text.getVisibility() != GONE) {
                    return 360;
                }
                if (hd240Text.getVisibility() != GONE) {
                    return 240;
                }
                if (hd144Text.getVisibility() != GONE) {
                    return 144;
                }
            } else if (height == 480) {
                if (hd480Text.getVisibility() != GONE) {
                    return 480;
                }
                if (hd360Text.getVisibility() != GONE) {
                    return 360;
                }
                if (hd240Text.getVisibility() != GONE) {
                    return 240;
                }
                if (hd144Text.getVisibility() != GONE) {
                    return 144;
                }
            } else if (height == 360) {
                if (hd360Text.getVisibility() != GONE) {
                    return 360;
                }
                if (hd240Text.getVisibility() != GONE) {
                    return 240;
                }
                if (hd144Text.getVisibility() != GONE) {
                    return 144;
                }
            } else if (height == 240) {
                if (hd240Text.getVisibility() != GONE) {
                    return 240;
                }
                if (hd144Text.getVisibility() != GONE) {
                    return 144;
                }
            } else if (height == 144 && hd144Text.getVisibility() != GONE) {
                return 144;
            }
            return height;
        }

        /**
         * Marks height in the quality list and, with play set, switches to that stream. showLabel
         * shows the spinner, blacks the frame and resets buffering and firstFrameShown so the next
         * tick checks again for a stall. The toggle label changes only when play is false and
         * showLabel true, except at 144. Returns an empty string.
         */
        public String selectResolution(int height, boolean play, boolean showLabel) {
            selectedHeight = height;
            if (showLabel) {
                loadingSpinner.setVisibility(VISIBLE);
                videoFrame.setBackgroundResource(R.color.black);
                buffering = false;
                firstFrameShown = false;
            }
            if (height == 144) {
                hd144Text.setBackgroundResource(R.drawable.abc_list_pressed_holo_light);
                selectedQualityView = hd144Text;
                hdToggleText.setText("144p");
            } else if (height == 240) {
                hd240Text.setBackgroundResource(R.drawable.abc_list_pressed_holo_light);
                selectedQualityView = hd240Text;
                if (!play && showLabel) {
                    hdToggleText.setText("240p");
                }
            } else if (height == 360) {
                hd360Text.setBackgroundResource(R.drawable.abc_list_pressed_holo_light);
                selectedQualityView = hd360Text;
                if (!play && showLabel) {
                    hdToggleText.setText("360p");
                }
            } else if (height == 480) {
                hd480Text.setBackgroundResource(R.drawable.abc_list_pressed_holo_light);
                selectedQualityView = hd480Text;
                if (!play && showLabel) {
                    hdToggleText.setText("480p");
                }
            } else if (height == 720) {
                hd720Text.setBackgroundResource(R.drawable.abc_list_pressed_holo_light);
                selectedQualityView = hd720Text;
                if (!play && showLabel) {
                    hdToggleText.setText("720p HD");
                }
            } else if (height == 1080) {
                hd1080Text.setBackgroundResource(R.drawable.abc_list_pressed_holo_light);
                selectedQualityView = hd1080Text;
                if (!play && showLabel) {
                    hdToggleText.setText("1080p HD");
                }
            } else if (height == 2080) {
                hd2080Text.setBackgroundResource(R.drawable.abc_list_pressed_holo_light);
                selectedQualityView = hd2080Text;
                if (!play && showLabel) {
                    hdToggleText.setText("2080p HD");
                }
            }
            // With no matching item, only the marking above happens.
            if (play) {
                MediaItem item = findItem(height);
                // These values select the audio-only streams
                if (height == 1440 || height == 3600 || height == 2400) {
                    item = findItem(height / 10, "MP3");
                }
                // A switch keeps the position: resumePosition takes the current milliseconds and
                // seekOnPrepare is set. The player is then released and the new URL started, or
                // the item is sent to the receiver from 0.
                if (item != null) {
                    try {
                        if (mediaPlayer != null) {
                            resumePosition = videoView.getCurrentPosition();
                            seekOnPrepare = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    currentVideo = item;
                    videoView.settype(VideoType.STREAM);
                    releasePlayer();
                    if (castManager != null && castManager.isConnected()) {
                        pauseButton.setVisibility(VISIBLE);
                        startCastPlayback(0, true);
                    } else {
                        videoView.setVideoURI(Uri.parse(item.url));
                        videoView.requestFocus();
                        videoView.start();
                    }
                    // A new controller rebuilds the controls and replaces this one's views; its
                    // selectResolution call below has play false and only marks the choice.
                    controller = new PlaybackController(context, videoView);
                    Log.i("@@@@", item.format + " : " + item.url);
                    qualityHeight = height;
                    try {
                        controller.buildControls(videoFrame, item.title);
                    } catch (Exception e) {
                    }
                    if (eventListener != null) {
                        eventListener.onQualityChanged(item.url, height);
                    }
                    hideControls();
                    try {
                        controller.selectResolution(height, false, true);
                    } catch (Exception e) {
                    }
                    // The ticker is restarted here and again by the prepared listener, which shuts
                    // this one down first.
                    if (progressExecutor != null) {
                        progressExecutor.shutdownNow();
                    }
                    progressExecutor = Executors.newScheduledThreadPool(1);
                    progressExecutor.scheduleWithFixedDelay(new Runnable() {
                        @Override
                        public void run() {
                            progressHandler.sendMessage(progressHandler.obtainMessage());
                        }
                    }, 1000L, 1000L, TimeUnit.MILLISECONDS);
                }
            }
            return "";
        }

        /**
         * Replaces everything in view, which is videoFrame, with a freshly inflated control layout
         * for the current displayMode and wires it up. It enables the controls, clears
         * playerReady, stops any ticker and adds the layout, which callers then hide. Outside
         * popup mode it also replaces the tool overlay child of this view.
         */
        public void buildControls(View view, String title) {
            if (cueIndex != null) {
                cueIndex.reset();
            }
            previewText.setVisibility(GONE);
            rescheduled = false;
            ViewGroup group = (ViewGroup) view;
            group.removeAllViews();
            controlsEnabled = true;
            playerReady = false;
            popupCloseButton.setVisibility(GONE);
            if (progressExecutor != null && !progressExecutor.isShutdown()) {
                progressExecutor.shutdownNow();
            }
            controlsInflated = true;
            int layout;
            // Popup mode uses the popup layout. Otherwise alternateLayout picks the new or
            // live-newest layout, and without it the default live layout is used.
            if (displayMode != "popup") {
                if (!alternateLayout) {
                    layout = R.layout.player_hd_live;
                } else if (liveStream) {
                    layout = R.layout.player_hd_live_newest;
                } else {
                    layout = R.layout.player_hd_live_new;
                }
            } else {
                layout = R.layout.player_hd_live_popup;
            }
            controlLayout = inflater.inflate(layout, null);
            controlsView = controlLayout.findViewById(R.id.controler);
            bottomBar = controlLayout.findViewById(R.id.hb);
            bottomBar.setVisibility(GONE);
            // For live streams the bottom bar stays visible, and its quality button asks the host
            // to open the video as live.
            if (liveStream) {
                bottomBar.setVisibility(VISIBLE);
                qualityButton = controlLayout.findViewById(R.id.quality);
                qualityButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null) {
                            actionListener.onOpenInApp(videoId, "live");
                        }
                    }
                });
            }
            popupHdView = controlLayout.findViewById(R.id.popuphd);
            controlsHolder = (ViewGroup) controlLayout.findViewById(R.id.holdertitle);
            bottomBar.setOnClickListener(this);
            controlsView.setOnClickListener(this);
            currentTimeText = (TextView) controlLayout.findViewById(R.id.timer);
            totalTimeText = (TextView) controlLayout.findViewById(R.id.time);
            totalTimeText.setTypeface(typeface);
            currentTimeText.setTypeface(typeface);
            // For resolved streams, the total time first shows the item's duration text until
            // prepare or a tick supplies a real one.
            if (sourceType == 2 && currentVideo != null) {
                totalTimeText.setText(currentVideo.duration);
            }
            titleText = (TextView) controlLayout.findViewById(R.id.title);
            titleText.setText(title);
            currentTitle = title;
            titleText.setTypeface(typeface);
            pauseButton = (ImageButton) controlLayout.findViewById(R.id.pause);
            nextButton = (ImageButton) controlLayout.findViewById(R.id.next);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View button) {
                    playNext();
                    if (Build.VERSION.SDK_INT >= 12) {
                        button.animate().alpha(0.0F).scaleX(1.5F).scaleY(1.5F).setDuration(230L)
                                .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationCancel(Animator animator) {}

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                button.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(230L)
                                        .setListener(null);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {}

                            @Override
                            public void onAnimationStart(Animator animator) {}
                        });
                    }
                }
            });
            prevButton = (ImageButton) controlLayout.findViewById(R.id.prev);
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View button) {
                    playPrevious();
                    if (Build.VERSION.SDK_INT >= 12) {
                        button.animate().alpha(0.0F).scaleX(1.5F).scaleY(1.5F).setDuration(230L)
                                .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationCancel(Animator animator) {}

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                button.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(230L)
                                        .setListener(null);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {}

                            @Override
                            public void onAnimationStart(Animator animator) {}
                        });
                    }
                }
            });
            closeButton = (ImageButton) controlLayout.findViewById(R.id.close);
            fullscreenButton = (ImageButton) controlLayout.findViewById(R.id.fullscreen);
            castButton = (CastButton) controlLayout.findViewById(R.id.audio_empty_message);
            // The cast button exists only in layouts that contain it, and it is wired only once a
            // cast manager is set.
            if (castButton != null && castManager != null) {
                castManager.addMediaRouterButton(castButton);
                castButton.setCastClient(castManager);
            }
            playlistButton = (ImageButton) controlLayout.findViewById(R.id.playlist);
            if (playlistButton != null) {
                // Also hides the fullscreen button, because the playlist button takes its place.
                if (playlistVisible) {
                    playlistButton.setVisibility(VISIBLE);
                    fullscreenButton.setVisibility(INVISIBLE);
                }
                playlistButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (eventListener != null) {
                            eventListener.onPlaylistClicked(playList);
                        }
                    }
                });
            }
            fullscreenButton.setOnClickListener(this);
            volumeButton = (ImageButton) controlLayout.findViewById(R.id.volummute);
            if (!volumeButtonEnabled) {
                volumeButton.setVisibility(GONE);
            } else {
                volumeButton.setImageResource(muted ? R.drawable.repeatw : R.drawable.repeat);
            }
            // The popup branch below replaces this listener. In other modes it flips muted with
            // the repeat icons and, once a player exists, copies muted into repeatOne; the line
            // after it resets repeatOne to false on each rebuild.
            volumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    muted = !muted;
                    volumeButton.setImageResource(muted ? R.drawable.repeatw : R.drawable.repeat);
                    if (mediaPlayer != null) {
                        repeatOne = muted;
                    }
                    if (displayCallback != null) {
                        displayCallback.onMutedChanged(muted);
                    }
                }
            });
            if (displayMode != "popup") {
                moreButton = (ImageButton) controlLayout.findViewById(R.id.more);
                repeatOne = false;
                // The previous overlay is removed before a new one is inflated, so only one
                // overlay is ever a child of this view.
                removeView(toolOverlay);
                toolOverlay = (RelativeLayout) inflater.inflate(R.layout.holdertool, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (int) context.getResources().getDimension(R.dimen.reltool),
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(CENTER_IN_PARENT, 1);
                toolOverlay.setLayoutParams(params);
                addView(toolOverlay);
                overlayIcon = (ImageView) toolOverlay.findViewById(R.id.imageView1);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null) {
                            actionListener.onMoreClicked(view, getVideoItems(), getCurrentVideo());
                        }
                    }
                });
                lockButton = (ImageButton) controlLayout.findViewById(R.id.lock);
                ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams) lockButton.getLayoutParams();
                // The lock button's top margin equals the status bar height plus the action bar
                // height, so it sits below both bars.
                layoutParams.setMargins(0, getStatusBarHeight()
                        + getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material), 0, 0);
                lockButton.setLayoutParams(layoutParams);
                rotationButton = (ImageButton) controlLayout.findViewById(R.id.rotation);
                if (!rotationEnabled) {
                    rotationButton.setVisibility(GONE);
                } else {
                    rotationButton.setImageResource(rotationLocked ? R.drawable.ic_rot_gray : R.drawable.ic_rot_norm);
                }
                if (!lockVisible) {
                    lockButton.setVisibility(GONE);
                } else {
                    lockButton.setImageResource(screenLocked ? R.drawable.ic_locked : R.drawable.ic_unlocked);
                }
                rotationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rotationLocked = !rotationLocked;
                        rotationButton.setImageResource(rotationLocked ? R.drawable.ic_rot_gray
                                : R.drawable.ic_rot_norm);
                        if (displayCallback != null) {
                            displayCallback.onRotationLockChanged(rotationLocked);
                        }
                    }
                });
                lockButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        screenLocked = !screenLocked;
                        lockButton.setImageResource(screenLocked ? R.drawable.ic_locked : R.drawable.ic_unlocked);
                        if (displayCallback != null) {
                            displayCallback.onLockChanged(screenLocked);
                        }
                    }
                });
                brightnessText = (TextView) controlLayout.findViewById(R.id.brt);
                overlayText = (TextView) toolOverlay.findViewById(R.id.volume);
                brightnessText.setVisibility(GONE);
                // setPlaylistButtonVisible(true) clears fullscreenEnabled, removing the fullscreen
                // button.
                if (!fullscreenEnabled) {
                    fullscreenButton.setVisibility(GONE);
                }
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null) {
                            actionListener.onCloseClicked(getVideoItems(), getCurrentVideo());
                        }
                    }
                });
            } else {
                // Popup controls do not rotate; the fullscreen button only notifies the host
                // there.
                toggleFullscreenEnabled = false;
                if (!volumeButtonEnabled) {
                    volumeButton.setVisibility(GONE);
                } else {
                    volumeButton.setImageResource(muted ? R.drawable.audio_vol_mute : R.drawable.audio_vol);
                }
                volumeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        muted = !muted;
                        volumeButton.setImageResource(muted ? R.drawable.audio_vol_mute : R.drawable.audio_vol);
                        if (mediaPlayer != null) {
                            // Muting sets both channels to 0 and unmuting sets them to 1 on the
                            // player that exists now.
                            float volume = muted ? 0.0F : 1.0F;
                            mediaPlayer.setVolume(volume, volume);
                        }
                        if (displayCallback != null) {
                            displayCallback.onMutedChanged(muted);
                        }
                    }
                });
                moreButton = (ImageButton) controlLayout.findViewById(R.id.more);
                if (hideMore) {
                    moreButton.setVisibility(GONE);
                }
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The more menu acts only once playback has been seen running.
                        if (firstFrameShown && actionListener != null) {
                            actionListener.onPopupMoreClicked(mediaPlayer, getVideoItems(), getCurrentVideo(), currentSource,
                                    videoTitle, streamLabel, "");
                        }
                    }
                });
                bottomBar.setVisibility(VISIBLE);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null) {
                            actionListener.onPopupCloseClicked();
                        }
                    }
                });
            }
            // Errors raised before prepare already reach this controller's onError.
            videoView.setOnErrorListener(this);
            hdToggleText = (TextView) controlLayout.findViewById(R.id.hd_bt);
            hdHolder = (RelativeLayout) controlLayout.findViewById(R.id.hd_bt_holder);
            hd1080Text = (TextView) controlLayout.findViewById(R.id.hd_1080);
            hd2080Text = (TextView) controlLayout.findViewById(R.id.hd_2080);
            hd720Text = (TextView) controlLayout.findViewById(R.id.hd_720);
            hd480Text = (TextView) controlLayout.findViewById(R.id.hd_480);
            hd360Text = (TextView) controlLayout.findViewById(R.id.hd_360);
            hd240Text = (TextView) controlLayout.findViewById(R.id.hd_240);
            hd144Text = (TextView) controlLayout.findViewById(R.id.hd_144);
            hd1080Text.setTypeface(typeface);
            hd720Text.setTypeface(typeface);
            hd480Text.setTypeface(typeface);
            hd240Text.setTypeface(typeface);
            hd360Text.setTypeface(typeface);
            hd144Text.setTypeface(typeface);
            popupHdView.setVisibility(GONE);
            pauseButton.setOnClickListener(this);
            // Navigation state kept in prevVisible and nextVisible is applied again to the new
            // buttons.
            if (prevVisible && navButtonsEnabled) {
                prevButton.setVisibility(VISIBLE);
            }
            if (nextVisible && navButtonsEnabled) {
                nextButton.setVisibility(VISIBLE);
            }
            hdToggleText.setOnClickListener(this);
            if (hdHolder != null) {
                hdHolder.setOnClickListener(this);
            }
            hd1080Text.setOnClickListener(this);
            hd2080Text.setOnClickListener(this);
            hd720Text.setOnClickListener(this);
            hd480Text.setOnClickListener(this);
            hd360Text.setOnClickListener(this);
            hd240Text.setOnClickListener(this);
            hd144Text.setOnClickListener(this);
            captureButton = (ImageButton) controlLayout.findViewById(R.id.capture);
            if (captureButton != null) {
                captureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            // The seek bar lives inside controlsView and takes the thumb and accent colours
            // current at build time.
            seekBar = (android.widget.SeekBar) controlsView.findViewById(R.id.mediacontroller_progress);
            Drawable thumb = context.getResources().getDrawable(R.drawable.selthumb);
            thumb.setColorFilter(thumbColor, PorterDuff.Mode.SRC_IN);
            seekBar.setThumb(thumb);
            tintSeekBar(seekBar, accentColor);
            seekBar.setOnSeekBarChangeListener(this);
            if (secondarySeekBar != null) {
                secondarySeekBar.setOnSeekBarChangeListener(this);
            }
            // Only one of the listeners on player acts on prepare; this anonymous one replaces the
            // controller's own empty onPrepared.
            if (player != null) {
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer preparedPlayer) {
                        prepared = true;
                        playerReady = true;
                        // This is the first point where mediaPlayer is set for the new source.
                        // Until here, togglePlayPause and the seek handlers ignore input unless
                        // castManager.isConnected() is true.
                        mediaPlayer = preparedPlayer;
                        mediaPlayer.setScreenOnWhilePlaying(true);
                        mediaPlayer.setOnBufferingUpdateListener(PlaybackController.this);
                        mediaPlayer.setOnCompletionListener(PlaybackController.this);
                        mediaPlayer.setOnErrorListener(PlaybackController.this);
                        mediaPlayer.setOnSeekCompleteListener(PlaybackController.this);
                        mediaPlayer.setOnPreparedListener(PlaybackController.this);
                        mediaPlayer.setOnInfoListener(PlaybackController.this);
                        mediaPlayer.setOnVideoSizeChangedListener(PlaybackController.this);
                        // The duration in seconds becomes the max of both seek bars; for example,
                        // 185400 ms gives 185.
                        durationSec = videoView.getDuration() / 1000;
                        videoFrame.setBackgroundResource(R.color.trans);
                        seekBar.setMax(durationSec);
                        if (secondarySeekBar != null) {
                            secondarySeekBar.setMax(durationSec);
                        }
                        if (eventListener != null) {
                            eventListener.onPrepared(videoId, preparedPlayer);
                        }
                        seekBar.setProgress(0);
                        pauseButton.setImageResource(R.drawable.ic_pause);
                        // In popup mode the downloads button asks the host to open the source in
                        // the app: as live for local playback, and by source type otherwise.
                        if (displayMode == "popup") {
                            downloadButton = (ImageButton) controlLayout.findViewById(R.id.downloads);
                            if (localPlayback) {
                                tintImage(Color.WHITE, R.drawable.ddc, downloadButton);
                                downloadButton.setVisibility(VISIBLE);
                                downloadButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (actionListener != null) {
                                            actionListener.onOpenInApp(videoId, "live");
                                        }
                                    }
                                });
                            } else {
                                tintImage(Color.WHITE, R.drawable.outreturn, downloadButton);
                                downloadButton.setVisibility(VISIBLE);
                                downloadButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (actionListener != null) {
                                            actionListener.onOpenInApp(videoId, sourceType == 2 ? "youtube" : "internal");
                                        }
                                    }
                                });
                            }
                        }
                        if (seekOnPrepare) {
                            mediaPlayer.seekTo(resumePosition);
                            if (eventListener != null) {
                                eventListener.onResolutionsLoaded(videoItems, controller);
                            }
                            if (eventListener != null) {
                                // playUrlAt and playMediaAt play currentSource and set no current video.
                                eventListener.onQualityChanged(getCurrentVideo() != null ? getCurrentVideo().url : currentSource, qualityHeight);
                            }
                            seekOnPrepare = false;
                        }
                        // A restore shows the controls paused at restorePosition. Otherwise
                        // playback starts, locally or on the receiver from 0, and the spinner
                        // hides.
                        if (!restoring) {
                            if (castManager != null && castManager.isConnected()) {
                                startCastPlayback(0, true);
                            } else {
                                mediaPlayer.start();
                            }
                            if (eventListener != null) {
                                eventListener.onStarted(videoId, preparedPlayer);
                            }
                            loadingSpinner.setVisibility(GONE);
                        } else {
                            showControlsAnimated();
                            controlsEnabled = true;
                            pauseButton.setImageResource(R.drawable.ic_play);
                            currentTimeText.setText(formatTime(restorePosition / 1000));
                            if (totalTimeMini != null && currentTimeMini != null) {
                                currentTimeMini.setText(formatTime(restorePosition / 1000));
                            }
                            seekBar.setProgress(restorePosition / 1000);
                            if (secondarySeekBar != null) {
                                secondarySeekBar.setProgress(restorePosition / 1000);
                            }
                            if (castManager != null && castManager.isConnected()) {
                                startCastPlayback(restorePosition, false);
                            } else {
                                mediaPlayer.seekTo(restorePosition);
                            }
                            restoring = false;
                        }
                        // Each prepared stream starts its own one-second ticker, beginning one
                        // second after prepare. The one selectResolution started for this stream
                        // is shut down first, so a single ticker runs.
                        if (progressExecutor != null) {
                            progressExecutor.shutdownNow();
                        }
                        progressExecutor = Executors.newScheduledThreadPool(1);
                        progressExecutor.scheduleWithFixedDelay(new Runnable() {
                            @Override
                            public void run() {
                                progressHandler.sendMessage(progressHandler.obtainMessage());
                            }
                        }, 1000L, 1000L, TimeUnit.MILLISECONDS);
                    }
                });
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            group.addView(controlLayout, params);
        }

        /**
         * The progress drawable must be a LayerDrawable with progress, secondary and background
         * layers; each is tinted with SRC_IN, keeping its shape.
         */
        public void tintSeekBar(android.widget.SeekBar bar, int color) {
            LayerDrawable layers = (LayerDrawable) bar.getProgressDrawable();
            Drawable progress = layers.findDrawableByLayerId(android.R.id.progress);
            Drawable secondary = layers.findDrawableByLayerId(android.R.id.secondaryProgress);
            Drawable background = layers.findDrawableByLayerId(android.R.id.background);
            progress.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            background.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
            secondary.setColorFilter(secondaryProgressColor, PorterDuff.Mode.SRC_IN);
        }

        // Hides the quality options that have no matching stream
        public void checkResolutions() {
            // Labels are only hidden here and never shown again; each controller starts from a
            // freshly inflated layout. If videoItems is null the exception is swallowed and the
            // remaining labels stay visible.
            try {
                if (findItem(144) == null) {
                    hd144Text.setVisibility(GONE);
                }
                if (findItem(240) == null) {
                    hd240Text.setVisibility(GONE);
                }
                if (findItem(360) == null) {
                    hd360Text.setVisibility(GONE);
                }
                if (findItem(480) == null) {
                    hd480Text.setVisibility(GONE);
                }
                if (findItem(720) == null) {
                    hd720Text.setVisibility(GONE);
                }
                if (findItem(1080) == null) {
                    hd1080Text.setVisibility(GONE);
                }
                if (findItem(2080) == null) {
                    hd2080Text.setVisibility(GONE);
                }
            } catch (Exception e) {
            }
            if (eventListener != null) {
                eventListener.onResolutionsLoaded(videoItems, this);
            }
            resolutionsChecked = true;
        }

        /**
         * Converts the buffered percent to seconds of durationMs, dividing by 1000 first; for
         * example, 200500 ms at 50 % gives 200 * 0.5 = 100.
         */
        @Override
        public void onBufferingUpdate(MediaPlayer player, int percent) {
            double fraction = (float) percent / 100.0;
            seekBar.setSecondaryProgress((int) (durationMs / 1000 * fraction));
            Log.i("progress", "" + (int) (fraction * (durationMs / 1000)));
        }

        /**
         * Routes the play button, the fullscreen button, the quality toggle and the seven quality
         * labels; other views are ignored.
         */
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.pause) {
                togglePlayPause();
                return;
            }
            if (id == R.id.fullscreen) {
                // Recorded before either path, so every later onFullscreenChanged reports it.
                fullscreenRequested = true;
                if (toggleFullscreenEnabled) {
                    toggleOrientation();
                    return;
                }
                // Without rotation, the host is told the state before the change, and landscape is
                // flipped afterwards.
                if (displayCallback != null) {
                    fullscreenButton.setBackgroundResource(R.drawable.selfulls);
                    displayCallback.onFullscreenChanged(landscape, mediaPlayer, fullscreenRequested);
                    landscape = !landscape;
                }
                return;
            }
            if (id == R.id.hd_bt || id == R.id.hd_bt_holder) {
                // The quality list opens only for resolved streams; availability is checked on
                // first open, then the current height is marked without a spinner.
                if (popupHdView.getVisibility() == GONE) {
                    if (!qualitySelectable) {
                        return;
                    }
                    if (sourceType == 2 && !resolutionsChecked) {
                        checkResolutions();
                    }
                    popupHdView.setVisibility(VISIBLE);
                    selectResolution(selectedHeight, false, false);
                    return;
                }
                popupHdView.setVisibility(GONE);
                return;
            }
            int height;
            if (id == R.id.hd_1080) {
                height = 1080;
            } else if (id == R.id.hd_2080) {
                height = 2080;
            } else if (id == R.id.hd_720) {
                height = 720;
            } else if (id == R.id.hd_480) {
                height = 480;
            } else if (id == R.id.hd_360) {
                height = 360;
            } else if (id == R.id.hd_240) {
                height = 240;
            } else {
                if (id != R.id.hd_144) {
                    return;
                }
                height = 144;
            }
            // The height passes through the shared switching path, and the tapped label is then
            // highlighted.
            selectResolution(height, true, true);
            view.setBackgroundResource(R.drawable.abc_list_pressed_holo_light);
            selectedQualityView = (TextView) view;
        }

        @Override
        public void onCompletion(MediaPlayer player) {
            completed = true;
            finished = true;
            // In playlist mode, autoPlay advances only while the end has not been reached; the wrap
            // to item 0 below clears the end, so this is decided before it. Otherwise autoPlay
            // advances unless repeatOne restarts the item.
            boolean advance = playlistMode ? !playlistEnded && autoPlay : autoPlay && !repeatOne;
            if (repeatOne) {
                if (castManager != null && castManager.isConnected()) {
                    startCastPlayback(0, true);
                } else {
                    player.start();
                }
            } else if (playlistMode) {
                if (playlistEnded) {
                    setPlaylistIndex(0);
                    playYouTubeId(playList.get(0).get("IdVedio"), requiredFormat, qualityHeight);
                    playlistEnded = false;
                }
            } else {
                // Without repeat or playlist mode, the button turns into a replay icon and the
                // controls stay shown; the next tap goes through togglePlayPause.
                pauseButton.setImageResource(R.drawable.repeat_new);
                showControlsAnimated();
            }
            if (advance) {
                playNext();
            }
            if (eventListener != null) {
                eventListener.onCompletion(videoId, player);
            }
        }

        /**
         * For non-local sources, the two listed error codes stop and reset the player and record
         * lastError; local sources are reset and restarted once. Returning true tells MediaPlayer
         * the error was handled, so onCompletion does not follow.
         */
        @Override
        public boolean onError(MediaPlayer player, int what, int extra) {
            System.out.print(what);
            System.out.print(extra);
            if ((what == 261 || what == -38) && sourceType != 1) {
                player.stop();
                player.reset();
            }
            if ((what == 261 || what == -38) && sourceType != 1) {
                lastError = 261;
                if (!isConnected()) {
                    errorState = 2;
                    mediaPlayer.pause();
                    errorViewAdded = true;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    try {
                        addView(refreshView, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    refreshView.setVisibility(VISIBLE);
                }
                player.stop();
                player.reset();
            }
            // Local sources are restarted after an error
            if (sourceType == 1) {
                try {
                    player.stop();
                    player.reset();
                } catch (Exception e) {
                }
                // mediaPlayer is cleared before playUrl, so nothing touches the player that was
                // just reset. The restart is skipped while castManager.isConnected() is true, and
                // playLocal allows one, so a file that keeps failing is not restarted forever.
                mediaPlayer = null;
                controlsShown = false;
                if ((castManager == null || !castManager.isConnected()) && retryCount++ == 0) {
                    playUrl(currentSource, videoTitle);
                }
            }
            return true;
        }

        /**
         * Buffering start, or the other listed code, shows the spinner and hides pause; buffering
         * end reverses that. Both are reported to eventListener, and true is returned either way.
         */
        @Override
        public boolean onInfo(MediaPlayer player, int what, int extra) {
            if (!isConnected()) {
                errorState = 2;
                errorViewAdded = true;
            }
            if (what == 261 || what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                loadingSpinner.setVisibility(VISIBLE);
                pauseButton.setVisibility(INVISIBLE);
                buffering = true;
                if (eventListener != null) {
                    eventListener.onBufferingStart(videoId, mediaPlayer);
                }
                return true;
            }
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                loadingSpinner.setVisibility(GONE);
                pauseButton.setVisibility(VISIBLE);
                buffering = false;
                if (eventListener != null) {
                    eventListener.onBufferingEnd(videoId, mediaPlayer);
                }
            }
            return true;
        }

        @Override
        public void onPrepared(MediaPlayer player) {}

        /**
         * Only user changes count, and only with a player or a cast session. In portrait Default
         * mode the time label waits 200 ms after the last change; fullscreen, popup and alternate
         * layouts update it at once. Direct sources seek on every change, while others wait for
         * onStopTrackingTouch.
         */
        @Override
        public void onProgressChanged(android.widget.SeekBar bar, final int progress, boolean fromUser) {
            if (fromUser && !seekLocked && (mediaPlayer != null || castManager != null && castManager.isConnected())) {
                try {
                    if (displayMode != "popup" && !landscape && !alternateLayout) {
                        if (seekLabelRunnable != null) {
                            seekLabelHandler.removeCallbacks(seekLabelRunnable);
                        }
                        seekLabelRunnable = new Runnable() {
                            @Override
                            public void run() {
                                currentTimeText.setText(formatTime((long) progress));
                            }
                        };
                        seekLabelHandler.postDelayed(seekLabelRunnable, 200L);
                    } else {
                        currentTimeText.setText(formatTime((long) progress));
                    }
                    seekTarget = progress;
                    if (directPlayback) {
                        mediaPlayer.seekTo(seekTarget * 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer player) {}

        /**
         * Refreshes the bar's max from the current duration, pauses non-direct sources for the
         * drag and sets seekingUser so the auto-hide waits. buffering is set even when the drag is
         * ignored, and onStopTrackingTouch clears it.
         */
        @Override
        public void onStartTrackingTouch(android.widget.SeekBar bar) {
            if (!seekLocked && (mediaPlayer != null || castManager != null && castManager.isConnected())) {
                if (castManager != null && castManager.isConnected()) {
                    try {
                        bar.setMax((int) (castManager.getMediaDuration() / 1000L));
                    } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException e) {
                        e.printStackTrace();
                    } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException e) {
                        e.printStackTrace();
                    }
                } else {
                    bar.setMax(videoView.getDuration() / 1000);
                }
                try {
                    loadingSpinner.setVisibility(GONE);
                    if (!directPlayback) {
                        mediaPlayer.pause();
                    }
                    titleText.setFocusable(false);
                } catch (Exception e) {
                }
                seekingUser = true;
            }
            buffering = true;
        }

        /**
         * Seeks to seekTarget seconds times 1000 on the receiver or the local player. Non-direct
         * sources, paused when the drag began, resume through togglePlayPause, and cues restart
         * from the new position. Errors are swallowed.
         */
        @Override
        public void onStopTrackingTouch(android.widget.SeekBar bar) {
            try {
                if (cueIndex != null) {
                    cueIndex.reset();
                }
                if (!seekLocked && (mediaPlayer != null || castManager != null && castManager.isConnected())) {
                    if (castManager != null && castManager.isConnected()) {
                        castManager.seek(seekTarget * 1000);
                    } else {
                        mediaPlayer.seekTo(seekTarget * 1000);
                    }
                    seekingUser = false;
                    pauseButton.setVisibility(VISIBLE);
                    if (!directPlayback) {
                        togglePlayPause();
                    }
                    titleText.setFocusable(true);
                }
            } catch (Exception e) {
            }
            buffering = false;
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer player, int width, int height) {}
    }

    /**
     * Interface with no methods; setFrameAdapter stores an instance.
     */
    public interface FrameAdapter {}
}

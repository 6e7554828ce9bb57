/*
 * Hosts a video player in an overlay window and manages it from creation to close. Playback events
 * arrive from VideoViewEx13 through the interface methods: onStarted resumes from a
 * BookmarkDatabase position at most once and, while loaded is false, fetches YouTube details over
 * a shared Volley queue; parseVideoItems and formatDuration turn the response into a
 * HistoryDatabase entry. onPopupMoreClicked and restoreLayout hide and bring back the window by
 * saving and rewriting windowParams, and onFullscreenChanged switches to a display-sized window
 * and back. onOpenInApp parks the running player, uri and cast manager in PopupState before
 * starting an activity, and the handover constructors read them back. setListener has to run
 * before a hide reaches the callback, and every close path writes static state in
 * PlayerPopupService.
 */
package com.belberen.videovaiokplayer.popupmanger;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.Jalvotec.Playersuper.CastApplication;
import com.Jalvotec.Playersuper.CompatVideoView;
import com.Jalvotec.Playersuper.CueIndex;
import com.Jalvotec.Playersuper.MediaItem;
import com.Jalvotec.Playersuper.PP;
import com.Jalvotec.Playersuper.PlaybackCallback;
import com.Jalvotec.Playersuper.PlayerCallback;
import com.Jalvotec.Playersuper.PlayerListener;
import com.Jalvotec.Playersuper.TouchListener;
import com.Jalvotec.Playersuper.UrlCallback;
import com.Jalvotec.Playersuper.VideoViewEx13;
import com.android.volley.Request;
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
 * A floating player window drawn over other apps through WindowManager. Each constructor picks a
 * play mode ("Path1", "Path2", "urlr", "Playlist" or "Normal"), makes this object the listener for
 * the VideoViewEx13, sizes the window from PlayerSettings.getPopupBounds and attaches it on a
 * later message-loop pass. Scroll gestures move or resize the window, and the R.id.see handle
 * resizes it by dragging. Closing keeps PlayerPopupService.popupCount and
 * PlayerPopupService.popups in step.
 */
public class PopupPlayer implements
		GestureDetector.OnGestureListener,
		View.OnClickListener, View.OnTouchListener, PlaybackCallback,
		TouchListener, UrlCallback, PlayerListener, PlayerCallback {
	/**
	 * Last playback position read on close or release, and the value written as the bookmark for
	 * url.
	 */
	private int savedPosition;
	/**
	 * Player view found as R.id.youtube_view inside popupView; every playback and control callback
	 * below reaches this object through it.
	 */
	private VideoViewEx13 videoView;
	/**
	 * Root of the inflated layout, and the view that windowManager adds, updates and removes.
	 */
	private View popupView;
	private WindowManager windowManager;
	/**
	 * Live layout of the window. Gesture, resize, hide and full screen code edit this object in
	 * place and then pass it to updateViewLayout, and the same object is handed to
	 * videoView.setPopupWindow.
	 */
	private WindowManager.LayoutParams windowParams;
	/**
	 * Window bounds from just before onPopupMoreClicked hides the popup, written back by
	 * restoreLayout. They stay 0 until the first hide.
	 */
	private int savedWidth, savedHeight, savedY, savedX;
	/**
	 * playMode holds one of the five mode strings and is compared with equals in restoreLayout,
	 * onPopupMoreClicked, onStarted, onOpenInApp and isPlaylistMode. playlistId and userId only go
	 * into the intent built by onOpenInApp.
	 */
	private String playMode, playlistId, userId;
	/**
	 * Set on entering full screen in onFullscreenChanged. It refers to the same object as windowParams,
	 * not a copy.
	 */
	private WindowManager.LayoutParams savedParams;
	/**
	 * Difference between the raw touch point and the window size at ACTION_DOWN on the R.id.see
	 * handle; ACTION_MOVE subtracts it so the size follows the finger.
	 */
	private int touchOffsetX, touchOffsetY;
	/**
	 * Context from the caller, used for settings, resources, system services, broadcasts and
	 * starting activities.
	 */
	private Context context;
	/**
	 * Built in each constructor with this object as its OnGestureListener.
	 */
	private GestureDetector gestureDetector;
	boolean longPressed = false;
	/**
	 * Chooses what onScroll does: true moves the window, false resizes it. It starts as true.
	 */
	boolean dragMode = true;
	/**
	 * Flipped by every call to onFullscreenChanged; the next call enters full screen when it is
	 * false and leaves when it is true.
	 */
	boolean fullscreen = false;
	/**
	 * Set by setListener; told when the last popup closes and when a popup is hidden.
	 */
	private PopupCallback callback;
	/**
	 * False while the window is full screen, and passed on to onLastPopupClosed.
	 */
	private boolean normalSize = true;
	private double ratio;
	/**
	 * Bookmark store keyed by url, which in playlist mode becomes the id of the item playing. Read
	 * in onStarted and written by onPopupCloseClicked and release.
	 */
	private BookmarkDatabase positionStore;
	private int index;
	/**
	 * When true, onStarted does not request the video details.
	 */
	private boolean loaded;
	/**
	 * Key for bookmarks and the value getUrl gives the service. Its content depends on the mode: a
	 * stream url, a YouTube id, a local path, the current item's url or, in playlist mode after
	 * onStarted, the started id.
	 */
	String url;
	/**
	 * Result of parseVideoItems for the last details response, null until one arrives. onOpenInApp
	 * forwards its first map when the list is not empty.
	 */
	protected ArrayList<HashMap<String, String>> videoInfo;
	/**
	 * Static, so one Volley queue serves every popup; it is created lazily in loadVideoDetails.
	 */
	private static RequestQueue requestQueue;
	/**
	 * Limits the bookmark resume in onStarted to once per instance.
	 */
	private boolean seekDone;

	/**
	 * Stream mode "Path1": plays playUrl from the start under playTitle and marks the details as
	 * loaded, so onStarted sends no request.
	 */
	public PopupPlayer(Context context, String playUrl, String playTitle,
			int index, double ratio) {
		this.context = context;
		this.url = playUrl;
		positionStore = new BookmarkDatabase(context);
		this.playMode = "Path1";
		this.ratio = ratio;
		this.index = index;
		// Like the Handler posted below, the detector binds to the calling thread's Looper, so
		// this constructor must run on a thread that has one.
		gestureDetector = new GestureDetector(this);
		// R.layout.popuplayout is used only when both isPopupEnabled and isCompactMode are true;
		// otherwise R.layout.popuplayoutno is inflated.
		if (PlayerSettings.isPopupEnabled(context)
				&& PlayerSettings.isCompactMode(context))
			popupView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuplayout, null);
		else
			popupView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuplayoutno, null);
		// Touches on the R.id.see handle go to onTouch, which resizes the window. This constructor
		// expects the handle in both layouts, as there is no null check here.
		Button scaleButton = (Button) popupView.findViewById(R.id.see);
		scaleButton.setOnTouchListener(this);
		videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
		// hideMore follows isLimitReached, the same setting that makes onPopupMoreClicked do
		// nothing.
		videoView.setDisplayMode("popup");
		videoView.hideMore = PlayerSettings.isLimitReached(context);
		// This object is registered as the action, url, event, display and touch listener, which
		// is how the on... methods below are reached.
		videoView.setActionListener(this);
		videoView.setUrlCallback(this);
		videoView.setEventListener(this);
		positionStore = new BookmarkDatabase(this.context);
		videoView.setControlsAnimate(false);
		// The seekbar colours are passed as entries 3, 0, 1 and 2 of the array from
		// getSeekbarColors, in that order.
		videoView.setColors(
				PlayerSettings.getSeekbarColors(context)[3],
				PlayerSettings.getSeekbarColors(context)[0],
				PlayerSettings.getSeekbarColors(context)[1],
				PlayerSettings.getSeekbarColors(context)[2]);
		// Playback starts before the window exists; the view is attached to the window only when
		// the posted Runnable runs.
		videoView.playUrl(this.url, playTitle);
		// Marks the details as known, so onStarted skips the details request.
		loaded = true;
		videoView.setDisplayCallback(this);
		videoView.setTouchCallback(this);
		new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		// The window takes its flags from getCleanFlags and the type TYPE_SYSTEM_ALERT, and
		// getPopupBounds supplies x, y, width and height as entries 0 to 3.
		windowParams = new WindowManager.LayoutParams();
		windowParams.flags = PlayerSettings.getCleanFlags(context);
		windowParams.format = PixelFormat.OPAQUE;
		windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		int[] bounds = PlayerSettings.getPopupBounds(context);
		windowParams.x = bounds[0];
		windowParams.y = bounds[1];
		windowParams.width = bounds[2];
		windowParams.height = bounds[3];
		// Initialize window manager
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Delay add to let measurements apply
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// Runs on a later pass of the message loop, after this constructor and whatever
				// the caller does next on the same thread, such as setListener. videoView then
				// receives the same windowManager, view and params objects.
				windowManager.addView(popupView, windowParams);
				videoView.setPopupWindow(windowManager, popupView,
						windowParams);
				// Failures while reading or applying the aspect ratio setting are only logged; the
				// window stays added either way.
				try {
					videoView.setAspectRatio((int) PlayerSettings
							.getAspectRatio(context)[0],
							(double) PlayerSettings
									.getAspectRatio(context)[1]);
				} catch (Exception r) {
					r.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same as the first "Path1" constructor, but starts at pos through playUrlAt. autoPlay is
	 * not read.
	 */
	public PopupPlayer(Context context, String playUrl, String playTitle,
			int index, double ratio, int pos, boolean autoPlay) {
		this.context = context;
		this.url = playUrl;
		this.playMode = "Path1";
		this.ratio = ratio;
		this.index = index;
		positionStore = new BookmarkDatabase(context);
		gestureDetector = new GestureDetector(this);
		if (PlayerSettings.isPopupEnabled(context)
				&& PlayerSettings.isCompactMode(context))
			popupView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuplayout, null);
		else
			popupView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuplayoutno, null);
		Button scaleButton = (Button) popupView.findViewById(R.id.see);
		scaleButton.setOnTouchListener(this);
		videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
		videoView.setDisplayMode("popup");
		videoView.hideMore = PlayerSettings.isLimitReached(context);
		videoView.setActionListener(this);
		videoView.setUrlCallback(this);
		videoView.setEventListener(this);
		positionStore = new BookmarkDatabase(this.context);
		videoView.setControlsAnimate(false);
		videoView.setColors(
				PlayerSettings.getSeekbarColors(context)[3],
				PlayerSettings.getSeekbarColors(context)[0],
				PlayerSettings.getSeekbarColors(context)[1],
				PlayerSettings.getSeekbarColors(context)[2]);
		// playUrlAt starts at pos, yet onStarted can still seek once to a stored positive
		// bookmark, since seekDone starts false.
		videoView.playUrlAt(this.url, playTitle, pos);
		loaded = true;
		videoView.setDisplayCallback(this);
		videoView.setTouchCallback(this);
		new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		windowParams = new WindowManager.LayoutParams();
		windowParams.flags = PlayerSettings.getCleanFlags(context);
		windowParams.format = PixelFormat.OPAQUE;
		windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		int[] bounds = PlayerSettings.getPopupBounds(context);
		windowParams.x = bounds[0];
		windowParams.y = bounds[1];
		windowParams.width = bounds[2];
		windowParams.height = bounds[3];
		// Initialize window manager
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Delay add to let measurements apply
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// Same deferred attach as in the first constructor; addView must come before
				// setPopupWindow and any updateViewLayout.
				windowManager.addView(popupView, windowParams);
				videoView.setPopupWindow(windowManager, popupView,
						windowParams);
				try {
					videoView.setAspectRatio((int) PlayerSettings
							.getAspectRatio(context)[0],
							(double) PlayerSettings
									.getAspectRatio(context)[1]);
				} catch (Exception r) {
					r.printStackTrace();
				}
			}
		});
	}

	/**
	 * YouTube id mode ("urlr") at the given source and quality height. The cast manager is
	 * attached before playback starts. loaded stays false, so the details are fetched once
	 * playback starts.
	 */
	public PopupPlayer(final Context context, String playUrl, String sourceName,
			int qualityHeight, int index, double ratio) {
		this.context = context;
		this.url = playUrl;
		this.ratio = ratio;
		// The cast manager is fetched from CastApplication with the caller's context.
		VideoCastManager castApplication = CastApplication
				.getCastManager(context);
		this.index = index;

		positionStore = new BookmarkDatabase(this.context);
		this.playMode = "urlr";
		gestureDetector = new GestureDetector(this);
		if (PlayerSettings.isPopupEnabled(this.context)
				&& PlayerSettings.isCompactMode(this.context))
			popupView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuplayout, null);
		else
			popupView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuplayoutno, null);
		Button scaleButton = (Button) popupView.findViewById(R.id.see);
		// Unlike the "Path1" and "Path2" constructors, this one tolerates a layout without the
		// R.id.see handle.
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
		videoView.setColors(
				PlayerSettings.getSeekbarColors(this.context)[3],
				PlayerSettings.getSeekbarColors(this.context)[0],
				PlayerSettings.getSeekbarColors(this.context)[1],
				PlayerSettings.getSeekbarColors(this.context)[2]);

		// for chromecast
		videoView.setCastManager(castApplication);
		// Here url holds the id passed in, and onStarted uses that same string as the
		// bookmark key.
		videoView.playYouTubeId(url, sourceName, qualityHeight);
		videoView.setTouchCallback(this);
		videoView.setDisplayCallback(this);
		new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		windowParams = new WindowManager.LayoutParams();
		windowParams.flags = PlayerSettings.getCleanFlags(this.context);
		windowParams.format = PixelFormat.OPAQUE;
		windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		int[] bounds = PlayerSettings.getPopupBounds(this.context);
		windowParams.x = bounds[0];
		windowParams.y = bounds[1];
		windowParams.width = bounds[2];
		windowParams.height = bounds[3];
		// Initialize window manager
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Delay add to let measurements apply
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				windowManager.addView(popupView, windowParams);
				videoView.setPopupWindow(windowManager, popupView,
						windowParams);
				try {
					videoView.setAspectRatio((int) PlayerSettings
							.getAspectRatio(PopupPlayer.this.context)[0],
							(double) PlayerSettings
									.getAspectRatio(PopupPlayer.this.context)[1]);
				} catch (Exception r) {
					r.printStackTrace();
				}
			}
		});
	}

	/**
	 * Playlist mode starting at current within videoItems. url follows the current item. The
	 * source quality is set from PlayerSettings.getResolution before playItem runs.
	 */
	public PopupPlayer(Context context, String playlist, String account,
			int playlistIndex, ArrayList<HashMap<String, String>> playList,
			List<MediaItem> videoItems, MediaItem current,
			int startPosition, final int index, double ratio) {
		this.context = context;
		this.playMode = "Playlist";
		positionStore = new BookmarkDatabase(this.context);
		this.ratio = ratio;
		playlistId = playlist;
		userId = account;
		this.index = index;
		// current must not be null; its url serves as the bookmark key until onStarted replaces it
		// with the started id.
		url = current.url;
		gestureDetector = new GestureDetector(this);
		if (PlayerSettings.isPopupEnabled(this.context)
				&& PlayerSettings.isCompactMode(this.context))
			popupView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuplayout, null);
		else
			popupView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuplayoutno, null);
		Button scaleButton = (Button) popupView.findViewById(R.id.see);
		if (scaleButton != null)
			scaleButton.setOnTouchListener(this);
		videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
		videoView.setDisplayMode("popup");
		videoView.hideMore = PlayerSettings.isLimitReached(this.context);
		videoView.setActionListener(this);
		// Entry 0 of getResolution is cast to String and entry 1 to int, matching the source name
		// and quality height that setSource takes.
		videoView
				.setSource((String) PlayerSettings.getResolution(this.context)[0],
						(int) PlayerSettings.getResolution(this.context)[1]);
		videoView.setEventListener(this);
		// playList and the playlist index are set before playItem; onOpenInApp later reads
		// videoView.playList and playlistIndex back for the intent.
		videoView.playList = playList;
		videoView.setAutoPlay(true);
		videoView.setPlaylistIndex(playlistIndex);
		// loaded stays false in this constructor, so each onStarted requests details for the id
		// that started.
		videoView.playItem(current, videoItems, startPosition);

		videoView.setTouchCallback(this);
		videoView.setDisplayCallback(this);
		videoView.setControlsAnimate(false);
		videoView.setColors(
				PlayerSettings.getSeekbarColors(this.context)[3],
				PlayerSettings.getSeekbarColors(this.context)[0],
				PlayerSettings.getSeekbarColors(this.context)[1],
				PlayerSettings.getSeekbarColors(this.context)[2]);

		new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		windowParams = new WindowManager.LayoutParams();
		windowParams.flags = PlayerSettings.getCleanFlags(this.context);
		windowParams.format = PixelFormat.OPAQUE;
		windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		int[] bounds = PlayerSettings.getPopupBounds(this.context);
		windowParams.x = bounds[0];
		windowParams.y = bounds[1];
		windowParams.width = bounds[2];
		windowParams.height = bounds[3];
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				windowManager.addView(popupView, windowParams);
				videoView.setPopupWindow(windowManager, popupView,
						windowParams);
				try {
					videoView.setAspectRatio((int) PlayerSettings
							.getAspectRatio(PopupPlayer.this.context)[0],
							(double) PlayerSettings
									.getAspectRatio(PopupPlayer.this.context)[1]);
				} catch (Exception r) {
					r.printStackTrace();
				}
			}
		});
	}

	/**
	 * Playlist mode that takes over an already opened MediaPlayer and uri. It also reuses the cast
	 * session that onOpenInApp saved in PopupState, if there is one.
	 */
	public PopupPlayer(Context context, String playlist, String account,
			int playlistIndex, ArrayList<HashMap<String, String>> playList,
			List<MediaItem> videoItems, MediaItem current,
			int startPosition, final int index, double ratio,
			MediaPlayer player, Uri uri) {
		this.context = context;
		this.playMode = "Playlist";
		positionStore = new BookmarkDatabase(this.context);
		this.ratio = ratio;
		playlistId = playlist;
		userId = account;
		this.index = index;
		url = current.url;
		gestureDetector = new GestureDetector(this);
		if (PlayerSettings.isPopupEnabled(this.context)
				&& PlayerSettings.isCompactMode(this.context))
			popupView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuplayout, null);
		else
			popupView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuplayoutno, null);
		Button scaleButton = (Button) popupView.findViewById(R.id.see);
		if (scaleButton != null)
			scaleButton.setOnTouchListener(this);
		videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
		videoView.setDisplayMode("popup");
		videoView.hideMore = PlayerSettings.isLimitReached(this.context);
		videoView.setControlsAnimate(false);
		videoView.setColors(
				PlayerSettings.getSeekbarColors(this.context)[3],
				PlayerSettings.getSeekbarColors(this.context)[0],
				PlayerSettings.getSeekbarColors(this.context)[1],
				PlayerSettings.getSeekbarColors(this.context)[2]);
		videoView.setActionListener(this);
		videoView
				.setSource((String) PlayerSettings.getResolution(this.context)[0],
						(int) PlayerSettings.getResolution(this.context)[1]);
		videoView.setEventListener(this);
		videoView.playList = playList;
		videoView.setAutoPlay(true);
		// A cast manager saved by onOpenInApp is reused; when PopupState holds none, no cast
		// manager is set here.
		if (PopupState.castSession != null)
			videoView.setCastManager(PopupState.castSession);
		videoView.setPlaylistIndex(playlistIndex);
		// The handed-over player is attached except below Android 4.2 with popup mode off, where
		// the view switches to MODE_NATIVE and player and uri go unused.
		if (!PlayerSettings.isPopupEnabled(this.context)
				&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)) {
			videoView.setVideoType(CompatVideoView.MODE_NATIVE);
		} else {
			videoView.attachPlayer(player, uri);
		}
		// playItem runs only after the player decision above, so it plays with whichever player
		// setup was chosen.
		videoView.playItem(current, videoItems, startPosition);

		videoView.setTouchCallback(this);
		videoView.setDisplayCallback(this);

		new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		windowParams = new WindowManager.LayoutParams();
		windowParams.flags = PlayerSettings.getCleanFlags(this.context);
		windowParams.format = PixelFormat.OPAQUE;
		windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		int[] bounds = PlayerSettings.getPopupBounds(this.context);
		windowParams.x = bounds[0];
		windowParams.y = bounds[1];
		windowParams.width = bounds[2];
		windowParams.height = bounds[3];
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				windowManager.addView(popupView, windowParams);
				videoView.setPopupWindow(windowManager, popupView,
						windowParams);
				try {
					videoView.setAspectRatio((int) PlayerSettings
							.getAspectRatio(PopupPlayer.this.context)[0],
							(double) PlayerSettings
									.getAspectRatio(PopupPlayer.this.context)[1]);
				} catch (Exception r) {
					r.printStackTrace();
				}
			}
		});
	}

	/**
	 * Playlist mode loaded by playlist id. index and ratio are never set here, and url stays null
	 * until onStarted sets it to the id of the item playing.
	 */
	public PopupPlayer(Context context, String playlist, String sourceName,
			int qualityHeight, boolean autoPlay, String accessToken) {
		this.context = context;
		playMode = "Playlist";
		positionStore = new BookmarkDatabase(this.context);
		playlistId = playlist;
		userId = accessToken;
		gestureDetector = new GestureDetector(this);
		if (PlayerSettings.isPopupEnabled(this.context)
				&& PlayerSettings.isCompactMode(this.context))
			popupView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuplayout, null);
		else
			popupView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuplayoutno, null);
		Button scaleButton = (Button) popupView.findViewById(R.id.see);
		if (scaleButton != null)
			scaleButton.setOnTouchListener(this);
		videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
		videoView.setDisplayMode("popup");
		videoView.hideMore = PlayerSettings.isLimitReached(this.context);
		videoView.setActionListener(this);
		// This mode takes a fresh cast manager from CastApplication instead of the one saved in
		// PopupState.
		videoView.setCastManager(CastApplication.getCastManager(context));
		// Without an access token, the plain playlist load runs. With one, the five-argument
		// loadPlaylist takes it.
		if (accessToken == null)
			videoView.loadPlaylist(playlist, sourceName, qualityHeight,
					autoPlay);
		else
			videoView.loadPlaylist(playlist, accessToken, sourceName,
					qualityHeight, autoPlay);
		// No url callback is registered and loaded stays false, so onStarted fetches details and,
		// being in playlist mode, sets url to the started id.
		videoView.setEventListener(this);
		videoView.setTouchCallback(this);
		videoView.setEventListener(this);
		videoView.setDisplayCallback(this);
		videoView.setControlsAnimate(false);
		videoView.setColors(
				PlayerSettings.getSeekbarColors(this.context)[3],
				PlayerSettings.getSeekbarColors(this.context)[0],
				PlayerSettings.getSeekbarColors(this.context)[1],
				PlayerSettings.getSeekbarColors(this.context)[2]);

		new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		windowParams = new WindowManager.LayoutParams();
		windowParams.flags = PlayerSettings.getCleanFlags(this.context);
		windowParams.format = PixelFormat.OPAQUE;
		windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		int[] bounds = PlayerSettings.getPopupBounds(this.context);
		windowParams.x = bounds[0];
		windowParams.y = bounds[1];
		windowParams.width = bounds[2];
		windowParams.height = bounds[3];
		// Initialize window manager
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Delay add to let measurements apply
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				windowManager.addView(popupView, windowParams);
				videoView.setPopupWindow(windowManager, popupView,
						windowParams);
				try {
					videoView.setAspectRatio((int) PlayerSettings
							.getAspectRatio(PopupPlayer.this.context)[0],
							(double) PlayerSettings
									.getAspectRatio(PopupPlayer.this.context)[1]);
				} catch (Exception r) {
					r.printStackTrace();
				}
			}
		});
	}

	/**
	 * Media mode "Path2": plays url under title at the given quality string from the start, with
	 * the details marked loaded so onStarted sends no request.
	 */
	public PopupPlayer(Context context, String url, String title, String quality,
			int index, double ratio) {
		this.context = context;
		this.url = url;
		this.playMode = "Path2";
		this.ratio = ratio;
		this.index = index;
		positionStore = new BookmarkDatabase(context);
		gestureDetector = new GestureDetector(this);
		if (PlayerSettings.isPopupEnabled(context)
				&& PlayerSettings.isCompactMode(context))
			popupView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuplayout, null);
		else
			popupView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuplayoutno, null);
		Button scaleButton = (Button) popupView.findViewById(R.id.see);
		scaleButton.setOnTouchListener(this);
		videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
		videoView.setDisplayMode("popup");
		videoView.hideMore = PlayerSettings.isLimitReached(context);
		videoView.setActionListener(this);
		videoView.setUrlCallback(this);
		videoView.setEventListener(this);
		positionStore = new BookmarkDatabase(this.context);
		videoView.setControlsAnimate(false);
		videoView.setColors(
				PlayerSettings.getSeekbarColors(context)[3],
				PlayerSettings.getSeekbarColors(context)[0],
				PlayerSettings.getSeekbarColors(context)[1],
				PlayerSettings.getSeekbarColors(context)[2]);
		// loaded is set only after playMedia returns.
		videoView.playMedia(this.url, title, quality);
		loaded = true;
		videoView.setDisplayCallback(this);
		videoView.setTouchCallback(this);
		new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		windowParams = new WindowManager.LayoutParams();
		windowParams.flags = PlayerSettings.getCleanFlags(context);
		windowParams.format = PixelFormat.OPAQUE;
		windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		int[] bounds = PlayerSettings.getPopupBounds(context);
		windowParams.x = bounds[0];
		windowParams.y = bounds[1];
		windowParams.width = bounds[2];
		windowParams.height = bounds[3];
		// Initialize window manager
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Delay add to let measurements apply
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				windowManager.addView(popupView, windowParams);
				videoView.setPopupWindow(windowManager, popupView,
						windowParams);
				try {
					videoView.setAspectRatio(
							(int) PlayerSettings.getAspectRatio(context)[0],
							(double) PlayerSettings.getAspectRatio(context)[1]);
				} catch (Exception r) {
					r.printStackTrace();
				}
			}
		});
	}

	/**
	 * "Path2" starting at pos. Unlike the other "Path2" constructor, loaded stays false here, so
	 * onStarted requests details with the started id.
	 */
	public PopupPlayer(Context context, String url, String title, String quality,
			int index, double ratio, int pos) {
		this.context = context;
		this.url = url;
		this.playMode = "Path2";
		this.ratio = ratio;
		this.index = index;
		positionStore = new BookmarkDatabase(context);
		gestureDetector = new GestureDetector(this);
		if (PlayerSettings.isPopupEnabled(context)
				&& PlayerSettings.isCompactMode(context))
			popupView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuplayout, null);
		else
			popupView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuplayoutno, null);
		Button scaleButton = (Button) popupView.findViewById(R.id.see);
		scaleButton.setOnTouchListener(this);
		videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
		videoView.setDisplayMode("popup");
		videoView.hideMore = PlayerSettings.isLimitReached(context);
		videoView.setActionListener(this);
		videoView.setUrlCallback(this);
		videoView.setEventListener(this);
		positionStore = new BookmarkDatabase(this.context);
		videoView.setControlsAnimate(false);
		videoView.setColors(
				PlayerSettings.getSeekbarColors(context)[3],
				PlayerSettings.getSeekbarColors(context)[0],
				PlayerSettings.getSeekbarColors(context)[1],
				PlayerSettings.getSeekbarColors(context)[2]);
		// A stored positive bookmark can still replace pos once in onStarted.
		videoView.playMediaAt(this.url, title, quality, pos);
		videoView.setDisplayCallback(this);
		videoView.setTouchCallback(this);
		new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		windowParams = new WindowManager.LayoutParams();
		windowParams.flags = PlayerSettings.getCleanFlags(context);
		windowParams.format = PixelFormat.OPAQUE;
		windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		int[] bounds = PlayerSettings.getPopupBounds(context);
		windowParams.x = bounds[0];
		windowParams.y = bounds[1];
		windowParams.width = bounds[2];
		windowParams.height = bounds[3];
		// Initialize window manager
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Delay add to let measurements apply
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				windowManager.addView(popupView, windowParams);
				videoView.setPopupWindow(windowManager, popupView,
						windowParams);
				try {
					videoView.setAspectRatio(
							(int) PlayerSettings.getAspectRatio(context)[0],
							(double) PlayerSettings.getAspectRatio(context)[1]);
				} catch (Exception r) {
					r.printStackTrace();
				}
			}
		});
	}

	/**
	 * Local file mode ("Normal"). url is passed as both arguments of playLocal, and autoPlay is
	 * not read.
	 */
	public PopupPlayer(Context context, String path, boolean autoPlay,
			int index, double ratio) {
		this.context = context;
		url = path;
		this.playMode = "Normal";
		this.ratio = ratio;
		this.index = index;
		gestureDetector = new GestureDetector(this);
		if (PlayerSettings.isPopupEnabled(this.context)
				&& PlayerSettings.isCompactMode(this.context))
			popupView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuplayout, null);
		else
			popupView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuplayoutno, null);
		Button scaleButton = (Button) popupView.findViewById(R.id.see);
		if (scaleButton != null)
			scaleButton.setOnTouchListener(this);
		// Here the bookmark store is created after inflation, and its key is the file path held in
		// url.
		positionStore = new BookmarkDatabase(this.context);
		videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
		videoView.setDisplayMode("popup");
		videoView.hideMore = PlayerSettings.isLimitReached(this.context);
		videoView.setVideoType(0);
		videoView.setActionListener(this);
		videoView.setControlsAnimate(false);
		videoView.setCastManager(CastApplication
				.getCastManager(context));
		// playLocal gets the same path for both of its arguments.
		videoView.playLocal(url, url);
		videoView.setTouchCallback(this);
		videoView.setColors(
				PlayerSettings.getSeekbarColors(this.context)[3],
				PlayerSettings.getSeekbarColors(this.context)[0],
				PlayerSettings.getSeekbarColors(this.context)[1],
				PlayerSettings.getSeekbarColors(this.context)[2]);
		videoView.setDisplayCallback(this);
		new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		windowParams = new WindowManager.LayoutParams();
		windowParams.flags = PlayerSettings.getCleanFlags(this.context);
		windowParams.format = PixelFormat.OPAQUE;
		windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		int[] bounds = PlayerSettings.getPopupBounds(this.context);
		windowParams.x = bounds[0];
		windowParams.y = bounds[1];
		windowParams.width = bounds[2];
		windowParams.height = bounds[3];
		// This mode takes the window manager from the application context, while the other
		// constructors use the given context.
		windowManager = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				windowManager.addView(popupView, windowParams);
				videoView.setPopupWindow(windowManager, popupView,
						windowParams);
				try {
					videoView.setAspectRatio(
							(int) PlayerSettings.getAspectRatio(PopupPlayer.this.context)[0],
							(double) PlayerSettings.getAspectRatio(PopupPlayer.this.context)[1]);
				} catch (Exception r) {
					r.printStackTrace();
				}
			}
		});
	}

	/**
	 * Single-item handover: takes over player and uri like the playlist handover constructor, but
	 * with playMode "urlr", so url stays current.url and isPlaylistMode returns false. loaded
	 * stays false, so details are fetched on start.
	 */
	public PopupPlayer(Context context, List<MediaItem> videoItems,
			MediaItem current, int startPosition, int index, double ratio,
			MediaPlayer player, Uri uri) {
		this.context = context;
		this.playMode = "urlr";
		positionStore = new BookmarkDatabase(this.context);
		this.ratio = ratio;
		this.index = index;
		url = current.url;
		gestureDetector = new GestureDetector(this);
		if (PlayerSettings.isPopupEnabled(this.context)
				&& PlayerSettings.isCompactMode(this.context))
			popupView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuplayout, null);
		else
			popupView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuplayoutno, null);
		Button scaleButton = (Button) popupView.findViewById(R.id.see);
		if (scaleButton != null)
			scaleButton.setOnTouchListener(this);
		videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
		videoView.setDisplayMode("popup");
		videoView.hideMore = PlayerSettings.isLimitReached(this.context);
		videoView.setActionListener(this);
		videoView.setControlsAnimate(false);
		videoView.setColors(
				PlayerSettings.getSeekbarColors(this.context)[3],
				PlayerSettings.getSeekbarColors(this.context)[0],
				PlayerSettings.getSeekbarColors(this.context)[1],
				PlayerSettings.getSeekbarColors(this.context)[2]);
		if (PopupState.castSession != null)
			videoView.setCastManager(PopupState.castSession);
		if (!PlayerSettings.isPopupEnabled(this.context)
				&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)) {
			videoView.setVideoType(CompatVideoView.MODE_NATIVE);
		} else {
			// Same split as in the playlist handover constructor: below Android 4.2 with popup
			// mode off, the view uses MODE_NATIVE and ignores player and uri.
			videoView.attachPlayer(player, uri);
		}
		videoView.playItem(current, videoItems, startPosition);
		videoView.setEventListener(this);
		videoView.setTouchCallback(this);
		videoView.setDisplayCallback(this);

		new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		windowParams = new WindowManager.LayoutParams();
		windowParams.flags = PlayerSettings.getCleanFlags(this.context);
		windowParams.format = PixelFormat.OPAQUE;
		windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		int[] bounds = PlayerSettings.getPopupBounds(this.context);
		windowParams.x = bounds[0];
		windowParams.y = bounds[1];
		windowParams.width = bounds[2];
		windowParams.height = bounds[3];
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				windowManager.addView(popupView, windowParams);
				videoView.setPopupWindow(windowManager, popupView,
						windowParams);
				try {
					videoView.setAspectRatio((int) PlayerSettings
							.getAspectRatio(PopupPlayer.this.context)[0],
							(double) PlayerSettings
									.getAspectRatio(PopupPlayer.this.context)[1]);
				} catch (Exception r) {
					r.printStackTrace();
				}
			}
		});
	}

	/**
	 * "urlr" popup that plays current from videoItems without a handed-over player; with
	 * hideOnStart it is hidden right after it is shown.
	 */
	public PopupPlayer(Context context, List<MediaItem> videoItems,
			MediaItem current, int startPosition, int index, double ratio,
			boolean hideOnStart) {
		this.context = context;
		this.playMode = "urlr";
		positionStore = new BookmarkDatabase(this.context);
		this.ratio = ratio;
		this.index = index;
		url = current.url;
		gestureDetector = new GestureDetector(this);
		if (PlayerSettings.isPopupEnabled(this.context)
				&& PlayerSettings.isCompactMode(this.context))
			popupView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuplayout, null);
		else
			popupView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuplayoutno, null);
		Button scaleButton = (Button) popupView.findViewById(R.id.see);
		if (scaleButton != null)
			scaleButton.setOnTouchListener(this);
		videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
		videoView.setDisplayMode("popup");
		videoView.hideMore = PlayerSettings.isLimitReached(this.context);
		videoView.setActionListener(this);
		videoView.setTouchCallback(this);
		videoView.setDisplayCallback(this);
		videoView.setControlsAnimate(false);
		videoView.setColors(
				PlayerSettings.getSeekbarColors(this.context)[3],
				PlayerSettings.getSeekbarColors(this.context)[0],
				PlayerSettings.getSeekbarColors(this.context)[1],
				PlayerSettings.getSeekbarColors(this.context)[2]);
		// No url callback or event listener is registered in this mode before playback starts.
		videoView.playItem(current, videoItems, startPosition);

		new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		windowParams = new WindowManager.LayoutParams();
		windowParams.flags = PlayerSettings.getCleanFlags(this.context);
		windowParams.format = PixelFormat.OPAQUE;
		windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		int[] bounds = PlayerSettings.getPopupBounds(this.context);
		windowParams.x = bounds[0];
		windowParams.y = bounds[1];
		windowParams.width = bounds[2];
		windowParams.height = bounds[3];
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				windowManager.addView(popupView, windowParams);
				videoView.setPopupWindow(windowManager, popupView,
						windowParams);
				try {
					videoView.setAspectRatio((int) PlayerSettings
							.getAspectRatio(PopupPlayer.this.context)[0],
							(double) PlayerSettings
									.getAspectRatio(PopupPlayer.this.context)[1]);
				} catch (Exception r) {
					r.printStackTrace();
				}
			}
		});
		// onPopupMoreClicked reads none of its arguments, so passing nulls is enough to hide the
		// popup once the posted addView has run and the service has set the callback.
		if (hideOnStart) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					onPopupMoreClicked(null, null, null, null, null, null, null);
				}
			});
		}
	}

	/**
	 * Requests the id, snippet, contentDetails and statistics parts for videoId from the YouTube
	 * Data API. The first result is stored in the history database. All popups share one
	 * RequestQueue.
	 */
	private void loadVideoDetails(final Context context, final String videoId) {
		// videoId is appended without encoding, so it must already be safe to place in a query
		// string.
		String url = "https://www.googleapis.com/youtube/v3/videos?part=id%2C+snippet%2C+contentDetails%2Cstatistics"
				+ "&id="
				+ videoId
				+ "&key=YOUR_API_KEY";
		final Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Volley delivers this on the main thread. videoInfo is replaced even by an empty
				// list; get(0) then throws, and the catch below skips the history entry.
				videoInfo = parseVideoItems(response);
				try {
					HistoryDatabase history = new HistoryDatabase(context);
					// The keys read here are the ones parseVideoItems puts; the thumbnail is built
					// again from the watch url rather than read from the img key.
					history.addVideo(
							videoId,
							videoInfo.get(0).get("title"),
							videoInfo.get(0).get("author"),
							videoInfo.get(0).get("published"),
							PlayerSettings
									.thumbnailUrl("http://www.youtube.com/watch?v="
											+ videoId),
							videoInfo.get(0).get("viewCount"), videoInfo
									.get(0).get("numLikes"), videoInfo.get(0)
									.get("numDislikes"), videoInfo.get(0).get(
									"duration"), videoInfo.get(0).get("userId"));
				} catch (Exception f) {

				}

			}
		};
		// Errors are dropped, and videoInfo keeps whatever it held before.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				listener, errorListener);
		// Created once, from the application context, and shared by every instance because the
		// field is static.
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		requestQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Closes this popup for good: switch to MODE_NATIVE, save a bookmark when isOverlayAllowed,
	 * remove the window, then update the service's count and list. The bounds are read first, so
	 * the last-popup callback gets the window's final position and size.
	 */
	@Override
	public void onPopupCloseClicked() {
		videoView.setVideoType(CompatVideoView.MODE_NATIVE);
		int x = windowParams.x, y = windowParams.y, width = windowParams.width, height = windowParams.height;
		if (PlayerSettings.isOverlayAllowed(context)) {
			try {
				savedPosition = (int) videoView.getPlaybackPosition();
			} catch (Exception h) {
				savedPosition = 0;
			}
			try {
				if (PlayerSettings.isOverlayAllowed(context))
					positionStore.saveBookmark(url, savedPosition);
			} catch (Exception ez) {
			}
		}
		try {
			// removeView throws when the view is not attached; that is ignored so the count and
			// list below are still updated.
			windowManager.removeView(popupView);
		} catch (Exception a) {
		}
		// popupCount never drops below 0. At 1 or 0 it becomes 0 and the callback gets the final
		// bounds. At 2 it becomes 1, and the last entry of popups takes over.
		if (PlayerPopupService.popupCount - 1 < 1) {
			PlayerPopupService.popupCount = 0;
			if (callback != null)
				callback.onLastPopupClosed(x, y, width, height, normalSize);
		} else {
			PlayerPopupService.popupCount--;
			try {
				// This instance leaves popups first, so size() - 1 points at another popup.
				// Failures, such as an empty list, are only logged.
				PlayerPopupService.popups.remove(PopupPlayer.this);
				// paused becomes the opposite of whether the new last popup is playing, and that
				// popup's url, title and playlist flag go to loadVideoThumbnail.
				PlayerPopupService.instance.paused = !PlayerPopupService
						.popups.get(
								PlayerPopupService.popups.size() - 1)
						.getVideoView().isPlaying();
				PlayerPopupService.instance.loadVideoThumbnail(
						PlayerPopupService.popups
								.get(PlayerPopupService.popups.size() - 1)
								.getUrl(),
						PlayerPopupService
								.popups
								.get(PlayerPopupService.popups.size() - 1)
								.getVideoView().currentTitle,
						PlayerPopupService
								.popups
								.get(PlayerPopupService.popups.size() - 1)
								.isPlaylistMode());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up the platform dimen status_bar_height by name and returns its size in pixels;
	 * getIdentifier returns 0 when it is not found, and the result is then 0.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Undoes the hide done in onPopupMoreClicked. Before any hide the saved bounds are 0, which gives
	 * the window zero size.
	 */
	public void restoreLayout() {
		windowParams.width = savedWidth;
		windowParams.height = savedHeight;
		windowParams.y = savedY;
		windowParams.x = savedX;
		// setVideoFlags(false, true) reverses the setVideoFlags(true, false) applied when a
		// playlist popup is hidden.
		if (playMode.equals("Playlist")) {
			videoView.setVideoFlags(false, true);
		}
		// Visibility is changed only when popup mode is on, matching the GONE set in
		// onPopupMoreClicked under the same check.
		if (PlayerSettings.isPopupEnabled(this.context)) {
			popupView.setVisibility(View.VISIBLE);
		}
		windowManager.updateViewLayout(popupView, windowParams);
	}

	/**
	 * Hides the popup without closing it. Unless isLimitReached, the view switches to
	 * MODE_SOFTWARE, the bounds are saved for restoreLayout, the window shrinks to 2 by 2 at
	 * -10000, -10000, and the callback is told about the switch.
	 */
	@Override
	public void onPopupMoreClicked(MediaPlayer mp, List<MediaItem> items,
			MediaItem item, String type, String id, String start, String next) {
		if (!PlayerSettings.isLimitReached(this.context)) {
			videoView.setVideoType(CompatVideoView.MODE_SOFTWARE);
			if (playMode.equals("Playlist")) {
				videoView.setVideoFlags(true, false);
			}
			// The bounds are saved before the shrink. A second hide without a restore in between
			// would save 2, 2, -10000, -10000, and restoreLayout would then bring back the hidden
			// size.
			savedWidth = windowParams.width;
			savedHeight = windowParams.height;
			savedY = windowParams.y;
			savedX = windowParams.x;

			// shrink the popup and move it off screen
			windowParams.width = 2;
			windowParams.height = 2;
			windowManager.getDefaultDisplay().getOrientation();
			TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 600.0F,
					context.getResources().getDisplayMetrics());
			windowParams.y = -10000;
			windowParams.x = -10000;
			if (PlayerSettings.isPopupEnabled(this.context)) {
				popupView.setVisibility(View.GONE);
			}
			windowManager.updateViewLayout(popupView, windowParams);
			callback.onPopupSwitched(PopupPlayer.this);
		}
	}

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

	@Override
	public void onLongPress(MotionEvent e) {
		Log.d("OnSroll", "onLongPress");
		if (!longPressed) {
			longPressed = true;
			Log.d("OnSroll", "onLongPressT");
		}
	}

	/**
	 * e1 is the down event of the gesture, so e2 minus e1 is the whole displacement since the
	 * finger went down, not the step since the last call, and it is applied again on every call.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.d("OnSroll", "start= " + (int) (e2.getX() - e1.getX()) + " , "
				+ "finesh= " + (int) (e2.getY() - e1.getY()) + " , "
				+ "vx=" + ((windowParams.width - (int) (e2.getX() - e1.getX())))
				+ " , "
				+ "v2=" + windowParams.width);
		// A move to the right is capped so the right edge stays on screen: display width 1080,
		// width 400 and x 600 leave 80, so a displacement of 150 adds only 80 and x becomes 680.
		// Moves left and up have no lower bound.
		if (dragMode) {
			// move the popup, keeping it inside the screen
			windowParams.x += Math.min(
					(int) (e2.getX() - e1.getX()),
					windowManager.getDefaultDisplay().getWidth()
							- windowParams.width - windowParams.x);
			windowParams.y += Math.min((int) (e2.getY() - e1.getY()),
					windowManager.getDefaultDisplay().getHeight()
							- windowParams.height - windowParams.y);
		} else {
			// In resize mode a drag right or down shrinks the window. Width is clamped to 150..300
			// and height to 150..400; width 280 with a displacement of -50 gives 330, clamped to
			// 300.
			windowParams.width = Math.min(
					Math.max((windowParams.width - (int) (e2.getX() - e1
							.getX())), 150), 300);
			windowParams.height = Math.min(
					Math.max((windowParams.height - (int) (e2.getY() - e1
							.getY())), 150), 400);
		}
		windowManager.updateViewLayout(popupView, windowParams);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.d("OnSroll", "onShowPress");
	}

	/**
	 * Sets a 200 by 200 size but calls no updateViewLayout, so the size shows only at the next
	 * layout update of windowParams.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		windowParams.width = 200;
		windowParams.height = 200;
		Log.d("OnSroll", "onSingleTapUp");
		return false;
	}

	/**
	 * A touch outside the window (ACTION_OUTSIDE) dims it to alpha 0.4, and the next non-outside
	 * event on a view other than the handle makes it opaque again. The handle itself drives the
	 * resize. Every event returns true, so each one is consumed.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_OUTSIDE
				&& v.getId() != R.id.see) {
			windowParams.alpha = 0.4F;// transparent while touching outside
			windowManager.updateViewLayout(popupView, windowParams);
		} else if (ev.getAction() != MotionEvent.ACTION_OUTSIDE
				&& v.getId() != R.id.see && windowParams.alpha == 0.4F) {
			// The exact float comparison above holds because alpha is only ever set to the
			// literals 0.4F and 1.0f.
			windowParams.alpha = 1.0f; // opaque again
			windowManager.updateViewLayout(popupView, windowParams);
		}

		// Only the handle resizes; ACTION_DOWN records the offset and ACTION_MOVE applies it.
		// Other actions, such as ACTION_UP, change nothing.
		if (v.getId() == R.id.see) {
			final int rawX = (int) ev.getRawX();
			final int rawY = (int) ev.getRawY();
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// offset between the touch point and the popup size
				touchOffsetX = rawX - windowParams.width;
				touchOffsetY = rawY - windowParams.height;
				Log.d("Rowxy", touchOffsetX + "," + touchOffsetY);
				break;
			case MotionEvent.ACTION_MOVE:
				// Down at rawX 700 with width 500 gives an offset of 200; moving to rawX 650 gives
				// width 450.
				windowParams.width = rawX - touchOffsetX;
				Log.d("Rowxy", (rawX + touchOffsetX) + ","
						+ windowParams.width);
				windowParams.height = rawY - touchOffsetY;
				// The minimum width is popw * 0.5625 and the minimum height popw * 0.5625 *
				// 0.5625; with popw at 320 px that is 180 and 101 (101.25 truncated). There is no
				// maximum.
				if (windowParams.width < (context.getResources()
						.getDimensionPixelSize(R.dimen.popw) * 0.5625))
					windowParams.width = (int) (context.getResources()
							.getDimensionPixelSize(R.dimen.popw) * 0.5625);
				if (windowParams.height < (context.getResources()
						.getDimensionPixelSize(R.dimen.popw) * 0.5625 * 0.5625))
					windowParams.height = (int) (context.getResources()
							.getDimensionPixelSize(R.dimen.popw) * 0.5625 * 0.5625);
				windowManager.updateViewLayout(popupView, windowParams);
				break;
			default:
				break;
			}
		}
		Log.d("Row", "" + v.getId());
		return true;
	}

	@Override
	public void onPrepared(String id, MediaPlayer mp) {

	}

	@Override
	public void onPlaylistClicked(ArrayList<HashMap<String, String>> videos) {

	}

	@Override
	public void onFileLoaded(File file) {

	}

	@Override
	public void onUrlReady(String url) {

	}

	@Override
	public void onMoreClicked(View v, List<MediaItem> newList, MediaItem item) {

	}

	@Override
	public void onCloseClicked(List<MediaItem> newList, MediaItem item) {

	}

	/**
	 * Runs when id starts playing: announces the audio session to equalizer apps, updates the
	 * service thumbnail, resumes from a bookmark at most once, and fetches details while loaded is
	 * false.
	 */
	@Override
	public void onStarted(String id, MediaPlayer player) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Any failure here, such as a null player, is swallowed so the rest of onStarted still
			// runs.
			try {
				Intent equalizerIntent = new Intent(
						AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
				equalizerIntent.putExtra(
						AudioEffect.EXTRA_AUDIO_SESSION,
						player.getAudioSessionId());
				equalizerIntent.putExtra(
						AudioEffect.EXTRA_PACKAGE_NAME,
						context.getPackageName());
				context.sendBroadcast(equalizerIntent);
			} catch (Exception r) {

			}
		}
		// PlayerPopupService.instance must not be null here, as this call sits outside any try.
		PlayerPopupService.instance
				.loadVideoThumbnail(id, videoView.currentTitle,
						isPlaylistMode());
		// A playlist keeps its bookmarks under the id of the item playing.
		if (playMode.equals("Playlist"))
			url = id;
		if (PlayerSettings.isOverlayAllowed(context)) {
			// Only a positive stored value seeks. After the first seek, seekDone stops later
			// starts, such as the next playlist item, from seeking again.
			int pos = positionStore.getBookmark(url);
			if (pos > 0 && !seekDone) {
				videoView.getPlayer().seekTo(pos);
				seekDone = true;
			}
		}
		// Nothing here sets loaded to true, so in the modes that leave it false every start sends
		// a request and adds a history entry.
		if (!loaded)
			loadVideoDetails(context, id);
	}

	@Override
	public void onBufferingStart(String id, MediaPlayer player) {

	}

	@Override
	public void onNext(String id, MediaPlayer mp, int opcode) {

	}

	@Override
	public void onItemsReady(List<String> titles) {

	}

	@Override
	public void onBufferingEnd(String id, MediaPlayer player) {

	}

	@Override
	public void onViewTouched(View v, MotionEvent event) {

	}

	/**
	 * Hands playback over to an activity. "live" goes to PP with url; other types go to
	 * MainActivity after the player, uri and cast manager are stored in PopupState, whose
	 * castSession the handover constructors read.
	 */
	@Override
	public void onOpenInApp(String id, String type) {
		// type must not be null, since equals is called on it.
		if (type.equals("live")) {
			Intent intent = new Intent(context, PP.class);
			// The live branch starts the activity and leaves this popup open; the close calls are
			// only in the other branch.
			intent.putExtra("url", url);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

		} else {
			if (playMode.equals("Playlist")) {
				Intent intent = new Intent(context, MainActivity.class);
				if (PlayerSettings.isPlaybackAllowed(this.context)) {
					intent = new Intent(context, MainActivity.class);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("ID", videoView.videoId);
				intent.putExtra("PlayList_ID", playlistId);
				intent.putExtra("Type", "Popup");
				// User is "ok" only when an account or access token was given to the constructor.
				if (userId != null) {
					intent.putExtra("User", "ok");
				}
				if (videoInfo != null && !videoInfo.isEmpty())
					intent.putExtra("array", videoInfo.get(0));
				intent.putExtra("Array", videoView.playList);
				intent.putExtra("pos", videoView.playlistIndex);
				intent.putExtra("urlv", videoView.getCurrentVideo());
				intent.putExtra("urls",
						(Serializable) videoView.getVideoItems());
				// The player and uri are stored before the view switches to MODE_SOFTWARE and the
				// activity starts.
				PopupState.playerUri = videoView.getPlayer().getUri();
				PopupState.mediaPlayer = videoView.getPlayer()
						.getMediaplayer();
				PopupState.castSession = videoView.castManager;

				videoView.setVideoType(CompatVideoView.MODE_SOFTWARE);
				intent.putExtra("Type", "Popup");
				// The duration extra carries getPlaybackPosition, or 0 when reading it throws.
				try {
					intent.putExtra("duration", videoView.getPlaybackPosition());
				} catch (Exception e) {
					intent.putExtra("duration", 0);
				}
				context.startActivity(intent);
				// On Android 4.1 and below with popup mode off, onPopupCloseClicked saves the position,
				// removes this instance from popups and closes. Otherwise closeCurrent below
				// closes without saving.
				if (!(PlayerSettings.isPopupEnabled(this.context))
						&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
					onPopupCloseClicked();
					return;
				}
			} else {
				Intent intent = new Intent(context, MainActivity.class);
				if (PlayerSettings.isPlaybackAllowed(this.context)) {
					intent = new Intent(context, MainActivity.class);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PopupState.playerUri = videoView.getPlayer().getUri();
				PopupState.castSession = videoView.castManager;
				PopupState.mediaPlayer = videoView.getPlayer()
						.getMediaplayer();
				videoView.setVideoType(CompatVideoView.MODE_SOFTWARE);
				// Here ID is the id argument, while the playlist branch uses videoView.videoId.
				intent.putExtra("ID", id);
				intent.putExtra("title", "");
				intent.putExtra("IDU", "");
				intent.putExtra("urlv", videoView.getCurrentVideo());
				intent.putExtra("urls",
						(Serializable) videoView.getVideoItems());
				if (videoInfo != null && !videoInfo.isEmpty())
					intent.putExtra("array", videoInfo.get(0));
				intent.putExtra("Type", "Popup");
				try {
					intent.putExtra("duration", videoView.getPlaybackPosition());
				} catch (Exception e) {
					intent.putExtra("duration", 0);
				}
				context.startActivity(intent);
				if (!(PlayerSettings.isPopupEnabled(this.context))
						&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
					onPopupCloseClicked();
					return;
				}
			}
			closeCurrent();
		}
	}

	/**
	 * Closes the window without saving a bookmark or releasing the player. Like onPopupCloseClicked, it
	 * takes this popup out of popups before handing over to the last entry.
	 */
	public void closeCurrent() {
		// Switches to MODE_SOFTWARE, while onPopupCloseClicked and release use MODE_NATIVE.
		videoView.setVideoType(CompatVideoView.MODE_SOFTWARE);
		int x = windowParams.x, y = windowParams.y, width = windowParams.width, height = windowParams.height;
		try {
			windowManager.removeView(popupView);
		} catch (Exception a) {
		}
		// Same popupCount rule as in onPopupCloseClicked.
		if (PlayerPopupService.popupCount - 1 < 1) {
			PlayerPopupService.popupCount = 0;
			if (callback != null)
				callback.onLastPopupClosed(x, y, width, height, normalSize);
		} else {
			PlayerPopupService.popupCount--;
			// Errors while handing over to the new last popup are ignored without logging.
			try {
				PlayerPopupService.popups.remove(PopupPlayer.this);
				PlayerPopupService.instance.paused = !PlayerPopupService
						.popups.get(
								PlayerPopupService.popups.size() - 1)
						.getVideoView().isPlaying();
				PlayerPopupService.instance.loadVideoThumbnail(
						PlayerPopupService.popups
								.get(PlayerPopupService.popups.size() - 1)
								.getUrl(),
						PlayerPopupService
								.popups
								.get(PlayerPopupService.popups.size() - 1)
								.getVideoView().currentTitle,
						PlayerPopupService
								.popups
								.get(PlayerPopupService.popups.size() - 1)
								.isPlaylistMode());
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onLockChanged(boolean locked) {

	}

	@Override
	public void onQualityChanged(String url, int duration) {

	}

	@Override
	public void onPlayStateChanged(String id, MediaPlayer player, boolean finished) {

	}

	@Override
	public void onPrevious(String id, MediaPlayer mp, int position) {

	}

	/**
	 * Must be called before onPopupMoreClicked can run, since that method uses callback without a
	 * null check.
	 */
	public void setListener(PopupCallback callback) {
		this.callback = callback;

	}

	/**
	 * Receives popup events. onLastPopupClosed fires only when the last popup closes, with its
	 * final bounds and whether it was at normal size. onPopupSwitched fires after onPopupMoreClicked
	 * has hidden the popup.
	 */
	public interface PopupCallback {
		void onLastPopupClosed(int x, int y, int width, int height,
				boolean normal);

		void onPopupSwitched(PopupPlayer player);

	}

	@Override
	public void onPreviewReady(CueIndex index) {

	}

	@Override
	public void onResolutionsLoaded(List<MediaItem> items, Object current) {

	}

	/**
	 * Each call switches state, whatever landscape and fullscreenRequested say. The first call
	 * always enters full screen, because fullscreen starts false, so savedParams is set before the
	 * leave branch reads it.
	 */
	@Override
	public void onFullscreenChanged(boolean landscape, MediaPlayer player,
			boolean fullscreenRequested) {
		Log.d("err", "ss" + windowManager.getDefaultDisplay().getOrientation());
		// Entering asks for landscape on the window and sizes it to the display less the status
		// bar; x and y are not touched.
		if (!fullscreen) {
			savedParams = windowParams;
			normalSize = false;
			windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			// When string bb equals "2" or the display is at ROTATION_90, the sizes come straight
			// from the display; otherwise width and height are swapped. A 1080 by 1920 display
			// with a 63 px status bar gives width 1920 and height 1017. ROTATION_270 takes the
			// swapped branch.
			if (context.getString(R.string.bb).equals("2")
					|| (windowManager.getDefaultDisplay().getOrientation() == Surface.ROTATION_90)) {
				windowParams.width = windowManager.getDefaultDisplay()
						.getWidth();
				windowParams.height = windowManager.getDefaultDisplay()
						.getHeight() - getStatusBarHeight();
			} else {
				windowParams.height = windowManager.getDefaultDisplay()
						.getWidth() - getStatusBarHeight();
				windowParams.width = windowManager.getDefaultDisplay()
						.getHeight();
			}
			windowManager.updateViewLayout(popupView, windowParams);
			videoView.setGestureEnabled(true);
			videoView.fullscreenButton
					.setBackgroundResource(R.drawable.selfulloff);
			fullscreen = true;
		} else {
			// Leaving sets width to popw and height to popw * 0.5625 (320 gives 180) and hands
			// orientation back to the sensor.
			normalSize = true;
			videoView.fullscreenButton
					.setBackgroundResource(R.drawable.selfulls);
			videoView.setGestureEnabled(false);
			windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			windowParams.width = context.getResources().getDimensionPixelSize(
					R.dimen.popw);
			windowParams.height = (int) (context.getResources()
					.getDimensionPixelSize(R.dimen.popw) * 0.5625);
			// savedParams refers to windowParams, so this applies the sizes just set; x and y keep
			// the values they had before full screen.
			windowManager.updateViewLayout(popupView, savedParams);
			fullscreen = false;
		}
	}

	@Override
	public void onRotationLockChanged(boolean locked) {

	}

	@Override
	public void onMutedChanged(boolean muted) {

	}

	/**
	 * Turns a YouTube Data API videos response into one map per item. A missing statistic is put
	 * as "". If another field is missing, the map keeps the keys put before it and is still added.
	 * A body that is not JSON or has no items array gives an empty list.
	 */
	ArrayList<HashMap<String, String>> parseVideoItems(String objResponse) {
		JSONObject jobjResponse, jId;
		JSONArray jarrItems;
		// One Calendar time, taken at the start, is the reference for every relative publish time
		// in this response.
		Calendar calendar = Calendar.getInstance();
		ArrayList<HashMap<String, String>> lstVideoItems = new ArrayList<HashMap<String, String>>();
		lstVideoItems.clear();
		try {
			jobjResponse = new JSONObject(objResponse);
		} catch (JSONException e) {
			e.printStackTrace();
			jobjResponse = null;
		}
		try {
			// A null jobjResponse throws NullPointerException here, which is caught like a missing
			// items key and leaves an empty list.
			jarrItems = jobjResponse.getJSONArray("items");
		} catch (Exception e) {
			e.printStackTrace();
			jarrItems = null;
		}
		for (int i = 0; jarrItems != null && i < jarrItems.length(); i++) {

			try {
				jId = jarrItems.getJSONObject(i);

			} catch (JSONException e) {
				e.printStackTrace();
				jId = null;
			}
			HashMap<String, String> hm = new HashMap<String, String>();
			try {
				hm.put("IdVedio", jId.getString("id"));
				// A missing statistics object throws a JSONException and stops this map at
				// IdVedio; the keys are put in order, so a failure keeps only the keys before it.
				hm.put("numLikes", jId.getJSONObject("statistics")
						.optString("likeCount"));
				hm.put("numDislikes", jId.getJSONObject("statistics")
						.optString("dislikeCount"));
				hm.put("viewCount", jId.getJSONObject("statistics")
						.optString("viewCount"));
				hm.put("title", jId.getJSONObject("snippet").getString(
						"title"));
				hm.put("type", "video");
				hm.put("author", jId.getJSONObject("snippet").getString(
						"channelTitle"));
				hm.put("userId", jId.getJSONObject("snippet").getString(
						"channelId"));
				hm.put("channelId", jId.getJSONObject("snippet").getString(
						"channelId"));
				// The ISO 8601 duration is rewritten by formatDuration, which returns "" for a
				// null value.
				hm.put("duration", formatDuration(jId.getJSONObject(
						"contentDetails").getString("duration")));
				hm.put("description", jId.getJSONObject("snippet")
						.getString("description"));
				hm.put("img", PlayerSettings
						.thumbnailUrl("http://www.youtube.com/watch?v="
								+ jId.getString("id")));
				// relativeTime receives the publishedAt text and the reference time taken above.
				hm.put("published", PlayerSettings.relativeTime(
						jId.getJSONObject("snippet").getString(
								"publishedAt"), calendar.getTime()));
			} catch (JSONException e) {
			}
			// A partial map is still added, so readers must handle missing keys.
			lstVideoItems.add(hm);
		}
		return lstVideoItems;
	}

	// converts an ISO 8601 duration such as PT1H2M3S to 01:02:03
	String formatDuration(String w) {
		String hour = "";
		String min = "";
		String sec = "";
		String final1 = "";
		try {
			// Which markers bound each part depends on what came before: minutes are read between
			// H and M when there are hours, otherwise before M; seconds between M and S, else
			// between H and S, else before S.
			w = w.replace("PT", "");
			if (w.contains("H"))
				hour = PlayerSettings.substringBetween(w, "", "H");
			// Hours appear only when H is present; minutes and seconds are always written, as 00
			// when absent.
			if (!hour.equals("")) {
				hour = String.format("%02d", Long.valueOf(hour));
				if (w.contains("M"))
					min = PlayerSettings.substringBetween(w, "H", "M");
				final1 += hour + ":";

			} else if (w.contains("M"))
				min = PlayerSettings.substringBetween(w, "", "M");
			// Each present part is passed through Long.valueOf and formatted to at least two
			// digits.
			if (!min.equals("")) {
				min = String.format("%02d", Long.valueOf(min));
				if (w.contains("S"))
					sec = PlayerSettings.substringBetween(w, "M", "S");
				final1 += min + ":";
			} else {
				final1 += "00:";

				if (!hour.equals("")) {
					if (w.contains("S"))
						sec = PlayerSettings.substringBetween(w, "H", "S");
				} else {
					if (w.contains("S"))
						sec = PlayerSettings.substringBetween(w, "", "S");
				}
			}
			// A non-numeric part throws from Long.valueOf; the catch logs it and returns what was
			// built so far, such as "01:" when the minutes fail after the hours.
			if (!sec.equals("")) {
				sec = String.format("%02d", Long.valueOf(sec));
				final1 += sec;
			} else
				final1 += "00";
		} catch (Exception ez) {
			ez.printStackTrace();
		}
		// A null input throws at the replace call, so the result is "".
		return final1;
	}

	@Override
	public void onCompletion(String id, MediaPlayer player) {

	}

	/**
	 * Final teardown. It saves the bookmark, removes the window, releases the player and
	 * decrements popupCount without going below 0. It leaves popups unchanged and does not call
	 * the callback.
	 */
	public void release() {
		videoView.setVideoType(CompatVideoView.MODE_NATIVE);
		int x = windowParams.x, y = windowParams.y, width = windowParams.width, height = windowParams.height;
		if (PlayerSettings.isOverlayAllowed(context)) {
			try {
				savedPosition = (int) videoView.getPlaybackPosition();
			} catch (Exception h) {
				savedPosition = 0;
			}
			try {
				if (PlayerSettings.isOverlayAllowed(context))
					positionStore.saveBookmark(url, savedPosition);
			} catch (Exception ez) {
			}
		}
		try {
			windowManager.removeView(popupView);
		} catch (Exception a) {
		}
		try {
			// Errors releasing the player are ignored so popupCount is still adjusted.
			videoView.releasePlayer();
		} catch (Exception e) {
		}
		// popupCount 3 becomes 2, while 1 or 0 becomes 0.
		if (PlayerPopupService.popupCount - 1 < 1)
			PlayerPopupService.popupCount = 0;
		else
			PlayerPopupService.popupCount--;
	}

	@Override
	public void onControlsShown() {

	}

	@Override
	public void onControlsHidden() {

	}

	public VideoViewEx13 getVideoView() {
		return videoView;
	}

	/**
	 * Returns the current bookmark key; the close paths pass it to loadVideoThumbnail when this
	 * popup becomes the last entry.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * True only for "Playlist"; the "urlr" constructors that take items count as not in playlist
	 * mode.
	 */
	public boolean isPlaylistMode() {
		return playMode.equals("Playlist");
	}

	public void setBufferProgress(int progress) {
		videoView.setBufferProgress(progress);
	}

	@Override
	public void onScale(float scaleFactor, ScaleGestureDetector detector) {
	}

	@Override
	public void onScaleBegin(ScaleGestureDetector detector) {
	}
}

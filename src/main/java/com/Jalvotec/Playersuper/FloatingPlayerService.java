/*
 * Plays video in a floating overlay window and keeps the service in the foreground while it plays.
 * onStartCommand builds a fresh MediaPlayer from the intent extras, using either a direct path or
 * a media item with its playlist, prepares it asynchronously and goes foreground. onPrepared then
 * seeks, starts and hands the player to the window's VideoViewEx13. The shared params object is
 * changed by onScroll, onTouch, onSingleTapUp and onFullscreenChanged. On destroy the window is
 * removed, and stopPlayback passes the source and position to PopupPlayerService before releasing
 * the player.
 */
package com.Jalvotec.Playersuper;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class FloatingPlayerService extends Service implements
		MediaPlayer.OnPreparedListener, GestureDetector.OnGestureListener, View.OnClickListener,
		View.OnTouchListener, PlaybackCallback, TouchListener, PlayerListener {

	private Context context;

	private WindowManager windowManager;
	private View floatingView;
	private WindowManager.LayoutParams params;
	private MediaPlayer mediaPlayer;

	/**
	 * Position in milliseconds to seek to once the player is prepared, taken from the "time"
	 * extra; it is 0 when that extra is absent.
	 */
	private int startPosition;
	/**
	 * Set from the "Mode" extra: "Path1" or "Path2" selects the path source, and any other value
	 * selects the media item and playlist.
	 */
	private String mode;
	private String path = "";
	/**
	 * Offset from the touch point to the window's current width and height, recorded on
	 * ACTION_DOWN in onTouch and reused for every ACTION_MOVE.
	 */
	private int touchX;
	private int touchY;
	boolean longPressed = false;
	/**
	 * No method here changes it, so onScroll always takes the move branch.
	 */
	boolean moveMode = true;

	/**
	 * True while onFullscreenChanged has the window enlarged; each call flips it.
	 */
	boolean landscape = false;

	private List<MediaItem> playlist;
	private MediaItem currentItem;

	private String title;
	private String mime;

	/**
	 * Guards stopPlayback so the hand-off and release run at most once after each startPlayback.
	 */
	private boolean isPlaying;

	/**
	 * Snapshot of params taken when entering fullscreen and laid out again when leaving it.
	 */
	private WindowManager.LayoutParams savedParams;

	private Notification notification;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCreate() {
		// A square of R.dimen.pop pixels; in "popup" mode its video view drags the window and hands
		// the fullscreen and close buttons to onFullscreenChanged and onPopupCloseClicked.
		super.onCreate();
		context = getApplicationContext();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		floatingView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popuplayout, null);
		floatingView.findViewById(R.id.see).setOnTouchListener(this);
		int size = context.getResources().getDimensionPixelSize(R.dimen.pop);
		// TYPE_SYSTEM_ALERT draws the window over other apps, and FLAG_NOT_FOCUSABLE keeps key
		// input going to the window beneath.
		params = new WindowManager.LayoutParams(size, size, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
		VideoViewEx13 videoView = (VideoViewEx13) floatingView.findViewById(R.id.youtube_view);
		videoView.setDisplayMode("popup");
		videoView.setActionListener(this);
		videoView.setDisplayCallback(this);
		windowManager.addView(floatingView, params);
		videoView.setPopupWindow(windowManager, floatingView, params);
	}

	@Override
	public void onDestroy() {
		// removeView throws if the view is not attached, so a failure is only logged and
		// stopPlayback still runs.
		try {
			windowManager.removeView(floatingView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopPlayback();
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
			Log.d("OnSroll", "onLongPressT");
			longPressed = true;
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		mediaPlayer.seekTo(startPosition);
		mediaPlayer.start();
		// The window's video view takes over the prepared player and shows its picture.
		String url = mode.equals("Path1") || mode.equals("Path2") ? path : currentItem.url;
		VideoViewEx13 videoView = (VideoViewEx13) floatingView.findViewById(R.id.youtube_view);
		videoView.attachPlayer(mediaPlayer, Uri.parse(url));
		videoView.playUrl(url, title);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.d("OnSroll",
				"start= " + (int) (e2.getX() - e1.getX()) + " , finesh= "
						+ (int) (e2.getY() - e1.getY()) + " , vx="
						+ (params.width - (int) (e2.getX() - e1.getX()))
						+ " , v2=" + params.width);
		if (moveMode) {
			// Move mode shifts the window by this event's drag delta, capped so its right and
			// bottom edges stay on the display. With display width 1080, width 200 and x 850, a
			// 100 px drag moves it only 30.
			params.x = params.x
					+ Math.min((int) -distanceX,
							(windowManager.getDefaultDisplay().getWidth()
									- params.width - params.x));
			params.y = params.y
					+ Math.min((int) -distanceY,
							(windowManager.getDefaultDisplay().getHeight()
									- params.height - params.y));
		} else {

			// Resize mode shrinks the window by this event's delta when dragging right or down.
			// Width stays within 150..300 and height within 150..400. For example, width 200
			// dragged +80 gives 120, which is clamped to 150.
			params.width = Math.min(
					Math.max(params.width - (int) -distanceX, 150),
					300);
			params.height = Math.min(
					Math.max(params.height - (int) -distanceY, 150),
					400);
		}
		// Applies the new position or size. The delta arrives per scroll event, so movement adds
		// up across one drag.
		windowManager.updateViewLayout(floatingView, params);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.d("OnSroll", "onShowPress");

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// The 200 by 200 size is only stored in params. It appears at the next updateViewLayout
		// call made by onScroll, onTouch or onFullscreenChanged.
		params.width = 200;
		params.height = 200;

		Log.d("OnSroll", "onSingleTapUp");
		return false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing Mode extra leaves mode null, and the equals checks below then throw.
		mode = intent.getStringExtra("Mode");
		// Each command replaces any earlier player, so the old one is stopped and freed before a
		// new one is made.
		if (mediaPlayer != null) {
			try {
				// stop is allowed only once the player is prepared, and would throw from idle.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.reset();
				mediaPlayer.release();
			} catch (Exception e) {

			}
		}
		mediaPlayer = new MediaPlayer();
		if (mode.equals("Path1") || mode.equals("Path2")) {

			path = intent.getStringExtra("path");
			startPosition = intent.getIntExtra("time", 0);
			title = intent.getStringExtra("tit");
			mime = intent.getStringExtra("mim");
			try {
				// In path mode the media item is still read, so startPlayback can pass it on to
				// PlayerActivity.
				currentItem = (MediaItem) intent.getSerializableExtra("urlv");
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepareAsync();
				// The listener is set right after prepareAsync. The prepared event is delivered
				// later through the player's event handler, after this method returns.
				mediaPlayer.setOnPreparedListener(this);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			currentItem = (MediaItem) intent.getSerializableExtra("urlv");
			startPosition = intent.getIntExtra("time", 0);
			playlist = (List<MediaItem>) intent.getSerializableExtra("urls");

			try {
				// If setDataSource fails, the prepareAsync below throws IllegalStateException,
				// which is only logged, and onPrepared never runs.
				mediaPlayer.setDataSource(currentItem.url);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnPreparedListener(this);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

		}
		// Foreground status is taken at once, without waiting for onPrepared.
		startPlayback();

		return START_NOT_STICKY;
	}

	/**
	 * Counts startPlayback calls across all instances of the service; nothing here reads or resets
	 * it.
	 */
	public static int playCount = 0;

	private void startPlayback() {
		showNotification();
		Log.w(getClass().getName(), "Got to play()!");

		isPlaying = true;
		playCount++;
		// Tapping this notification opens PlayerActivity with the mode, playlist, item and current
		// position, and FLAG_AUTO_CANCEL removes the notification on tap.
		Notification note = new Notification(R.drawable.actionbar_bg,
				"Now you Will Leastin Sounds ?", System.currentTimeMillis());

		Intent i = new Intent(this, PlayerActivity.class);
		i.putExtra("EXTRA_BB", mode);

		i.putExtra("urls", (Serializable) playlist);
		i.putExtra("urlv", currentItem);
		i.putExtra("time", mediaPlayer.getCurrentPosition());

		note.contentIntent = PendingIntent.getActivity(this, 0, i, 0);

		note.flags |= Notification.FLAG_AUTO_CANCEL;

		// The same id is used on each call, so a later call replaces the earlier foreground
		// notification instead of adding a second one.
		startForeground(1339, note);
	}

	private void stopPlayback() {
		if (isPlaying) {
			Log.w(getClass().getName(), "Got to stop()!");
			isPlaying = false;
			if (mode.equals("Path1") || mode.equals("Path2")) {
				// The hand-off intent lets PopupPlayerService continue from the same source; in
				// path mode it carries the path, title and mime type.
				stopIntent = new Intent(this, PopupPlayerService.class);
				stopIntent.putExtra("EXTRA_BB", mode);
				stopIntent.putExtra("path", path);
				stopIntent.putExtra("tit", title);
				stopIntent.putExtra("mim", mime);
			} else {
				stopIntent = new Intent(this, PopupPlayerService.class);
				stopIntent.putExtra("EXTRA_BB", mode);

				stopIntent.putExtra("urls", (Serializable) playlist);
				stopIntent.putExtra("urlv", currentItem);
				// PopupPlayerService's "url" command plays EXTRA_PLAYLIST under the title EXTRA_SHUFFLE.
				stopIntent.putExtra("EXTRA_PLAYLIST", currentItem.url);
				stopIntent.putExtra("EXTRA_SHUFFLE", currentItem.title);
			}
			// The position is read here because the release below leaves a player that can no
			// longer report it.
			stopIntent.putExtra("time", mediaPlayer.getCurrentPosition());
			startService(stopIntent);
			// A player still preparing, or whose source failed, cannot stop; release takes any
			// state.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			// Passing true also removes the notification posted by startForeground.
			stopForeground(true);
		}
	}

	private Intent stopIntent;

	@Override
	public void onPopupMoreClicked(MediaPlayer player, List<MediaItem> items,
			MediaItem current, String url, String title, String streamLabel, String thumbnailUrl) {

	}

	@Override
	public void onViewTouched(View view, MotionEvent event) {

	}

	@Override
	public void onFullscreenChanged(boolean viewLandscape, MediaPlayer player, boolean fullscreenRequested) {
		Log.d("err",
				"ss" + windowManager.getDefaultDisplay().getOrientation() + "");
		// Entering fullscreen: params is copied first so the leaving branch can lay out the exact
		// earlier window.
		if (!landscape) {
			savedParams = new WindowManager.LayoutParams();
			savedParams.copyFrom(params);
			params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			// At ROTATION_90 the reported display width is already the long side; otherwise width
			// and height are swapped. For a 1080 by 1920 display at ROTATION_0, the window becomes
			// 1920 wide and 1067 high.
			if (windowManager.getDefaultDisplay().getOrientation() == Surface.ROTATION_90) {
				params.width = windowManager.getDefaultDisplay().getWidth();
				params.height = windowManager.getDefaultDisplay().getHeight() - 13;
			} else {
				params.height = windowManager.getDefaultDisplay().getWidth()- 13;
				params.width = windowManager.getDefaultDisplay().getHeight();
			}
			windowManager.updateViewLayout(floatingView, params);
			landscape = true;

		} else {
			// Leaving fullscreen lays out savedParams, while params is reset to the popup size, so
			// later moves and resizes start from that square.
			params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			params.width = context.getResources().getDimensionPixelSize(R.dimen.pop);
			params.height = context.getResources().getDimensionPixelSize(R.dimen.pop);
			windowManager.updateViewLayout(floatingView, savedParams);
			landscape = false;
		}

	}

	/**
	 * Builds an ongoing notification with the playermusic layout and an empty intent, and stores
	 * it in the notification field.
	 */
	void showNotification() {
		Intent notificationIntent = new Intent();
		PendingIntent intent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent, 0);

		notification = new Notification(R.drawable.audio_vol, "Uploading file",
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		// Layout used for the notification
		notification.contentView = new RemoteViews(getApplicationContext()
				.getPackageName(), R.layout.playermusic);

		// What we want to do when the notification item is clicked
		notification.contentIntent = intent;

		notification.contentView.setTextViewText(R.id.titleplayer, "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd HD");

		Log.i("FOO", "Notification started");
	}

	@Override
	public void onRotationLockChanged(boolean locked) {

	}

	@Override
	public void onCloseClicked(List<MediaItem> items, MediaItem current) {

	}

	@Override
	public void onLockChanged(boolean locked) {

	}

	@Override
	public void onMutedChanged(boolean muted) {

	}

	@Override
	public void onMoreClicked(View moreButton, List<MediaItem> items, MediaItem current) {

	}

	@Override
	public void onOpenInApp(String videoId, String kind) {

	}

	@Override
	public void onPopupCloseClicked() {
		// INVISIBLE only hides the content; the window stays attached until onDestroy removes it.
		floatingView.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// onCreate gives this listener only to the "see" view, so this branch resizes the window
		// by dragging that view.
		if (v.getId() == R.id.see) {
			final int x = (int) event.getRawX();
			final int y = (int) event.getRawY();

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:

				// With width 300 and a press at raw x 500, touchX is 200. A move to 560 then gives
				// width 360.
				touchX = x - params.width;
				touchY = y - params.height;

				Log.d("Rowxy", touchX + "," + touchY);
				break;
			case MotionEvent.ACTION_MOVE:
				params.width = x - touchX;
				Log.d("Rowxy", x + touchX + "," + params.width);

				params.height = y - touchY;
				// Both sides are kept at least the popup dimension, with no upper bound here.
				if (params.width < context.getResources().getDimensionPixelSize(R.dimen.pop)) {
					params.width = context.getResources().getDimensionPixelSize(R.dimen.pop);

				}
				if (params.height < context.getResources().getDimensionPixelSize(R.dimen.pop)) {
					params.height = context.getResources().getDimensionPixelSize(R.dimen.pop);
				}

				windowManager.updateViewLayout(floatingView, params);
				break;

			}
		}
		Log.d("Row", v.getId() + "");
		// Returning true, including for ACTION_DOWN, keeps this listener receiving the rest of the
		// gesture's events.
		return true;
	}

}

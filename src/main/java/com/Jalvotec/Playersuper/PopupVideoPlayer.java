/*
 * Shows a video in a floating overlay window. Each constructor inflates popuplayout and configures
 * the VideoViewEx13 inside it for popup display, with this object as its action, touch and display
 * callback. It then starts one kind of source, builds a WindowManager.LayoutParams and posts the
 * addView to the current thread's Handler. From then on one shared params object holds the
 * window's state: the gesture, touch and fullscreen handlers change its position, size, alpha or
 * orientation in place and push it with updateViewLayout. onTouch dims the window to alpha 0.4 on
 * outside touches, and onViewTouched and onTouch's other branch restore full opacity.
 * onControlsShown removes the window and lowers PopupPlayerService.activeCount.
 */
package com.Jalvotec.Playersuper;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PopupVideoPlayer implements MediaPlayer.OnPreparedListener, GestureDetector.OnGestureListener, View.OnClickListener,
        View.OnTouchListener, PlaybackCallback, TouchListener, PlayerCallback, PlayerListener

{
	/**
	 * Chooses what onScroll does. True moves the window by the drag distance. False resizes it
	 * within fixed pixel bounds.
	 */
	boolean dragMode=true;
	/**
	 * Tracks whether onFullscreenChanged last expanded the window.
	 */
	boolean fullScreen=false;
	/**
	 * Assigned from params when onFullscreenChanged enters fullscreen, and handed to
	 * updateViewLayout when it leaves.
	 */
	private WindowManager.LayoutParams savedLayoutParams;
	/**
	 * Plays url through playUrl under title. pathName is fixed to "Path1".
	 */
	public PopupVideoPlayer(Context ctx, String url,String title) {
		
		context = ctx;
		videoUrl = url;
		pathName = "Path1";

		// The gesture callbacks below (onScroll, onLongPress, onSingleTapUp and the rest) run only
		// for events passed to gestureDetector.onTouchEvent.
		gestureDetector = new GestureDetector(this);
		// set the inflater and View object of the popup layout
		popupView=  ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popuplayout, null);
		// Touches anywhere on the popup reach onTouch here. The other constructors register only
		// the see button, and showCloseButton registers the close view.
		popupView.setOnTouchListener(this);
	  Button see = (Button) popupView.findViewById(R.id.see);
		see.setOnTouchListener(this);
			// Obtain Video view from popup View
		videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
		videoView.setDisplayMode("popup");
		videoView.setActionListener(this);
		// Playback is requested before the window exists. The view is attached later, by the
		// posted runnable.
		videoView.playUrl(videoUrl,title);
		videoView.setDisplayCallback(this);
		videoView.setTouchCallback(this);

 		new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
						   WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
						   WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						   | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						   ,PixelFormat.TRANSLUCENT);
params = new WindowManager.LayoutParams(
					   WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

 		params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		// These are the flags the window ends up with. Not focusable, so key input stays with what
		// is underneath. Not touch modal, so touches outside pass through. Watch outside touch, so
		// ACTION_OUTSIDE reaches onTouch. Android delivers ACTION_OUTSIDE only with
		// FLAG_WATCH_OUTSIDE_TOUCH, and among the constructors only this one sets it.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
 		params.format = PixelFormat.TRANSPARENT;
		params.x=10;
		params.y=10;
 		// With false, getWindowFlags adds SYSTEM_UI_FLAG_FULLSCREEN and SYSTEM_UI_FLAG_LOW_PROFILE
 		// to the layout and navigation flags. This is the only constructor that sets
 		// systemUiVisibility.
 		params.systemUiVisibility = getWindowFlags(false);
		// Only this constructor takes the width from R.dimen.popw. The others use R.dimen.pop for
		// both sides, giving a square window.
		params.width = ctx.getResources().getDimensionPixelSize(R.dimen.popw);
		params.height = ctx.getResources().getDimensionPixelSize(R.dimen.pop);

		// windowManager is needed to add View to window
		windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

		// The Handler is bound to the constructing thread's Looper, so that thread must have one.
		// The addView runs only after the constructor returns, and setPopupWindow is called after
		// it, so the video view receives a window that is already attached.
		new Handler().post(new Runnable() {

			public void run()
			{
					windowManager.addView(popupView, params);

				videoView.setPopupWindow(windowManager,popupView,params);

			}
		});
	}

	/**
	 * Plays the YouTube id url in the format requiredFormat at qualityHeight.
	 */
	public PopupVideoPlayer(Context ctx, String url,String requiredFormat,int qualityHeight) {

		context = ctx;
		videoUrl = url;
		pathName = "urlr";

		gestureDetector = new GestureDetector(this);
		// set the inflater and View object of the popup layout
		popupView=  ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popuplayout, null);

		Button see = (Button) popupView.findViewById(R.id.see);
		if(see!=null) {
			see.setOnTouchListener(this);
		}




 		videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
		videoView.setDisplayMode("popup");
		videoView.setActionListener(this);
		// The stream is looked up first; start below takes effect once it is prepared.
		videoView.playYouTubeId(url,requiredFormat,qualityHeight);

		videoView.setTouchCallback(this);
		// The display callback is what routes the fullscreen button back to onFullscreenChanged.
		videoView.setDisplayCallback(this);

		videoView.videoFrame.setBackgroundResource(R.drawable.trans);

				// The player is started here, before the overlay window is added by the posted
				// runnable.
				videoView.getPlayer().start();

		new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT
				, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
				, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);


		// A default LayoutParams is MATCH_PARENT in both directions, so the width and height set
		// below are what size the window.
		params = new WindowManager.LayoutParams();
  		// Only FLAG_NOT_FOCUSABLE is set. Without FLAG_WATCH_OUTSIDE_TOUCH this window receives no
  		// ACTION_OUTSIDE, so onTouch's dimming branch and onViewTouched's release branch are not
  		// reached through it.
  		params.flags  = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PixelFormat.RGBA_8888;
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.x=10;
		params.y=10;
		params.width = ctx.getResources().getDimensionPixelSize(R.dimen.pop);
		params.height = ctx.getResources().getDimensionPixelSize(R.dimen.pop);


		// windowManager is needed to add View to window
		windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		new Handler().post(new Runnable() {

			public void run()
			{
				windowManager.addView(popupView, params);
  				// setPopupWindow gets the same params object the gesture handlers later mutate, so
  				// both sides see one window state.
  				videoView.setPopupWindow(windowManager,popupView,params);
			}
		});
	}

	/**
	 * Starts url through playUrlAt from position under title, with the square pop-sized window
	 * that most constructors use.
	 */
	public PopupVideoPlayer(Context ctx, String url,String title,int position,boolean isLocal) {

		context = ctx;
		videoUrl = url;
		pathName = "Path1";

		gestureDetector = new GestureDetector(this);
		// set the inflater and View object of the popup layout
		popupView=  ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popuplayout, null);

		Button see = (Button) popupView.findViewById(R.id.see);
		see.setOnTouchListener(this);


		// Obtain Video view from popup View
		videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
		videoView.setDisplayMode("popup");
		videoView.setActionListener(this);
		videoView.playUrlAt(url,title,position);
		videoView.setDisplayCallback(this);
		videoView.setTouchCallback(this);

		new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT
				, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
				, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);


		params = new WindowManager.LayoutParams();
		params.flags  = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PixelFormat.RGBA_8888;
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.x=10;
		params.y=10;
		params.width = ctx.getResources().getDimensionPixelSize(R.dimen.pop);
		params.height = ctx.getResources().getDimensionPixelSize(R.dimen.pop);


		// windowManager is needed to add View to window
		windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		new Handler().post(new Runnable() {

			public void run()
			{
				// The addView and setPopupWindow are posted in the same order as in the other
				// constructors.
				windowManager.addView(popupView, params);
				videoView.setPopupWindow(windowManager,popupView,params);

			}
		});

	}
	/**
	 * Loads a playlist instead of a single URL. videoUrl is not assigned here and stays null for
	 * this instance.
	 */
	public PopupVideoPlayer(Context ctx, String playlistId,String requiredFormat,int qualityHeight,boolean autoPlay,String accessToken) {

		context = ctx;


		pathName = "urlr";

		gestureDetector = new GestureDetector(this);
		// set the inflater and View object of the popup layout
		popupView=  ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popuplayout, null);

		Button see = (Button) popupView.findViewById(R.id.see);
		if(see!=null) {
			see.setOnTouchListener(this);
		}

		videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
		videoView.setDisplayMode("popup");
		// The view's auto-play is forced on whatever autoPlay is. The autoPlay argument only
		// reaches loadPlaylist.
		videoView.setAutoPlay(true);
		videoView.setActionListener(this);
		videoView.setTouchCallback(this);
		videoView.setDisplayCallback(this);
		videoView.setAutoPlay(true);


		// Software mode is set before loading. onControlsShown later switches to MODE_NATIVE and
		// onPopupMoreClicked back to MODE_SOFTWARE.
		videoView.setVideoType(CompatVideoView.MODE_SOFTWARE);

		// With no accessToken the plain playlist load is used. Otherwise the variant that sends the
		// token is.
		if(accessToken==null) {


			videoView.loadPlaylist(playlistId, requiredFormat, qualityHeight, autoPlay);
		}else {

			videoView.loadPlaylist(playlistId,accessToken,requiredFormat,qualityHeight,autoPlay);
		}


		// Registers for playlist events. onPlaylistClicked then shows the close button.
		videoView.setEventListener(this);

		new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT
				, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
				, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);


		// this.params is the same shared field the other constructors assign without the prefix.
		this.params = new WindowManager.LayoutParams();
		this.params.flags  = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		this.params.format = PixelFormat.RGBA_8888;
		this.params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT ;
		this.params.x=10;
		this.params.y=10;
		this.params.width = ctx.getResources().getDimensionPixelSize(R.dimen.pop);
		this.params.height =  ctx.getResources().getDimensionPixelSize(R.dimen.pop);


		// windowManager is needed to add View to window
		windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			new Handler().post(new Runnable() {
		public void run()
		{
			windowManager.addView(popupView, params);

			videoView.setPopupWindow(windowManager,popupView,params);

		}
	});

	}

	/**
	 * Plays a single URL through playMedia with its title and mime type.
	 */
	public PopupVideoPlayer(Context ctx, String url,String title,String mimeType) {

		context = ctx;
		videoUrl = url;
		// Both mime-type constructors use pathName "Path2". The url-based ones use "Path1" and the
		// YouTube and playlist ones "urlr".
		pathName = "Path2";

		gestureDetector = new GestureDetector(this);
		// set the inflater and View object of the popup layout
		popupView=  ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popuplayout, null);
		Button see = (Button) popupView.findViewById(R.id.see);
		see.setOnTouchListener(this);


		// Obtain Video view from popup View
		videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
		videoView.setDisplayMode("popup");
		videoView.setActionListener(this);
		// playMedia receives the stored videoUrl, which here is the same string as url.
		videoView.playMedia(videoUrl,title,mimeType);
		videoView.setDisplayCallback(this);
		videoView.setTouchCallback(this);
		new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT
				, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
				, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);


		params = new WindowManager.LayoutParams();
		params.flags  = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PixelFormat.RGBA_8888;
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.x=10;
		params.y=10;
		params.width = ctx.getResources().getDimensionPixelSize(R.dimen.pop);
		params.height =  ctx.getResources().getDimensionPixelSize(R.dimen.pop);


		// windowManager is needed to add View to window
		windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		new Handler().post(new Runnable() {
			public void run()
			{
				windowManager.addView(popupView, params);

				videoView.setPopupWindow(windowManager,popupView,params);

			}
		});


	}

	/**
	 * Plays url (a file path) through playMediaAt with its title and mime type, from position.
	 */
	public PopupVideoPlayer(Context ctx, String url,String title,String mimeType,int position) {


		context = ctx;
		videoUrl = url;


		pathName = "Path2";

		gestureDetector = new GestureDetector(this);
		// set the inflater and View object of the popup layout
		popupView=  ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popuplayout, null);
		Button see = (Button) popupView.findViewById(R.id.see);
		see.setOnTouchListener(this);


		// Obtain Video view from popup View
		videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
		videoView.setDisplayMode("popup");
		videoView.setActionListener(this);
		// Same as the previous constructor except that playback begins at position through
		// playMediaAt.
		videoView.playMediaAt(videoUrl,title,mimeType,position);
		videoView.setDisplayCallback(this);
		videoView.setTouchCallback(this);
		new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT
				, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
				, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);


		this.params = new WindowManager.LayoutParams();
		this.params.flags  = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		this.params.format = PixelFormat.RGBA_8888;
		this.params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		this.params.x=10;
		this.params.y=10;
		this.params.width = ctx.getResources().getDimensionPixelSize(R.dimen.pop);
		this.params.height =  ctx.getResources().getDimensionPixelSize(R.dimen.pop);


		// windowManager is needed to add View to window
		windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		new Handler().post(new Runnable() {
			public void run()
			{
				windowManager.addView(popupView, params);


				videoView.setPopupWindow(windowManager,popupView,params);

			}
		});


	}

	/**
	 * The same string is passed as both arguments to playLocal. pathName is left unset here.
	 */
	public PopupVideoPlayer(Context ctx, String url,boolean isLocal) {

		context = ctx;
		this.videoUrl = url;

		gestureDetector = new GestureDetector(this);
		// set the inflater and View object of the popup layout
		popupView=  ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popuplayout, null);

		Button see = (Button) popupView.findViewById(R.id.see);
		if(see!=null) {
			see.setOnTouchListener(this);
		}

		// Obtain Video view from popup View
		videoView = (VideoViewEx13) popupView.findViewById(R.id.youtube_view);
		videoView.setDisplayMode("popup");
		videoView.setActionListener(this);
		videoView.playLocal(this.videoUrl,this.videoUrl);
		videoView.setTouchCallback(this);
		videoView.setDisplayCallback(this);

		new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT
				, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
				, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);


		params = new WindowManager.LayoutParams();
		params.flags  = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PixelFormat.RGBA_8888;
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.x=10;
		params.y=10;
		params.width = ctx.getResources().getDimensionPixelSize(R.dimen.pop);
		params.height = ctx.getResources().getDimensionPixelSize(R.dimen.pop);


		// windowManager is needed to add View to window
		windowManager = (WindowManager) ctx.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		new Handler().post(new Runnable() {

			public void run()
			{
				windowManager.addView(popupView, params);
				videoView.setPopupWindow(windowManager,popupView,params);

			}
		});

	}

	/**
	 * Both offsets are measured from the first down event e1 to the current event e2, not from the
	 * previous scroll step. Each call adds the full distance dragged so far. The change is applied
	 * at once through updateViewLayout.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
		Log.d("OnSroll", "start= "+(int)(e2.getX()-e1.getX())+" , finesh= "+(int)(e2.getY()-e1.getY())+" , vx="+(params.width-(int)(e2.getX()-e1.getX()))+" , v2="+params.width);
		if(dragMode) {
			// Only movement toward the right and bottom is capped, by the room left before the
			// window edge reaches the display edge. Example: display width 1080, params.width 300,
			// params.x 700 leaves 80 px. A drag of 120 px moves x to 780, and the right edge sits
			// at 1080.
			params.x += Math.min((int) (e2.getX() - e1.getX()), windowManager.getDefaultDisplay().getWidth() - params.width - params.x);
			params.y += Math.min((int) (e2.getY() - e1.getY()), windowManager.getDefaultDisplay().getHeight() - params.height - params.y);
		}else {
			// Dragging left or up grows the window, since the offset is subtracted. Width stays in
			// 150 to 300 px and height in 150 to 400 px. Example: width 250 and a drag of +120
			// give 130, raised to 150.
			params.width = Math.min(Math.max(params.width-(int)(e2.getX()-e1.getX()),150),300);
			params.height = Math.min(Math.max(params.height-(int)(e2.getY()-e1.getY()),150),400);
		}
		windowManager.updateViewLayout(popupView, params);
		// Returning false leaves the scroll unconsumed by this detector.
		return false;
	}

	public interface PopupListener {

	}
	boolean longPressed=false;
	@Override
	public void onLongPress(MotionEvent e) {
		Log.d("OnSroll", "onLongPress");
		// longPressed latches on the first long press. Nothing in this class resets it, so later
		// long presses only log the first message.
		if(!longPressed){
			longPressed=true;
			Log.d("OnSroll", "onLongPressT");

		}
	}


	// System UI visibility flags for the popup window
	public int getWindowFlags(boolean immersiveModeSupported)
	{
		// The only call, from the first constructor, passes false.
		if (!immersiveModeSupported)
		{
			return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LOW_PROFILE
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		} else
		{
			return	          View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
	}

	@Override
	public void onControlsShown() {
		videoView.setVideoType(CompatVideoView.MODE_NATIVE);
		// After removeView, popupView is no longer attached to windowManager.
		windowManager.removeView(popupView);
		// Decrements the counter with a floor of zero. 3 becomes 2, 1 becomes 0, and 0 stays 0
		// instead of going to -1.
		PopupPlayerService.activeCount = PopupPlayerService.activeCount - 1 < 1 ? 0 : PopupPlayerService.activeCount - 1;
	}

	@Override
	public void onClick(View v) {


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
	public void onShowPress(MotionEvent e) {
		Log.d("OnSroll", "onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Only params is changed, with no updateViewLayout. The 200 × 200 px size shows up at the
		// next updateViewLayout that uses params, such as one from onScroll or onTouch.
		params.width=200;
		params.height=200;
		Log.d("OnSroll", "onSingleTapUp");
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		this.mediaPlayer.start();
	}


	@Override
	public void onScale(float scale, ScaleGestureDetector detector) {

	}

	@Override
	public void onScaleBegin(ScaleGestureDetector detector) {

	}

	/**
	 * Passes the buffered percentage straight to the video view.
	 */
	public void setBufferProgress(int percent) {
videoView.setBufferProgress(percent);
	}

	/**
	 * Shows the popup again after onPopupMoreClicked hid it.
	 */
	public void showPopup() {
		// Reverses the flag pair that onPopupMoreClicked passes to setVideoFlags.
		videoView.setVideoFlags(false, true);
		popupView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPopupMoreClicked(MediaPlayer player,List<MediaItem> items,MediaItem current,String url,String title,String streamLabel,String thumbnailUrl) {
		videoView.setVideoType(CompatVideoView.MODE_SOFTWARE);
		videoView.setVideoFlags(true,false);
		// INVISIBLE hides the content but keeps the view attached to the window manager, so
		// showPopup can bring it back without another addView.
		popupView.setVisibility(View.INVISIBLE);
	}

	// Toggles the popup between fullscreen and its normal size
	@Override
	public void onFullscreenChanged(boolean landscape, MediaPlayer player,boolean fullscreenRequested) {


		Log.d("err" ,"ss"+windowManager.getDefaultDisplay().getOrientation());
 		// The branch depends on the fullScreen field alone. landscape, player and
 		// fullscreenRequested do not affect which way the toggle goes.
 		if(!fullScreen) {
			savedLayoutParams=params;
			params.screenOrientation =ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

			// At Surface.ROTATION_90 the display width and height map
			// directly onto the window. Otherwise they are swapped so the window takes landscape
			// proportions.
			if (windowManager.getDefaultDisplay().getOrientation() == Surface.ROTATION_90) {
				// Example: at ROTATION_90 with a reported 2340 × 1080 display, the window becomes
				// 2340 px wide and 1067 px high.
				params.width = windowManager.getDefaultDisplay().getWidth();
				params.height = windowManager.getDefaultDisplay().getHeight() - 13;


			} else {
				// Example: at ROTATION_0 with a reported 1080 × 2340 display, height becomes 1080
				// − 13 = 1067 and width 2340. The window takes landscape proportions before the
				// landscape orientation request applies.
				params.height = windowManager.getDefaultDisplay().getWidth() - 13;
				params.width = windowManager.getDefaultDisplay().getHeight();
			}

			windowManager.updateViewLayout(popupView, params);
			fullScreen = true;

		}else{

			// SCREEN_ORIENTATION_SENSOR hands orientation back to the sensor when leaving fullscreen.
			params.screenOrientation =ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			// Leaving fullscreen always returns to the square R.dimen.pop size, not to any size
			// set by a drag or resize before entering.
			params.width = context.getResources().getDimensionPixelSize(R.dimen.pop);
			params.height = context.getResources().getDimensionPixelSize(R.dimen.pop);

			windowManager.updateViewLayout(popupView, savedLayoutParams);
			fullScreen=false;
		}

	}


	@Override
	public void onLockChanged(boolean locked) {

	}

	@Override
	public void onViewTouched(View view, MotionEvent event) {

		// Android sends ACTION_OUTSIDE only to windows with FLAG_WATCH_OUTSIDE_TOUCH, and only the
		// first constructor sets that flag.
		if(event.getAction()==MotionEvent.ACTION_OUTSIDE){
			videoView.releasePlayer();
		}

		// The exact float comparison holds because onTouch assigns the same literal 0.4f. A
		// default LayoutParams has alpha 1, so an undimmed window skips the update.
		if(params.alpha==0.4f){
				params.alpha=1f;
				windowManager.updateViewLayout(popupView,params);
		}

		Log.d("event",MotionEvent.actionToString(event.getAction()));
	}

	@Override
	public void onMoreClicked(View moreButton, List<MediaItem> items, MediaItem current) {

	}

	@Override
	public void onCloseClicked(List<MediaItem> items, MediaItem current) {

	}

	@Override
	public void onPrepared(String id, MediaPlayer player) {

	}

	@Override
	public void onStarted(String id, MediaPlayer player) {

	}

	@Override
	public void onMutedChanged(boolean muted) {

	}

	@Override
	public void onRotationLockChanged(boolean locked) {

	}

	@Override
	public void onPlayStateChanged(String id, MediaPlayer player, boolean playing) {

	}

	@Override
	public void onNext(String id, MediaPlayer player, int index) {

	}

	@Override
	public void onPrevious(String id, MediaPlayer player, int index) {

	}

	@Override
	public void onBufferingStart(String id, MediaPlayer player) {

	}

	@Override
	public void onBufferingEnd(String id, MediaPlayer player) {

	}

	@Override
	public void onCompletion(String id, MediaPlayer player) {

	}

	@Override
	public void onPopupCloseClicked() {

	}

	@Override
	public void onControlsHidden() {

	}

	/**
	 * Set on ACTION_DOWN over the see button to the gap between the raw pointer position and the
	 * window size at that moment. ACTION_MOVE uses the gap to turn the pointer position back into
	 * a size.
	 */
	private int touchOffsetX;
	private int touchOffsetY;
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// For every view except the see button, an outside touch dims the window to alpha 0.4 and
		// any other touch restores alpha 1.
		if(event.getAction() == MotionEvent.ACTION_OUTSIDE && view.getId() != R.id.see) {
			params.alpha=0.4f;
			windowManager.updateViewLayout(popupView, params);
		}else if(event.getAction() != MotionEvent.ACTION_OUTSIDE && view.getId() != R.id.see){
			if( params.alpha==0.4f){
				params.alpha=1f;
				windowManager.updateViewLayout(popupView,params);
			}
		}

		Log.d("ev",MotionEvent.actionToString(event.getAction()));
		// The see button acts as a resize handle. Dragging it changes params.width and
		// params.height, not the window position.
		if(view.getId()==R.id.see){
			int rawX = (int) event.getRawX();
			int rawY = (int) event.getRawY();

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Example: width 400 and a down at rawX 500 give touchOffsetX 100. A move to
					// rawX 560 then sets width 460, so the window grows by exactly the finger's
					// travel.
					touchOffsetX  = rawX - params.width;
					touchOffsetY = rawY - params.height;
					Log.d("Rowxy",touchOffsetX+","+touchOffsetY);

					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_POINTER_UP:
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_MOVE:

						params.width = rawX - touchOffsetX;
					Log.d("Rowxy",rawX+touchOffsetX+","+params.width);
						params.height = rawY - touchOffsetY;
						// Each side has a floor of R.dimen.pop but no upper limit here. A drag
						// that would shrink the window further leaves it at that size.
						if (params.width < context.getResources().getDimensionPixelSize(R.dimen.pop)) {
							params.width = context.getResources().getDimensionPixelSize(R.dimen.pop);
						}
						if (params.height < context.getResources().getDimensionPixelSize(R.dimen.pop)) {
							params.height = context.getResources().getDimensionPixelSize(R.dimen.pop);
						}

					windowManager.updateViewLayout(popupView, params);
					break;

			}
		}
		Log.d("Row",""+view.getId());
		// Returning true for ACTION_DOWN is what makes Android deliver the following MOVE and UP
		// events of the gesture to this listener.
		return  true;
	}

	@Override
	public void onPreviewReady(CueIndex cue) {

	}
	public void setListener(PopupListener listener){
		this.listener = listener;
	}
	String videoUrl;
	private String pathName;
	private VideoViewEx13 videoView;
	private MediaPlayer mediaPlayer;
	private WindowManager windowManager;
	private View popupView;
	/**
	 * One object shared by every handler and by the video view through setPopupWindow. Handlers
	 * mutate it and then call updateViewLayout. showCloseButton replaces it with a new object.
	 */
	private WindowManager.LayoutParams params;
	private GestureDetector gestureDetector;
	private PopupListener listener;
	private Context context;

	@Override
	public void onFileLoaded(File file) {

	}

	@Override
	public void onQualityChanged(String url, int height) {

	}

	@Override
	public void onOpenInApp(String videoId, String kind) {

	}

	@Override
	public void onResolutionsLoaded(List<MediaItem> items, Object controller) {

	}

	@Override
	public void onPlaylistClicked(ArrayList<HashMap<String, String>> playlist) {

		// Each playlist click rebuilds params, so any move, resize or fullscreen state set since
		// is replaced by 340 × 500 dp at (10, 10).
		showCloseButton();

	}


	@Override
 	public void onItemsReady(List<String> titles) {

	}

	/**
	 * Replaces params with a fresh 340 × 500 dp window at (10, 10) and applies it to popupView. At
	 * a display density of 2.0 that is 680 × 1000 px.
	 */
	public void showCloseButton() {
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The close view, if the layout has one, gets this as its touch listener. Its touches then
		// take onTouch's non-see branch.
		View close = popupView.findViewById(R.id.close);
		if(close != null) {
			close.setOnTouchListener(this);
		}

		new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT
				, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
				, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.RGBA_8888);


		// Any flags, alpha or screenOrientation on the previous params are dropped with it. Only
		// FLAG_NOT_FOCUSABLE is carried into the new window state.
		params = new WindowManager.LayoutParams();
		params.flags  = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ;
 		params.format = PixelFormat.RGBA_8888;
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.x=10;
		params.y=10;
		 params.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,340,context.getResources().getDisplayMetrics());

		params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,500,context.getResources().getDisplayMetrics());



		// windowManager is needed to add View to window
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		new Handler().post(new Runnable() {
			public void run()
			{
				// This uses updateViewLayout, not addView, so popupView must already be attached.
				// Posting queues this behind the constructor's posted addView when both run on the
				// same Looper.
				windowManager.updateViewLayout(popupView, params);
				videoView.setPopupWindow(windowManager,popupView,params);

			}
		});



	}



}

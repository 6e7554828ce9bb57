/*
 * Runs as an Android Service driven by start intents whose "EXTRA_BB" string picks a command: it
 * creates PopupVideoPlayer instances for playlist URLs, file paths and live streams, and registers
 * itself as each one's listener. After every command it enters the foreground with a notification
 * and registers a PlaybackReceiver for "popup.player.ACTION". Gesture and touch callbacks move or
 * resize a popup view through the WindowManager. They edit the shared layoutParams and push them
 * with updateViewLayout. Binding returns a LocalBinder that hands back this instance.
 */
package com.Jalvotec.Playersuper;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

public class BackgroundPlayerService extends Service implements
		GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener ,PlaybackCallback, TouchListener ,PlayerListener ,PopupVideoPlayer.PopupListener {
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private View popupView;
	/**
	 * Set on ACTION_DOWN in onTouch as the raw touch position minus the current size, and read on
	 * ACTION_MOVE.
	 */
	private int touchOffsetX;
	private int touchOffsetY;
	/**
	 * Only onLongPress sets this, and only the first time.
	 */
	boolean longPressed = false;
	/**
	 * Chooses what onScroll does: true moves the popup, false resizes it.
	 */
	boolean dragMode = true;
	/**
	 * Picks the branch of onFullscreenChanged and is flipped by each call.
	 */
	boolean fullScreen = false;
	private PlaybackReceiver receiver;
	private Notification notification;
	/**
	 * Holds the layout copied on entering full screen; applied again on leaving it.
	 */
	private WindowManager.LayoutParams savedLayoutParams;
	/**
	 * 0 until closePlayer starts PlayerActivity2, then 1, so the activity is launched at most once
	 * per service instance.
	 */
	private int playerLaunched;
	private String path;
	/**
	 * Set by startForegroundPlayback so that stopForegroundPlayback calls stopForeground only
	 * after a start.
	 */
	private boolean playing;
	/**
	 * Application context stored by each command method; onTouch and onFullscreenChanged read the
	 * pop dimension through it.
	 */
	private Context context ;
String playlistUrl;
MediaPlayer mediaPlayer;
IBinder binder = new LocalBinder();

	public void readUrlRequest(Intent intent){

		// Stores the application context for the later resource lookups in onTouch and
		// onFullscreenChanged.
		context = getApplicationContext();

		// A missing "EXTRA_BB" extra gives null here, and equals then throws NullPointerException.
		String op=intent.getStringExtra("EXTRA_BB");
		if(op.equals("urlr")){
        	MediaItem m=(MediaItem)intent.getSerializableExtra("urlv");
        	// The position defaults to 0 when "time" is absent.
        	int x=intent.getIntExtra("time", 0);

        	List<MediaItem> mlis=(List<MediaItem>) intent.getSerializableExtra("urls");
		}

	}

	public void readLists(Intent intent){

		context = getApplicationContext();

		List<MediaItem> mlis=(List<MediaItem>) intent.getSerializableExtra("urls");
    	MediaItem m=(MediaItem)intent.getSerializableExtra("urlv");
		VideoViewEx13 controller=PlayerActivity2.controller;

	}
	
	
	

	public void playPlaylist(Intent intent){

		context = getApplicationContext();

		// Stores the URL in the shared playlistUrl field, which playLive also writes.
		this.playlistUrl=intent.getStringExtra("EXTRA_PLAYLIST");
		
		String mime=intent.getStringExtra("EXTRA_MIme");
        // The title is taken from the "EXTRA_SHUFFLE" extra.
        String title=intent.getStringExtra("EXTRA_SHUFFLE");

        // "urlex" passes the mime type and this service as context. Other commands use the
        // application context. The buffered percentage is 0 when "EXTRA_prog" is absent.
        if(!intent.getStringExtra("EXTRA_BB").equals("urlex")){
        	
        
        	// This method keeps no reference to ps beyond the local variable.
        	PopupVideoPlayer ps = new PopupVideoPlayer(getApplicationContext(),playlistUrl, title);
        	ps.setBufferProgress(intent.getIntExtra("EXTRA_prog", 0));
            ps.setListener(this);
            
        }
        else{
        	
            PopupVideoPlayer ps = new PopupVideoPlayer(this, playlistUrl, title , mime);
            ps.setBufferProgress(intent.getIntExtra("EXTRA_prog", 0));
            ps.setListener(this);
            
        }
	}
    public void closePlayer() {
    	// The first "note" command opens PlayerActivity2; later ones do nothing because
    	// playerLaunched is then 1.
    	if(playerLaunched==0){
    		Intent intent = new Intent(this, PlayerActivity2.class);
    		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		playerLaunched=1;
    		startActivity(intent);
    	}
    }

	@Override
	public IBinder onBind(Intent intent) {
		 // Each bind creates a new MediaPlayer and replaces the one held in the field.
		 mediaPlayer = new MediaPlayer();
		 return binder;
	}

	@Override
	public void onCreate() {
		// The receiver is created here but registered only in startForegroundPlayback.
		receiver = new PlaybackReceiver();
		players =new ArrayList<PopupVideoPlayer>();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		  // Both calls share one try block, so if unregisterReceiver throws, removeView is
		  // skipped; stopForegroundPlayback still runs after the catch.
		  try {
	            unregisterReceiver(receiver);
	            windowManager.removeView(popupView);
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
	        stopForegroundPlayback();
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
			Log.d("OnSroll","onLongPressT");

		}
	} 
	
	@Override
	public void onLowMemory(){
		super.onLowMemory();
		// Asks the runtime for a garbage collection when the system reports low memory.
		Runtime.getRuntime().gc();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// The finger's move since the last event (distanceX/Y run the other way).
		int s =(int) -distanceX , f =(int) -distanceY ;
		Log.d("OnSroll", "start= " +s+ " , finesh= "+f  + " , vx=" +( layoutParams.width -s)+ " , v2="+ layoutParams.width);
		// Drag mode caps only moves toward the right and bottom edges. Example: display width
		// 1080, popup width 300 and x 700 leave 80 pixels of room, so s = 120 moves x only to 780.
		if (dragMode) {
			layoutParams.x += Math.min(s,
					windowManager.getDefaultDisplay().getWidth()
							- layoutParams.width - layoutParams.x);
			layoutParams.y += Math.min(f,
					windowManager.getDefaultDisplay().getHeight()
							- layoutParams.height - layoutParams.y);
		} else {
			// The size grows as the finger moves left or up, clamped to 150..300 wide and 150..400
			// high. Example: width 200 with s = -80 gives 280; with s = -200 it gives 400, which
			// is cut to 300.
			layoutParams.width = Math.min(Math.max(layoutParams.width
					- s, 150), 300);

			layoutParams.height = Math.min(Math.max(layoutParams.height
					- f, 150), 400);
		}
		windowManager.updateViewLayout(popupView, layoutParams);
		// Returning false leaves the event unconsumed.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.d("OnSroll", "onShowPress");

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// The 200 by 200 size reaches the window only when a later updateViewLayout call runs,
		// such as from onScroll or onTouch.
		layoutParams.width = 200;
		layoutParams.height = 200;
		Log.d("OnSroll", "onSingleTapUp");
		return false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// "urlex" and "liveex" reach the same methods as "url" and "live", which choose their own
		// branch. An unknown command runs no handler but still reaches startForegroundPlayback.
		if(intent.getStringExtra("EXTRA_BB").equals("url")){
			playPlaylist(intent);
		}
		else if(intent.getStringExtra("EXTRA_BB").equals("note")){
			closePlayer();
		}
		else if(intent.getStringExtra("EXTRA_BB").equals("urlr")){
			readUrlRequest(intent);
		}else if(intent.getStringExtra("EXTRA_BB").equals("Path1") || intent.getStringExtra("EXTRA_BB").equals("Path2") ){
			playPath(intent);
		}
		else if (intent.getStringExtra("EXTRA_BB").equals("live")){
			this.playLive(intent);
		}
		else if (intent.getStringExtra("EXTRA_BB").equals("lives")){
			this.readLists(intent);
		
		}
		else if (intent.getStringExtra("EXTRA_BB").equals("urlex")){
			playPlaylist(intent);
		}
		else if (intent.getStringExtra("EXTRA_BB").equals("liveex")){
			playLive(intent);
		}
		// Runs after every command, including "note" and unmatched ones.
		startForegroundPlayback();
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// start intents are still pending.
		return START_NOT_STICKY;
	}



	private void startForegroundPlayback() {
		// Fills the notification field; the foreground call below uses the separate notice object.
		buildNotification();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("popup.player.ACTION");
		registerReceiver(receiver, intentFilter);
		Log.w(this.getClass().getName(), "Got to play()!");
		playing = true;

		
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// broadcast intent with the request extra
		Intent buttonClicked = new Intent();
		buttonClicked.setAction("popup.player.ACTION");
		buttonClicked.putExtra("RQS", 1);
		// FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's extras,
		// here "RQS" = 1.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				buttonClicked, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notice = new Notification(
				R.drawable.actionbar_bg,
				"Can you See the Popup Window?", System.currentTimeMillis());

		// FLAG_NO_CLEAR keeps the notice from being removed by the user's clear-all action.
		notice.flags |= Notification.FLAG_NO_CLEAR;
		// Puts the service in the foreground state with this notice under id 1337.
		startForeground(1337, notice);

	}
	private void stopForegroundPlayback() {
		if (playing) {
			Log.w(this.getClass().getName(), "Got to stop()!");
	 
			playing = false;
			stopForeground(true);
		}
	}
	public class LocalBinder extends Binder {
		/**
		 * Works only for clients in the same process, which cast the IBinder from onBind to
		 * LocalBinder.
		 */
		public BackgroundPlayerService getService() {
			// Return this instance so clients can call public methods
			return BackgroundPlayerService.this;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
			// Only the view with id see is resized; every view's event is logged and consumed by
			// returning true.
			if(v.getId()==R.id.see){
				int rawX = (int) event.getRawX();
				int rawY = (int) event.getRawY();
	 
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
	 
				case MotionEvent.ACTION_DOWN:
					// On move, the size follows the finger. Example: height 200 and a down at rawY
					// 400 give an offset of 200, so moving to rawY 450 makes the height 250.
					touchOffsetX = rawX - layoutParams.width;
					touchOffsetY = rawY - layoutParams.height;
					Log.d("Rowxy",touchOffsetX+","+touchOffsetY);
					break;
	 
				case MotionEvent.ACTION_MOVE:
					layoutParams.width = rawX - touchOffsetX;
					Log.d("Rowxy",(rawX+touchOffsetX)+","+layoutParams.width);
					layoutParams.height = rawY - touchOffsetY;
					// The pop dimension sets a minimum size only; there is no upper bound.
					if(layoutParams.width<context.getResources().getDimensionPixelSize(R.dimen.pop)){
						layoutParams.width= context.getResources().getDimensionPixelSize(R.dimen.pop);
					}
					if(layoutParams.height<context.getResources().getDimensionPixelSize(R.dimen.pop)){
						layoutParams.height=context.getResources().getDimensionPixelSize(R.dimen.pop);
					}
					
					windowManager.updateViewLayout(popupView, layoutParams);
					break;
				}
	
			}
		
		Log.d("Row",""+v.getId());
		return true;
	}
	void buildNotification() {

	    Intent intent = new Intent();
	    // The PendingIntent wraps an empty Intent with flags 0.
	    PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, 0);

	    // build the notification
	    notification = new Notification(
	    		R.drawable.audio_vol,
	        "Uploading file",
	        System.currentTimeMillis());

	    // keep the notification as an ongoing event
	    notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;

	    // The notification uses the custom playermusic layout through RemoteViews.
	    notification.contentView = new RemoteViews(this.getApplicationContext().getPackageName(), R.layout.playermusic);
	    notification.contentIntent = contentIntent;
	    notification.contentView.setTextViewText(R.id.titleplayer, "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd HD");
	        Log.i("FOO", "Notification started");

	}
	@Override
	public void onClick(View view) {
		
	}
	@Override
	public void onFullscreenChanged(boolean landscape, MediaPlayer player, boolean fullscreenRequested) {
		Log.d("err","ss"+windowManager.getDefaultDisplay().getOrientation());
		if (!fullScreen) {
			// Save a copy of the current layout, so the edits below leave it as it was
			savedLayoutParams = new WindowManager.LayoutParams();
			savedLayoutParams.copyFrom(layoutParams);

			// Change orientation to landscape
			layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

			// When the orientation value equals ORIENTATION_PORTRAIT, the popup takes the display
			// size minus 13 pixels of height, for example 1080 by 1907 on a 1080 by 1920 display;
			// otherwise the two display sides are swapped.
			if (windowManager.getDefaultDisplay().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				layoutParams.width = windowManager.getDefaultDisplay()
						.getWidth();
				layoutParams.height = windowManager.getDefaultDisplay()
						.getHeight() - 13;
			} else {
				layoutParams.height = windowManager.getDefaultDisplay()
						.getWidth() - 13;
				layoutParams.width = windowManager.getDefaultDisplay()
						.getHeight();
			}
			windowManager.updateViewLayout(popupView, layoutParams);

			// Toggle the fullScreen flag
			fullScreen = true;
		} else {
			layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			layoutParams.width = context.getResources().getDimensionPixelSize(
					R.dimen.pop);
			layoutParams.height = context.getResources()
					.getDimensionPixelSize(R.dimen.pop);

			// The window gets the saved copy, while layoutParams keeps the pop-size values that
			// later gestures start from.
			windowManager.updateViewLayout(popupView, savedLayoutParams);

			// Toggle the fullScreen flag
			fullScreen = false;

		}
		
		
	}
	@Override
	public void onLockChanged(boolean locked) {
		
	}
	@Override
	public void onMutedChanged(boolean muted) {
		
	}
	@Override
	public void onRotationLockChanged(boolean locked) {
		
	}
	@Override
	public void onPopupMoreClicked(MediaPlayer player, List<MediaItem> items,
			MediaItem current, String url, String title,
			String streamLabel, String thumbnailUrl) {
		
	}
	@Override
	public void onMoreClicked(View moreButton, List<MediaItem> items,
			MediaItem current) {
		
	}
	@Override
	public void onOpenInApp(String videoId, String kind) {
		
	}
	List<PopupVideoPlayer> players;
	public static int activeCount;
	public void playPath(Intent intent) {
		context = getApplicationContext();
        String filePath=intent.getStringExtra("path");
        int position=intent.getIntExtra("time", 0);
        String title=intent.getStringExtra("tit");
        String mimeType=intent.getStringExtra("mim");
        PopupVideoPlayer ps;
        
        // "Path2" plays the "path" extra with its mime type.
        if (!intent.getStringExtra("EXTRA_BB").equals("Path2")){
        	// Stores a fixed string in the path field.
        	this.path ="mnt/sdcard/Big Buck Bunny animation (1080p HD).3gp";
        	ps = new PopupVideoPlayer(getApplicationContext(),filePath,title,position,true);
        }else{
        	
        	ps = new PopupVideoPlayer(this, filePath, title, mimeType, position);
        }
        // The buffered percentage is 0 when "EXTRA_prog" is absent.
        ps.setBufferProgress(intent.getIntExtra("EXTRA_prog", 0));
        ps.setListener(this);
	}
	@Override
	public void onCloseClicked(List<MediaItem> items, MediaItem current) {
		
	}
	@Override
	public void onPopupCloseClicked() {
		// The view is hidden but stays attached to the window; onDestroy removes it.
		popupView.setVisibility(View.INVISIBLE);
	}
	public void playLive(Intent intent) {

		context = getApplicationContext();
        this.playlistUrl=intent.getStringExtra("EXTRA_PLAYLIST");
        String res =intent.getStringExtra("EXTRA_res");
        // The height defaults to 240 when "EXTRA_higt" is absent.
        int height = intent.getIntExtra("EXTRA_higt",240);
        
        
        
        // "live" passes the "EXTRA_res" value and the height; "liveex" uses the constructor taking
        // true and ignores both.
        if(!intent.getStringExtra("EXTRA_BB").equals("liveex")){
        	PopupVideoPlayer ps = new PopupVideoPlayer(getApplicationContext(),playlistUrl, res , height);
        	ps.setListener(this);
        }
        else{
        	PopupVideoPlayer ps = new PopupVideoPlayer(getApplicationContext(),playlistUrl ,true );
            ps.setListener(this);
          

        }
		
	}
	@Override
	public void onViewTouched(View view, MotionEvent event) {
		
	}
}

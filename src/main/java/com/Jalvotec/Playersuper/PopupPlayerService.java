/*
 * Runs as a started-only Android Service: "EXTRA_BB" in each start intent selects a command that
 * creates a PopupVideoPlayer for a playlist URL, file path, live stream or live playlist, with
 * this service as listener. Every command ends by entering the foreground and registering a
 * PlaybackReceiver for "popup.player.ACTION". The "note" command first reshows and removes the
 * newest entry of the players list, and only when that list is empty launches PlayerActivity2
 * once. Touch and gesture callbacks drag or resize the popup by editing the shared layoutParams
 * and applying them through the WindowManager. onFullscreenChanged switches between a full-display
 * size and the saved layout.
 */
package com.Jalvotec.Playersuper;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

public class PopupPlayerService extends Service implements
		GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener ,PlaybackCallback, TouchListener ,PlayerListener ,PopupVideoPlayer.PopupListener {
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private View popupView;
	/**
	 * Offsets recorded on ACTION_DOWN in onTouch, so that ACTION_MOVE can turn raw positions into
	 * a size.
	 */
	private int touchOffsetX;
	private int touchOffsetY;
	boolean longPressed = false;
	/**
	 * True makes onScroll move the popup, false makes it resize it.
	 */
	boolean dragMode = true;
	/**
	 * Selects the branch in onFullscreenChanged; each call flips it.
	 */
	boolean fullScreen = false;
	private PlaybackReceiver receiver;
	private Notification notification;
	/**
	 * Layout copy taken on entering full screen and restored on leaving.
	 */
	private WindowManager.LayoutParams savedLayoutParams;
	/**
	 * Becomes 1 after the first launch of PlayerActivity2, so closePlayer launches it at most once
	 * per instance.
	 */
	private int playerLaunched;
	private String path;
	/**
	 * Guards stopForegroundPlayback so stopForeground runs only after startForegroundPlayback.
	 */
	private boolean playing;
	/**
	 * Application context saved by the command methods; onTouch and onFullscreenChanged use it for
	 * the pop dimension.
	 */
	private Context context ;
String playlistUrl;

	

	public void readUrlRequest(Intent intent){

		context = getApplicationContext();

		// A start intent without "EXTRA_BB" makes op null, and equals throws NullPointerException.
		String op=intent.getStringExtra("EXTRA_BB");
		if(op.equals("urlr")){
        	MediaItem m=(MediaItem)intent.getSerializableExtra("urlv");
        	// The position defaults to 0.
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
	
	
	

	/**
	 * For "urlex" the player gets the mime type and this service as context. Any other command
	 * gives it the application context and no mime type. The buffered percentage is 0
	 * when "EXTRA_prog" is absent.
	 */
	public void playPlaylist(Intent intent){

		context = getApplicationContext();

		// Writes the shared playlistUrl field, which playLive and playLivePlaylist also overwrite.
		this.playlistUrl=intent.getStringExtra("EXTRA_PLAYLIST");
		
		String mime=intent.getStringExtra("EXTRA_MIme");
        String title=intent.getStringExtra("EXTRA_SHUFFLE");

        if(!intent.getStringExtra("EXTRA_BB").equals("urlex")){
        	
        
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
	public void playLive(Intent intent){

		context = getApplicationContext();
        this.playlistUrl=intent.getStringExtra("EXTRA_PLAYLIST");
        String res =intent.getStringExtra("EXTRA_res");
        // Defaults to 240 when "EXTRA_higt" is missing.
        int height = intent.getIntExtra("EXTRA_higt",240);
        
        
        
        // Only "liveex" takes the constructor with true; it ignores the resolution and height read
        // above.
        if(!intent.getStringExtra("EXTRA_BB").equals("liveex")){
        	PopupVideoPlayer ps = new PopupVideoPlayer(getApplicationContext(),playlistUrl, res , height);
        	ps.setListener(this);
        }
        else{
        	PopupVideoPlayer ps = new PopupVideoPlayer(getApplicationContext(),playlistUrl ,true );
            ps.setListener(this);
          

        }
	}
	
	/**
	 * Handles "livePL": one constructor receives the URL, "EXTRA_res", the height (default 240),
	 * the "built" flag (default true) and the "acc" string.
	 */
	public void playLivePlaylist(Intent intent){

		context = getApplicationContext();

        this.playlistUrl=intent.getStringExtra("EXTRA_PLAYLIST");
        String accessToken = intent.getStringExtra("acc");
        String res =intent.getStringExtra("EXTRA_res");
        int height = intent.getIntExtra("EXTRA_higt",240);
        boolean autoPlay=intent.getBooleanExtra("built", true);
        
        
        
        PopupVideoPlayer ps = new PopupVideoPlayer(getApplicationContext(),playlistUrl, res , height , autoPlay ,  accessToken);
        ps.setListener(this);
	}
	
	public void playPath(Intent intent){

		context = getApplicationContext();
        String filePath=intent.getStringExtra("path");
        int position=intent.getIntExtra("time", 0);
        String title=intent.getStringExtra("tit");
        String mimeType=intent.getStringExtra("mim");
        PopupVideoPlayer ps;
        
        // "Path1" plays the "path" extra and stores a fixed path in this.path. "Path2" plays the
        // "path" extra with its mime type.
        if (!intent.getStringExtra("EXTRA_BB").equals("Path2")){
        	this.path ="mnt/sdcard/Big Buck Bunny animation (1080p HD).3gp";
        	ps = new PopupVideoPlayer(getApplicationContext(),filePath,title,position,true);
        }else{
        	
        	ps = new PopupVideoPlayer(this, filePath, title, mimeType, position);
        }
        // The buffered percentage defaults to 0.
        ps.setBufferProgress(intent.getIntExtra("EXTRA_prog", 0));
        ps.setListener(this);
        
	
	}
    public void closePlayer() {
    	// Works as a stack: with three entries, the one at index 2 is shown again and removed,
    	// leaving two. PlayerActivity2 is considered only when the list is empty.
    	if(players.size() > 0){
    		players.get(players.size() -1).showPopup();
    		players.remove(players.size() -1);
    	}else{
    		if(playerLaunched==0){
    			Intent intent = new Intent(this, PlayerActivity2.class);
    			// A Service context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			playerLaunched=1;
    			startActivity(intent);
    		}
    	}
    }


	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is driven only through start
		// intents.
		return null;
		
	
	}

	@Override
	public void onCreate() {
		// The receiver is registered later, in startForegroundPlayback; players starts empty here.
		receiver = new PlaybackReceiver();
		players =new ArrayList<PopupVideoPlayer>();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		  // If unregisterReceiver throws, removeView in the same try block is skipped, but
		  // stopForegroundPlayback below still runs.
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
		// Requests a garbage collection when the system reports low memory.
		Runtime.getRuntime().gc();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// s and f are the finger's move since the last event (distanceX and distanceY run the
		// other way).
		int s =(int) -distanceX , f =(int) -distanceY ;
		Log.d("OnSroll", "start= " +s+ " , finesh= "+f  + " , vx=" +( layoutParams.width -s)+ " , v2="+ layoutParams.width);
		// Drag mode limits only rightward and downward moves to the space left on the display.
		// Example: display height 1920, popup height 400 and y 1400 leave 120, so f = 200 moves y
		// only to 1520.
		if (dragMode) {
			layoutParams.x += Math.min(s,
					windowManager.getDefaultDisplay().getWidth()
							- layoutParams.width - layoutParams.x);
			layoutParams.y += Math.min(f,
					windowManager.getDefaultDisplay().getHeight()
							- layoutParams.height - layoutParams.y);
		} else {
			// Resizing subtracts the move, so moving right or down shrinks the popup; width stays
			// within 150..300 and height within 150..400. Example: height 350 with f = -100 gives
			// 450, cut to 400.
			layoutParams.width = Math.min(Math.max(layoutParams.width
					- s, 150), 300);

			layoutParams.height = Math.min(Math.max(layoutParams.height
					- f, 150), 400);
		}
		windowManager.updateViewLayout(popupView, layoutParams);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.d("OnSroll", "onShowPress");

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Sets a 200 by 200 size without calling updateViewLayout, so the window changes only on a
		// later update.
		layoutParams.width = 200;
		layoutParams.height = 200;
		Log.d("OnSroll", "onSingleTapUp");
		return false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// The chain tests the same extra repeatedly; unmatched commands run no handler but still
		// enter the foreground below.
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
		else if (intent.getStringExtra("EXTRA_BB").equals("livePL")){
			this.playLivePlaylist(intent);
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
		// Every start command, including "note", ends here.
		startForegroundPlayback();
		return START_NOT_STICKY;
	}



	private void startForegroundPlayback() {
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
		// FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent with "RQS"
		// = 1.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				buttonClicked, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notice = new Notification(
				R.drawable.actionbar_bg,
				"Can you See the Popup Window?", System.currentTimeMillis());

		// FLAG_NO_CLEAR stops the notice being removed by clearing all notifications.
		notice.flags |= Notification.FLAG_NO_CLEAR;
		// The foreground uses notice under id 1337, not the notification field built by
		// buildNotification.
		startForeground(1337, notice);

	}
	private void stopForegroundPlayback() {
		if (playing) {
			Log.w(this.getClass().getName(), "Got to stop()!");
	 
			playing = false;
			stopForeground(true);
		}
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
			// Only the view with id see is resized; events on any view are logged and consumed by
			// returning true.
			if(v.getId()==R.id.see){
				int rawX = (int) event.getRawX();
				int rawY = (int) event.getRawY();
	 
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
	 
				case MotionEvent.ACTION_DOWN:
					// The offset is the finger position minus the current size, so on move the
					// size follows the finger. Example: width 200 and a down at rawX 500 give an
					// offset of 300, so moving to rawX 550 makes the width 250.
					touchOffsetX = rawX - layoutParams.width;
					touchOffsetY = rawY - layoutParams.height;
					Log.d("Rowxy",touchOffsetX+","+touchOffsetY);
					break;
	 
				case MotionEvent.ACTION_MOVE:
					layoutParams.width = rawX - touchOffsetX;
					Log.d("Rowxy",(rawX+touchOffsetX)+","+layoutParams.width);
					layoutParams.height = rawY - touchOffsetY;
					// Width and height are held at no less than the pop dimension, with no upper
					// limit.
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
	    // The content intent wraps an empty Intent with flags 0.
	    PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, 0);

	    // build the notification
	    notification = new Notification(
	    		R.drawable.audio_vol,
	        "Uploading file",
	        System.currentTimeMillis());

	    // keep the notification as an ongoing event
	    notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;

	    // The notification's content comes from the playermusic layout through RemoteViews.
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
			// Save a copy of the current layout, so the changes below leave it as it was
			savedLayoutParams = new WindowManager.LayoutParams();
			savedLayoutParams.copyFrom(layoutParams);

			// Change orientation to landscape
			layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

			// At ROTATION_90 the popup takes the display width and the display height minus 13,
			// for example 1920 by 1067 on a 1920 by 1080 display; at other rotations the sides are
			// swapped.
			if (windowManager.getDefaultDisplay().getOrientation() == Surface.ROTATION_90) {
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

			// The window goes back to the saved layout, while layoutParams keeps the pop size that
			// later gestures build on.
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
	@Override
	public void onCloseClicked(List<MediaItem> items, MediaItem current) {

	}
	@Override
	public void onPopupCloseClicked() {
		// Hides the popup but leaves it attached; onDestroy removes it from the window.
		popupView.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onViewTouched(View view, MotionEvent event) {
		
	}

}

/*
 * Runs floating video popups (PopupPlayer2) inside an Android service and keeps it in the
 * foreground with an ongoing notification. onStartCommand reads the "EXTRA_BB" extra to pick which
 * popup builder to call, or the "command" extra or intent action to steer the most recently added
 * popup. It then calls startPlayback and updateNotification to post notification 1102, whose
 * buttons send media-button broadcasts. The popup list, popupCount and instance are static and
 * shared with other classes, while popups report closing and switching back through PopupCallback
 * and album art arrives through BitmapCallback. onCreate registers the broadcast receivers and the
 * call monitor, and onDestroy releases them.
 */
package com.belberen.videovaiokplayer.popupmanger;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.Jalvotec.Playersuper.MediaItem;
import com.belberen.videovaiokplayer.R;
import com.belberen.videovaiokplayer.rating.PlayerSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the PopupCallback for every popup it builds and as the BitmapCallback for the image
 * loader started in setNowPlaying.
 */
public class PlayerPopupService_16 extends Service implements PopupImageLoader.BitmapCallback,  PopupPlayer2.PopupCallback {
	
	/**
	 * Flipped by each "togglepause" command on API 16 and up, and read by updateNotification to
	 * choose the play or pause icon, so it tracks taps rather than the player itself.
	 */
	public boolean paused;
	
	/**
	 * Rises in startPlayback when EXTRA_BB is present and not "note", and falls in
	 * onLastPopupClosed, never below zero.
	 */
	public static int popupCount = 0;
	
	private String currentPath;
	
	/**
	 * Assigned only in updateNotification on API 16 and up, so it stays null on older versions and
	 * before the first update; togglepause and onBitmapLoaded skip their in-place patch while it
	 * is null.
	 */
	private Notification notification;
	private String artistName;
	/**
	 * Set by onBitmapLoaded; while non-null, updateNotification shows it and hides the plain icon.
	 */
	Bitmap albumArt;
	
	/**
	 * Holds the EXTRA_BB value of the latest start intent, or null when that extra is absent;
	 * startPlayback also reads it to decide whether popupCount rises.
	 */
	private String requestType;
	
	/**
	 * Cycles 0, 1, 2, 0 on each "cyclerepeat" command and picks the repeat icon and popup settings
	 * only when playlistMode is true.
	 */
	private int repeatMode;
	
	/**
	 * Flipped on every "cyclerepeat" independently of repeatMode; it drives the popup and the
	 * next-button icon only when playlistMode is false.
	 */
	private boolean repeatOne;
	
	private WindowManager windowManager;
	
	private boolean running;

	private CallMonitor callMonitor;

    /**
     * Set to true by onStartCommand for EXTRA_BB values "Playlist", "Playlistr" and "Playlistrr",
     * and to false for any other non-null value; setNowPlaying may also set it. It chooses between
     * the two notification layouts.
     */
    private boolean playlistMode = false;
    
    private View overlayView;
    
    String playlistName;

    /**
     * Set by every add*Popup method; ScreenStateReceiver reads it only when popups is non-empty,
     * and a popup is only added after one of those methods has assigned it.
     */
    private Context appContext;

    private ScreenStateReceiver screenReceiver;

    /**
     * Handles the same command names and actions as onStartCommand, but for broadcasts. Each
     * command acts only on the last popup in popups, and "togglepause" is ignored here. "stop"
     * drops the foreground state without dismissing popups or stopping the service.
     */
    private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
       String action = intent.getAction();
       String cmd = intent.getStringExtra("command");
       // A command matches either the "command" extra or the full action string; calling equals on
       // the literal means a null extra or action simply fails to match.
       if ("next".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.next".equals(action)) {
    	   // The size check stops get(size()-1) from becoming get(-1), which would throw on an
    	   // empty list.
    	   if (popups.size() > 0 ) {
                      popups.get(popups.size()-1).getVideoView().playNext();
		}	   

       } else if ("previous".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.previous".equals(action)) {
    	   if (popups.size() > 0 ) {
                      popups.get(popups.size()-1).getVideoView().playPrevious();
		}
       } else if ("togglepause".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.togglepause".equals(action)) {
    	   // Ignored here
       } else if ("pause".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.pause".equals(action)) {
    	   if (popups.size() > 0 ) {
                       popups.get(popups.size()-1).getVideoView().pause();
		}
       } else if ("play".equals(cmd)) {
    	   if (popups.size() > 0 ) {
    		   // "play" exists only as a command extra, with no action form, and starts the view's
    		   // underlying player directly.
    		   popups.get(popups.size()-1).getVideoView().getPlayer().start();
    	   }
       } else if ("stop".equals(cmd)) {
    	        // buttonId defaults to 0 when absent, so a "stop" without buttonId 3 changes
    	        // nothing.
    	        int buttonId = intent.getIntExtra("buttonId", 0);
    	        
    	        switch (buttonId) {
    	        case 3:
    	        	// Passing true also removes the notification; the popups keep running.
    	        	stopForeground(true);
    	        	break;
    	        }
       } else if ("togglefavorite".equals(cmd)) {

       } else if ("cyclerepeat".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.cyclerepeat".equals(action)) {

       } else if ("toggleshuffle".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.toggleshuffle".equals(action)) {

       }
     } 
    };
	
	/**
	 * Ties a telephony call-state listener to an outgoing-call broadcast receiver so that calls
	 * pause the popups. startListening must run before stopListening, because only startListening
	 * assigns telephony.
	 */
	public class CallMonitor {

    private OutgoingCallReceiver outgoingCallReceiver;
    private TelephonyManager telephony;
    private CallStateListener phoneListener;
    private Context context;

    public CallMonitor(Context cxt) {
        this.context = cxt;
        this.phoneListener = new CallStateListener();
        this.outgoingCallReceiver = new OutgoingCallReceiver();
    }
    
    /**
     * Start listening to call state changes and outgoing calls
     */
    public void startListening() {
        // The TelephonyManager is fetched here rather than in the constructor, so stopListening
        // depends on this call having happened first.
        this.telephony = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        this.telephony.listen(this.phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        
        IntentFilter intentFilter = new IntentFilter("android.intent.action.NEW_OUTGOING_CALL");
	    this.context.registerReceiver(this.outgoingCallReceiver, intentFilter);
    }
    
    /**
     * Stop listening to call state changes and outgoing calls
     */
    public void stopListening() {
        // LISTEN_NONE detaches the listener, and the receiver is unregistered with the same
        // context that registered it.
        this.telephony.listen(this.phoneListener, PhoneStateListener.LISTEN_NONE);
        this.context.unregisterReceiver(this.outgoingCallReceiver);
    }
        
	/**
	 * Custom phone call listener class
	 */
	private class CallStateListener extends PhoneStateListener {
	        
	    @Override
	    public void onCallStateChanged(int state, String incomingNumber) {
	    	switch (state) {
	        case TelephonyManager.CALL_STATE_IDLE:
	        	 if (popups.size() > 0 ) {
		            popups.get(popups.size()-1).getVideoView().togglePlayPause();
       			   }
	            break;
	        case TelephonyManager.CALL_STATE_RINGING:
	        	if (popups.size() > 0 ) {
	        	  for (int i = 0; i < popups.size(); i++) {
	        		  // Each pause sits in its own try block, so one failing popup does not stop
	        		  // the rest from being paused.
	        		  try {
	        			  popups.get(i).getVideoView().pause();
	        		  } catch (Exception e) {
	        		  }
	        	  }
	            		}
	            break;
	        default:
	        	break;
	    	}
	    }
	}	
	
	/**
	 * Broadcast receiver, that detects outgoing calls
	 */
	public class OutgoingCallReceiver extends BroadcastReceiver {
		 
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	if (popups.size() > 0 ) {
	    		 for (int i = 0; i < popups.size(); i++) {
	    				try {
	         				  popups.get(i).getVideoView().pause();
	         				 } catch (Exception e) {
	    		         		}
	         }
	    	} 
	    }
	}
	
	}    
	
	/**
	 * Builds a collapsed and an expanded RemoteViews with identical buttons. Each button is a
	 * broadcast PendingIntent to MediaButtonIntentReceiver that carries a "buttonId" and a
	 * KeyEvent. Only on API 16 and up is the result posted as foreground notification 1102; on
	 * older versions the notification from startPlayback is the foreground one.
	 */
	private void updateNotification(String artistName, String album, String extra) {
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.status_bar);
        RemoteViews bigViews = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);

        if (albumArt != null) {
        	views.setViewVisibility(R.id.status_bar_icon, View.GONE);
            views.setViewVisibility(R.id.status_bar_album_art, View.VISIBLE);
        views.setImageViewBitmap(R.id.status_bar_album_art, albumArt);
        bigViews.setImageViewBitmap(R.id.status_bar_album_art, albumArt);	
        } else {
        	views.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
            views.setViewVisibility(R.id.status_bar_album_art, View.GONE);
            views.setImageViewResource(R.id.status_bar_album_art, R.mipmap.ic_launcher);

            bigViews.setImageViewResource(R.id.status_bar_album_art, R.mipmap.ic_launcher);
        }
       
        Intent intent;
        // An explicit component sends every button broadcast to MediaButtonIntentReceiver rather
        // than to any app that handles MEDIA_BUTTON.
        final ComponentName serviceName = new ComponentName(getPackageName(),MediaButtonIntentReceiver.class.getName());
        
     // Play and pause buttons
            intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.putExtra("buttonId", 1);
            intent.setComponent(serviceName);
            intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
            // One Intent object is reused for every button. Each getBroadcast call captures the
            // extras set at that moment under its own request code (1 play, 2 next, 20 repeat, 4
            // previous, 3 close). FLAG_UPDATE_CURRENT replaces the extras of an existing
            // PendingIntent that has the same code.
            PendingIntent playPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            views.setOnClickPendingIntent(R.id.status_bar_play, playPendingIntent);
            bigViews.setOnClickPendingIntent(R.id.status_bar_play,playPendingIntent);
        
        // Next
        PendingIntent pendingIntent;
        
        intent.putExtra("buttonId", 2);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 2,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // Playlist mode shows the previous and repeat buttons and gives next a real MEDIA_NEXT
        // action.
        if (playlistMode == true) {
        	views.setViewVisibility(R.id.status_bar_prev, View.VISIBLE);
        	bigViews.setViewVisibility(R.id.status_bar_prev, View.VISIBLE);
        	
        	views.setViewVisibility(R.id.status_bar_repeet, View.VISIBLE);
        	bigViews.setViewVisibility(R.id.status_bar_repeet, View.VISIBLE);
        
        views.setImageViewResource(R.id.status_bar_next,R.drawable.holo_dark_next);
        bigViews.setImageViewResource(R.id.status_bar_next,R.drawable.holo_dark_next);

        views.setOnClickPendingIntent(R.id.status_bar_next, nextPendingIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_next, nextPendingIntent);
        
        // Repeat
        intent.putExtra("buttonId", 20);
        // The repeat button carries buttonId 20 with KEYCODE_0 rather than a media key code.
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
        
        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 20,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.status_bar_repeet, pendingIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_repeet,pendingIntent);
        
       // The icon follows repeatMode: 0 normal, 1 repeat-one, 2 repeat-all. "cyclerepeat" keeps
       // the value within 0 to 2, so one of these branches always matches.
       if (repeatMode == 0) {
                views.setImageViewResource(R.id.status_bar_repeet,R.drawable.holo_dark_repeat_normal);

                bigViews.setImageViewResource(R.id.status_bar_repeet,R.drawable.holo_dark_repeat_normal);

            } else if (repeatMode == 1) {
            	views.setImageViewResource(R.id.status_bar_repeet,R.drawable.holo_light_repeat_one);

                bigViews.setImageViewResource(R.id.status_bar_repeet,R.drawable.holo_light_repeat_one);
            } else if (repeatMode == 2) {
                views.setImageViewResource(R.id.status_bar_repeet,R.drawable.holo_light_repeat_all);

                bigViews.setImageViewResource(R.id.status_bar_repeet,R.drawable.holo_light_repeat_all);

            }
       
       } else {
    	   // Outside playlist mode the previous and repeat buttons are hidden, and the next button
    	   // takes over as a repeat toggle, with its icon taken from repeatOne.
    	   views.setViewVisibility(R.id.status_bar_prev, View.GONE);
           bigViews.setViewVisibility(R.id.status_bar_prev, View.GONE);
           
           views.setViewVisibility(R.id.status_bar_repeet, View.GONE);
           bigViews.setViewVisibility(R.id.status_bar_repeet, View.GONE);
    	
            if (!repeatOne) {
                views.setImageViewResource(R.id.status_bar_next,R.drawable.holo_dark_repeat_normal);
                bigViews.setImageViewResource(R.id.status_bar_next,R.drawable.holo_dark_repeat_normal);

            } else {
                views.setImageViewResource(R.id.status_bar_next,R.drawable.holo_light_repeat_one);

                bigViews.setImageViewResource(R.id.status_bar_next,R.drawable.holo_light_repeat_one);
            }
            
    	   intent.putExtra("buttonId", 2);
        	intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
    	
    	// This reuses request code 2, so FLAG_UPDATE_CURRENT rewrites the extras behind
    	// nextPendingIntent as well, and the button sends buttonId 2 with KEYCODE_0 instead of
    	// MEDIA_NEXT.
    	pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 2,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.status_bar_next, pendingIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_next, pendingIntent );
       }

      // The previous button is wired in both modes, though outside playlist mode it is hidden.
      intent.putExtra("buttonId", 4);
        
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 4,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        bigViews.setOnClickPendingIntent(R.id.status_bar_prev,pendingIntent);
        // PREV
        views.setOnClickPendingIntent(R.id.status_bar_prev,pendingIntent);
        
      // Close notification
        intent.putExtra("buttonId", 3);
        
        // buttonId 3 with MEDIA_STOP is the value that the "stop" branches in controlReceiver and
        // onStartCommand act on.
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP));
        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 3,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.status_bar_collapse, pendingIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, pendingIntent);
 
        // The play button shows the play icon while paused and the pause icon while playing.
        views.setImageViewResource(R.id.status_bar_play,paused ? R.drawable.holo_dark_play : R.drawable.holo_dark_pause);
        bigViews.setImageViewResource(R.id.status_bar_play,paused ? R.drawable.holo_dark_play : R.drawable.holo_dark_pause);
     
        views.setTextViewText(R.id.status_bar_track_name,"Lamo Player Popup playing ");
        bigViews.setTextViewText(R.id.status_bar_track_name,"Lamo Player Popup playing ");
        
        views.setTextViewText(R.id.status_bar_artist_name,artistName);
        bigViews.setTextViewText(R.id.status_bar_artist_name,artistName);
        
        bigViews.setTextViewText(R.id.status_bar_album_name, "");
	
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
    	
	// A plain built notification is used only as a holder; its views, flags, icon and tap intent
	// are then set directly on the fields.
	notification = new Notification.Builder(this).build();
	
	notification.contentView = views;
	notification.bigContentView = bigViews;
	
	// Plain assignment replaces any flags set by the builder, leaving only FLAG_ONGOING_EVENT.
	notification.flags = Notification.FLAG_ONGOING_EVENT;
	notification.icon = R.drawable.float_black;
	
	Intent intents = new Intent();
	
	intents.setAction("PopupNotifyAction");
	intents.setPackage(getPackageName());
	intents.putExtra("RQS",1);
	
	// A tap sends the "PopupNotifyAction" broadcast with RQS 1, limited to this package, which the
	// notifyReceiver registered in onCreate listens for. Request code 0 and an equal intent make
	// this the same PendingIntent that startPlayback creates.
	PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, intents,PendingIntent.FLAG_UPDATE_CURRENT);

	notification.contentIntent = contentIntent;
	
	// Id 1102 is shared with startPlayback, togglepause and onBitmapLoaded, so all of them update
	// the same notification.
	startForeground(1102, notification);
    }
    }

	/**
	 * Runs on every onStartCommand that does not return early. It counts a new popup and, below
	 * API 16, puts the service in the foreground with a basic notification.
	 */
	private void startPlayback() {
        Log.w(getClass().getName(), "Got to play()!");
        
        running = true;
      
        int icon = R.drawable.float_black;            // icon from resources
        CharSequence tickerText = "Pop-up Player Starting";              // ticker-text
        long when = System.currentTimeMillis();         // notification time

		if (requestType != null && !requestType.equals("note")) {
        	popupCount++;
        }
	
        Notification notification = new Notification(icon, tickerText, when);
        
        new Intent().setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        Intent intent = new Intent();
		
        intent.setAction("PopupNotifyAction");
        intent.setPackage(getPackageName());
        intent.putExtra("RQS",1);
		
		// FLAG_CANCEL_CURRENT cancels the earlier PendingIntent that has code 0 and an equal
		// intent, so updateNotification then creates a fresh one with the same action.
		PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
        
        notification.contentIntent = contentIntent;
        // FLAG_NO_CLEAR keeps the notification from being removed by the clear-all action.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        
        // Below API 16 the foreground notification is started here instead of in updateNotification
        if (Build.VERSION.SDK_INT <Build.VERSION_CODES.JELLY_BEAN) {
       	startForeground(1102, notification);
       }
    }

    /**
     * Called only from onDestroy; stopForeground(true) removes notification 1102.
     */
    private void stopPlayback() {
        Log.w(getClass().getName(), "Got to stop()!");
        
        running = false;
     
        stopForeground(true);
    }
	
	/**
	 * Keep track of list of popups
	 */	
	public static ArrayList<PopupPlayer2> popups;
	
	/** 
	 * Binder returned from onBind
	 */
	public class LocalBinder extends Binder {
	}
	
	/**
	 * Keep track of closed popups in order to restore them
	 */
	List<PopupPlayer2> popupStack;
	
	/**
	 * Local binder object
	 */
	IBinder binder = new LocalBinder();
	
	/** 
	 * Static instance of the service
	 */
	public static PlayerPopupService_16 instance;
	
	/**
	 * Receives the "PopupNotifyAction" broadcast sent when the notification is tapped.
	 */
	private NotifyServiceReceiver notifyReceiver;

	boolean ready = false;
	
	@Override
	public void onCreate() {
		
		// Receivers registered here run on the main thread, as onCreate does, so none of them can
		// run before popups and popupStack are created further down.
		instance = this;
		
		   // Register for playback commands.
        notifyReceiver = new NotifyServiceReceiver();
        IntentFilter filter = new IntentFilter();
        // These actions match the ones controlReceiver checks.
        filter.addAction("com.andrew.apolloMod.musicservicecommand");
        filter.addAction("android.intent.action.MEDIA_BUTTON");
        filter.addAction("com.andrew.apolloMod.musicservicecommand.togglepause");
        filter.addAction("com.andrew.apolloMod.musicservicecommand.pause");
        filter.addAction("com.andrew.apolloMod.musicservicecommand.next");
        filter.addAction("com.andrew.apolloMod.musicservicecommand.previous");
        filter.addAction("com.andrew.apolloMod.musicservicecommand.cyclerepeat");
        filter.addAction("com.andrew.apolloMod.musicservicecommand.toggleshuffle");
        // registerAppReceiver adds the export flag on newer Android versions.
        registerAppReceiver(controlReceiver, filter);
      
        IntentFilter notifyFilter = new IntentFilter();
        notifyFilter.addAction("PopupNotifyAction");
        registerAppReceiver(notifyReceiver, notifyFilter);
		
        popupStack = new ArrayList<PopupPlayer2>();
		popups = new ArrayList<PopupPlayer2>();
		
		artistName = "";
		
	    // Monitor phone call activities
        callMonitor = new CallMonitor(this);
        // From here on, incoming and outgoing calls pause the popups until onDestroy calls
        // stopListening.
        callMonitor.startListening();
	    
	    this.screenReceiver = new ScreenStateReceiver();
		
        new IntentFilter();
        notifyFilter.setPriority(1000);
        notifyFilter.addAction(Intent.ACTION_USER_PRESENT);
        notifyFilter.addAction(Intent.ACTION_SCREEN_OFF);
        notifyFilter.addAction(Intent.ACTION_SCREEN_ON);
        
        // Register broadcast receiver for screen on and off
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        
        registerReceiver(screenReceiver, screenStateFilter);
        
		super.onCreate();
	}

	/**
	 * On Android 13 and up, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app and
	 * the system; older versions have no such flag and use the plain call.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * On screen on or off, pauses every popup when PlayerSettings.isLimitReached is true. For
	 * example, screen-off with the limit reached runs pause twice per popup, once in the first
	 * loop and once in the screen-off branch, while screen-on adds nothing after the first loop.
	 */
	public class ScreenStateReceiver extends BroadcastReceiver {

		 	@Override
		    public void onReceive(Context context, Intent intent) {
		        String intentAction = intent.getAction();
		        
		        if (popups.size() > 0 ) {
		        	 for (int i = 0; i < popups.size(); i++) {
	    				try {
	    					 // The limit check runs once per popup inside the try block, so an
	    					 // exception from it or from pause affects only that popup.
	    					 if (PlayerSettings.isLimitReached(appContext)) {
	    					  popups.get(i).getVideoView().pause();
	    					 }
		         				 } catch (Exception e) {
		    		         		}
		         }
		        	}
	        
		        if (Intent.ACTION_USER_PRESENT.equals(intentAction)) {
		        	return;
		            } else if (Intent.ACTION_SCREEN_OFF.equals(intentAction)) {
		            	 if (popups.size() > 0 ) {
		                	for (int i = 0; i < popups.size(); i++) {
		        				try {
		        				 if (PlayerSettings.isLimitReached(appContext)) {
		        				  popups.get(i).getVideoView().pause();
		        				 } 
			         				 } catch (Exception e) {
			    		         		}
			         }
		            	 }
		            } else if (Intent.ACTION_SCREEN_ON.equals(intentAction)) {
		            	if (popups.size() > 0 ) {
		            	 }
		            }
		    }
		}
	
	@Override
	public IBinder onBind(Intent intent) {
		
		// The binder exposes no methods, so binding gives a client nothing beyond the connection.
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		requestType = intent.getStringExtra("EXTRA_BB");
		
		// When EXTRA_BB is absent, playlistMode keeps its previous value from an earlier start or
		// from setNowPlaying.
		if (requestType != null) {
			if (intent.getStringExtra("EXTRA_BB").equals("Playlist") ||  intent.getStringExtra("EXTRA_BB").equals("Playlistr") || intent.getStringExtra("EXTRA_BB").equals("Playlistrr")) {
		    	  playlistMode = true;
		    } else {
		    	 playlistMode = false;
		    }
		}
		
		if (intent != null) {
			String action = intent.getAction();
			String cmd = intent.getStringExtra("command");
			// These branches mirror controlReceiver for commands sent with startService instead of
			// a broadcast.
			if ("next".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.next".equals(action)) {
				   if (popups.size() > 0 ) {
		                       popups.get(popups.size()-1).getVideoView().playNext();
				}
			} else if ("previous".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.previous".equals(action)) {
				   if (popups.size() > 0 ) {
		                       popups.get(popups.size()-1).getVideoView().playPrevious();
				}
			} else if ("togglepause".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.togglepause".equals(action)) {
				
				// API 16+ only. paused flips even when no popup exists or the limit blocks the
				// toggle, so the icon follows this flag rather than the player.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					 if (!PlayerSettings.isLimitReached(getApplicationContext())) {
						 if (popups.size() > 0 ) {
				              popups.get(popups.size()-1).getVideoView().togglePlayPause();
						}
					 }
	    			
	    			if (paused) {
	    				paused = false;
		          } else {
		          		paused = true;
		          }

	                // Keeps the notification from being removed while paused
	                stopForeground(false);
	                if (notification != null) {
	                	// This patches the existing views instead of rebuilding them, and the
	                	// early return skips startPlayback and updateNotification, so popupCount
	                	// and the other buttons stay as they were. While notification is null, the
	                	// code falls through and builds it.
	                	notification.contentView.setImageViewResource(R.id.status_bar_play,paused ? R.drawable.holo_dark_play : R.drawable.holo_dark_pause);
	                	notification.bigContentView.setImageViewResource(R.id.status_bar_play,paused ? R.drawable.holo_dark_play : R.drawable.holo_dark_pause);
	                	final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	                	 nm.notify(1102, notification);
	                	 startForeground(1102, notification);
	                	 return START_NOT_STICKY;
	                }
			}
			
			} else if ("pause".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.pause".equals(action)) {
				   if (popups.size() > 0 ) {
		                 popups.get(popups.size()-1).getVideoView().pause();
				}
			} else if ("play".equals(cmd)) {
				   if (popups.size() > 0 ) {
		                 popups.get(popups.size()-1).getVideoView().getPlayer().start();
				}
			} else if ("stop".equals(cmd)) {
				
				// Only buttonId 3 ends the service. Any other value falls out of the switch into
				// startPlayback and updateNotification, which post the notification again.
				int buttonId = intent.getIntExtra("buttonId", 0);
    	        
    	        switch (buttonId) {
    	        case 3:
    	        	stopForeground(true);
    	        	
    	        	for (int i = 0; i < popups.size(); i++) {
    	        		popups.get(i).dismiss();
    	        	}
    	        	stopSelf();
    	        	
    	        	 return START_NOT_STICKY;
    	        }
			} else if ("togglefavorite".equals(cmd)) {
		
			} else if ("cyclerepeat".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.cyclerepeat".equals(action)) {
	    	   // The two values move together but independently: starting from repeatOne false and
	    	   // mode 0, presses give (true, 1), (false, 2), then (true, 0). playlistMode decides
	    	   // which of the two reaches the popup.
	    	   repeatOne = !repeatOne;
	       	if (repeatMode < 2) {
	       		repeatMode += 1;
	       	} else {
	       		repeatMode = 0;
	       	}
	       	
	       if (playlistMode == true) {

	    	   // Mode 2 only turns playlist mode on, so the repeat-one setting from mode 1 stays
	    	   // on the view. Mode 0 clears both settings, and mode 1 sets repeat-one alone.
	    	   if (repeatMode == 2) {
	            	if (popups.size() > 0 ) {
	            		popups.get(popups.size()-1).getVideoView().setPlaylistMode(true);
	        		}
	                	} else if (repeatMode == 0) {
	                		if (popups.size() > 0 ) {
	                		         popups.get(popups.size()-1).getVideoView().setRepeatOne(false);
	             		            popups.get(popups.size()-1).getVideoView().setPlaylistMode(false);
	                		}
	                	} else if (repeatMode == 1) {
	                		if (popups.size() > 0 ) {
	                        popups.get(popups.size()-1).getVideoView().setPlaylistMode(false);
	                       popups.get(popups.size()-1).getVideoView().setRepeatOne(true);
	                		}
	                	}
	        } else {
	        	if (popups.size() > 0 ) {
	        		popups.get(popups.size()-1).getVideoView().setRepeatOne(repeatOne);
	        		}
	              }
			
			} else if ("toggleshuffle".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.toggleshuffle".equals(action)) {
		
			} else if (requestType != null) {
        
		// Reached only when there is no recognised command or action but an EXTRA_BB. EXTRA_BB
		// picks the popup builder; "note" restores a closed popup instead of adding one. An
		// unmatched value adds nothing, but the notification is still refreshed.
		if (intent.getStringExtra("EXTRA_BB").equals("url")) {
			addUrlPopup(intent);
    	} else if (intent.getStringExtra("EXTRA_BB").equals("note")) {
         restoreLastPopup();
    	} else if (intent.getStringExtra("EXTRA_BB").equals("live")) {
          addLivePopup(intent);
    	} else  if  (intent.getStringExtra("EXTRA_BB").equals("Playlist")) {
    		addBuiltPopup(intent);
    	} else if (intent.getStringExtra("EXTRA_BB").equals("Playlistr")) {
    		addPlaylistPopup(intent);
    	} else if (intent.getStringExtra("EXTRA_BB").equals("Playlistrr")) {
    		addTimedPopup(intent);
    	} else  if  (intent.getStringExtra("EXTRA_BB").equals("urlr")) {
    		addUrlRepeatPopup(intent);
    	} else  if  (intent.getStringExtra("EXTRA_BB").equals("urlur")) {
    		addUrlLoopPopup(intent);
    	}  else if (intent.getStringExtra("EXTRA_BB").equals("Path1") || intent.getStringExtra("EXTRA_BB").equals("Path2")) {
    		addPathPopup(intent);
    	} else if (intent.getStringExtra("EXTRA_BB").equals("urlex")) {
    		addUrlPopup(intent);
    	}
    	 else if (intent.getStringExtra("EXTRA_BB").equals("liveex")) {
    		 addLivePopup(intent);
    	}
		}
	}
		// popupCount rises here whenever EXTRA_BB is non-null and not "note", even for an
		// unmatched value or when a command was also handled.
		startPlayback(); 
		
		// The app name string fills the album parameter.
		updateNotification(artistName, getResources().getString(R.string.app_namenew),"");
	
	 return START_NOT_STICKY;
  }
	
	/**
	 * Builds the "Playlistrr" popup from the extras "pos", "urlv", "time", "idpl", "acc", "ratio",
	 * "Moder", "Array" and "urls". Missing numbers default to 0 and missing objects come back as
	 * null; a wrongly typed serializable throws ClassCastException at the cast.
	 */
	public void addTimedPopup(Intent intent) {
        appContext = getApplicationContext();
 
		int index = intent.getIntExtra("pos", 0);
		MediaItem mediaItem = (MediaItem) intent.getSerializableExtra("urlv");
		int position = intent.getIntExtra("time", 0);
		
		intent.getBooleanExtra("hide", false);
		
		String playlistId = intent.getStringExtra("idpl");
		String acc = intent.getStringExtra("acc");

		double aspectRatio = intent.getDoubleExtra("ratio", 0);

		int modear = intent.getIntExtra("Moder", 0);
		
		ArrayList videos = (ArrayList) intent.getSerializableExtra("Array");
		
		List urls = (List) intent.getSerializableExtra("urls");

		PopupPlayer2 popup = new PopupPlayer2(getApplicationContext(), playlistId, acc, index , videos,urls,mediaItem, position, modear, aspectRatio);
	
    	// Callback
    	popup.setCallback(this);
    
    	// Adding this on the list
    	popups.add(popup);  
	}
	
/**
 * Reads the same extras as addTimedPopup but also hands over the current PopupState.mediaPlayer
 * and PopupState.playerUri values.
 */
public void addPlaylistPopup(Intent intent) {
        appContext = getApplicationContext();
 
		int index = intent.getIntExtra("pos", 0);
		MediaItem mediaItem = (MediaItem) intent.getSerializableExtra("urlv");
		int position = intent.getIntExtra("time", 0);
		
		intent.getBooleanExtra("hide", false);
		
		String playlistId = intent.getStringExtra("idpl");
		String acc = intent.getStringExtra("acc");

		double aspectRatio = intent.getDoubleExtra("ratio", 0);

		int modear = intent.getIntExtra("Moder", 0);
		
		ArrayList videos = (ArrayList) intent.getSerializableExtra("Array");
		
		List urls = (List) intent.getSerializableExtra("urls");

		PopupPlayer2 popup = new PopupPlayer2(getApplicationContext(), playlistId, acc, index , videos,urls, mediaItem, position, modear, aspectRatio, PopupState.mediaPlayer, PopupState.playerUri);
	
    	// Callback
    	popup.setCallback(this);
    
    	// Adding this on the list
    	popups.add(popup);  
	}
	
	/**
	 * Builds the "Playlist" popup from "EXTRA_PLAYLIST", "EXTRA_res", "EXTRA_higt" (default 240),
	 * "built" (default false) and "acc".
	 */
	public void addBuiltPopup(Intent intent) {
        appContext = getApplicationContext();
		
  	playlistName = intent.getStringExtra("EXTRA_PLAYLIST");
	String acc = intent.getStringExtra("acc");
    
    	boolean loop = intent.getBooleanExtra("built", false);
    
    	PopupPlayer2 popup = new PopupPlayer2(getApplicationContext(), playlistName,intent.getStringExtra("EXTRA_res"), intent.getIntExtra("EXTRA_higt", 240), loop, acc);
      
		popup.setCallback(this);
    	popups.add(popup);
	}
 
	/**
	 * Builds the "url" and "urlex" popups. Only "urlex" passes the "EXTRA_MIme" type. Both take
	 * the aspect values from PlayerSettings.getAspectRatio, whose index 0 must be an Integer and
	 * index 1 a Double, or the casts throw.
	 */
	public void addUrlPopup(Intent intent) {
		appContext = getApplicationContext();
		PopupPlayer2 popup;
		
		  String url = intent.getStringExtra("EXTRA_PLAYLIST");
	        String mime = intent.getStringExtra("EXTRA_MIme");
	        String title = intent.getStringExtra("EXTRA_SHUFFLE");
	        
	        playlistName = url;
        
	        // EXTRA_BB is always present here, because onStartCommand calls this only when
	        // requestType is non-null.
	        if (!intent.getStringExtra("EXTRA_BB").equals("urlex")) {
	        popup = new PopupPlayer2(getApplicationContext(), url, title,  (Integer)PlayerSettings.getAspectRatio(this)[0], (Double)PlayerSettings.getAspectRatio(this)[1]);
	        
	      int progress = intent.getIntExtra("EXTRA_prog", 0);
	        
        popup.setCallback(this);
        popup.setBufferProgress(progress);
	        } else {
	        	 popup = new PopupPlayer2(getApplicationContext(), url, title,  mime,  (Integer)PlayerSettings.getAspectRatio(this)[0], (Double)PlayerSettings.getAspectRatio(this)[1]);
	        	 int progress = intent.getIntExtra("EXTRA_prog", 0);

	        	 popup.setBufferProgress(progress);
		        popup.setCallback(this);
	        }
		
        popups.add(popup);
	} 
	
	/**
	 * Builds the "live" and "liveex" popups. In the "liveex" branch playlistName has just been set
	 * to listName, so both branches pass the same name.
	 */
	public void addLivePopup(Intent intent) {
		appContext = getApplicationContext();
        
		PopupPlayer2 popup;
    	
      String listName = intent.getStringExtra("EXTRA_PLAYLIST");
     
      playlistName = listName;
	  
      if (!intent.getStringExtra("EXTRA_BB").equals("liveex")) {
        popup = new PopupPlayer2(getApplicationContext(), listName, intent.getStringExtra("EXTRA_res"), intent.getIntExtra("EXTRA_higt", 240), (Integer)PlayerSettings.getAspectRatio(this)[0], (Double)PlayerSettings.getAspectRatio(this)[1]);
        
      popup.setCallback(this);
    
      popups.add(popup);
      
      } else {
    	  popup = new PopupPlayer2(getApplicationContext(), playlistName,  true,(Integer)PlayerSettings.getAspectRatio(this)[0], (Double)PlayerSettings.getAspectRatio(this)[1]);
    	  
    	popup.setCallback(this);
  	   
        popups.add(popup);
      }
	}
	
	public void addUrlRepeatPopup(Intent intent) {
		  appContext = getApplicationContext();
	  	// EXTRA_BB is checked again, so a call carrying any other value adds no popup.
	  	if (intent.getStringExtra("EXTRA_BB").equals("urlr")) {

    		MediaItem mediaItem = (MediaItem) intent.getSerializableExtra("urlv");
    		int position = intent.getIntExtra("time", 0);
    		
    		// The "hide" extra, default false, is the only flag passed on to the popup as
    		// startHidden.
    		boolean startHidden = intent.getBooleanExtra("hide", false);

    		double aspectRatio = intent.getDoubleExtra("ratio", 0);

    		int modear = intent.getIntExtra("Moder", 0);
    		
    		List urls = (List) intent.getSerializableExtra("urls");

    		PopupPlayer2 popup = new PopupPlayer2(getApplicationContext(), urls, mediaItem, position, modear, aspectRatio, startHidden);
	    	
	    	// Callback
	    	popup.setCallback(this);
	    
	    	// Adding this on the list
	    	popups.add(popup);    		
    	}
	}

	public void addUrlLoopPopup(Intent intent) {
		  appContext = getApplicationContext();
		// Same check as addUrlRepeatPopup; this variant also passes the current
		// PopupState.mediaPlayer and PopupState.playerUri values.
		if (intent.getStringExtra("EXTRA_BB").equals("urlur")) {
			  	MediaItem mediaItem = (MediaItem) intent.getSerializableExtra("urlv");
	    		int position = intent.getIntExtra("time", 0);
	    		
	    		intent.getBooleanExtra("hide", false);

	    		double aspectRatio = intent.getDoubleExtra("ratio", 0);

	    		int modear = intent.getIntExtra("Moder", 0);
	    		
	    		List urls = (List) intent.getSerializableExtra("urls");

	    		PopupPlayer2 popup = new PopupPlayer2(getApplicationContext(), urls, mediaItem, position, modear, aspectRatio, PopupState.mediaPlayer, PopupState.playerUri);
		    	
		    	// Callback
		    	popup.setCallback(this);
		    
		    	// Adding this on the list
		    	popups.add(popup);
		  }
	}
	
	/**
	 * Builds the "Path1" and "Path2" popups from the extras "path", "time", "tit", "ratio",
	 * "Moder" and "mim", and sets the buffer progress from "EXTRA_prog".
	 */
	public void addPathPopup(Intent intent) {
		  appContext = getApplicationContext();

          String path = intent.getStringExtra("path");
		   
		   int position = intent.getIntExtra("time", 0);
		   
		   String title = intent.getStringExtra("tit");
		   
			double aspectRatio = intent.getDoubleExtra("ratio", 0);
			
			int modear = intent.getIntExtra("Moder", 0);
			
			String mime = intent.getStringExtra("mim");
     
		   if (!intent.getStringExtra("EXTRA_BB").equals("Path2")) {
		   
		   // Path1 stores a fixed currentPath, which nothing reads; Path2 plays its own "path"
		   // extra.
		   currentPath = "mnt/sdcard/Big Buck Bunny animation (1080p HD).3gp";
		   
		   PopupPlayer2 popup;
		   
		   popup = new PopupPlayer2(getApplicationContext(), path, title,  modear,  aspectRatio, position, true);  	   
		 popup.setBufferProgress(intent.getIntExtra("EXTRA_prog", 0));
     
     // Callback
		 popup.setCallback(this);
    
    // Adding this on the list
		 popups.add(popup);  
        
		   } else {
			   PopupPlayer2 popup;
				  
			 // This branch passes the service itself as the context, while Path1 uses the
			 // application context.
			 popup = new PopupPlayer2(this, path, title, mime, modear,  aspectRatio, position);
			 popup.setBufferProgress(intent.getIntExtra("EXTRA_prog", 0));
	     
	     // Callback
			 popup.setCallback(this);
	    
	    // Adding this on the list
			 popups.add(popup);
		   }
	}

/**
 * Restores last in, first out: if popups A and then B were switched away, the first "note"
 * restores B and the next restores A. An empty stack does nothing.
 */
public void restoreLastPopup() {
		
		//Restores the last popup on the "stack".
		
		if (popupStack.size() > 0 ) {
			popupStack.get(popupStack.size()-1).restoreLayout();
			popupStack.remove(popupStack.size()-1);
		}
	}

	/**
	 * Callback from a popup with its bounds. Saves the bounds if asked and enabled, then stops the service.
	 * @param x - X position of the popup
	 * @param y - Y position of the popup
	 * @param width - Width of the popup
	 * @param height - Height of the popup
	 * @param save - Should the bounds be saved for the next popup
	 */
	@Override
	public void onLastPopupClosed(int x, int y, int width, int height, boolean save) {
	
	Log.d("count", "" + popupCount);
	
	// Bounds are saved only when the popup asks and PlayerSettings.isRetryEnabled is true.
	if (save && PlayerSettings.isRetryEnabled(this)) {
				PlayerSettings.savePopupBounds(this, x, y, width, height);
			}
	
	// Every call asks the service to stop, which leads to onDestroy and the release of all
	// receivers.
	stopSelf();
	
	// Decrements with a floor of zero: 3 becomes 2, 1 becomes 0, and 0 stays 0 because -1 is below
	// 1.
	popupCount = popupCount-1 < 1 ? 0 : popupCount-1;
}

	/**
	 * Callback with the loaded album art; refreshes the notification.
	 * @param bitmap the loaded image
	 */
	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		albumArt = bitmap;
		// On API 16 and up, the current notification is patched with the image and text, then
		// updateNotification rebuilds it in full, so the rebuilt version is what remains posted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			stopForeground(false);
			if (notification != null) {
				notification.contentView.setImageViewBitmap(R.id.status_bar_album_art, albumArt);
				notification.bigContentView.setImageViewBitmap(R.id.status_bar_album_art, albumArt);
				notification.contentView.setTextViewText(R.id.status_bar_artist_name, artistName);
				notification.bigContentView.setTextViewText(R.id.status_bar_artist_name, artistName);
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1102, notification);
				startForeground(1102, notification);
			}
			updateNotification(artistName, getResources().getString(R.string.app_namenew), "");
		}
	}

	/**
	 * Callback from a popup when it is closed.
	 * @param popup the popup being closed
	 */
	@Override
	public void onPopupSwitched(PopupPlayer2 popup) {
		
		// Closed popups stay in popups and are also pushed here so restoreLastPopup can restore
		// them.
		popupStack.add(popup);
	}

	/**
	 * Sets the artist text and playlist mode and starts loading the album art.
	 * @param imageUrl - Image to load
	 * @param artistName - Text shown in the notification
	 * @param playlistMode - Whether the notification shows playlist controls
	 */
	public void setNowPlaying(String imageUrl, String artistName, boolean playlistMode) {
		// Both values take effect at the next updateNotification, which onBitmapLoaded runs on API
		// 16 and up.
		this.artistName = artistName;
		this.playlistMode = playlistMode;
		new PopupImageLoader(this).loadImage(imageUrl, this);
	}
	
	@Override
	public void onDestroy() {
		// All releases share one try block, so the first exception skips the steps after it;
		// stopPlayback sits outside the try and always runs.
		try {
			callMonitor.stopListening();
			
			unregisterReceiver(screenReceiver);
			
			unregisterReceiver(notifyReceiver);
			
		    unregisterReceiver(controlReceiver);
			
			windowManager.removeView(overlayView);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		stopPlayback();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// The garbage collection call is only a request to the runtime.
		Runtime.getRuntime().gc();
	}
}

/*
 * Runs floating popup video players as an Android service: each start intent carries an EXTRA_BB
 * mode string, and that mode decides which PopupPlayer constructor builds the next popup, which is
 * then appended to the shared static popups list. onStartCommand first checks for transport
 * commands (next, previous, togglepause, pause, play, stop, cyclerepeat) and applies them to the
 * last popup in the list; otherwise it passes the intent to one of the start methods. When no
 * early return is taken, it then calls startPlayback and updateNotification, which post a
 * foreground notification whose RemoteViews buttons broadcast media-button intents. onCreate
 * registers the receivers and the CallMonitor that pause popups on screen changes and phone calls,
 * and onDestroy unregisters them. Popups report back through PopupCallback: a switched popup is
 * pushed on pendingPopups until a "note" start restores it, and closing the last popup saves its
 * bounds and stops the service.
 */
package com.belberen.videovaiokplayer.popupmanger;

import android.annotation.SuppressLint;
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
import com.Jalvotec.Playersuper.PlaybackReceiver;
import com.belberen.videovaiokplayer.R;
import com.belberen.videovaiokplayer.rating.PlayerSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the listener of every popup it creates and as the callback for thumbnail loads, so
 * popup events and loaded images come back into this one instance.
 */
public class PlayerPopupService extends Service implements PopupImageLoader.BitmapCallback, PopupPlayer.PopupCallback {
    /**
     * Set to the running service in onCreate; it is static, so other code can reach the service
     * without binding.
     */
    public static PlayerPopupService instance;
    /**
     * Recreated empty in each onCreate. The start methods append to the end, and each transport
     * command acts on the last element, which is the most recently added popup.
     */
    public static ArrayList<PopupPlayer> popups;
    /**
     * Raised by startPlayback for every start whose mode is non-null and not "note", and lowered
     * by onLastPopupClosed, which never lets it go below 0.
     */
    public static int popupCount;
    /**
     * Shown in the artist-name slot of the notification. It is "" after onCreate and changes only
     * through loadVideoThumbnail.
     */
    private String trackTitle;
    /**
     * Registered for the "PopupPlayerAction" broadcast that the notification's content intent
     * sends with RQS = 1.
     */
    private PlaybackReceiver notificationReceiver;
    private WindowManager windowManager;
    private View overlayView;
    /**
     * Only updateNotification assigns this, and only on Jelly Bean and later; below that it stays
     * null, so the in-place updates in onBitmapLoaded and togglepause are skipped.
     */
    private Notification notification;
    /**
     * True while the latest mode is "Playlist", "Playlistr" or "Playlistrr", or when
     * loadVideoThumbnail sets it. It decides whether the notification shows previous and
     * three-state repeat buttons or only a repeat-one toggle.
     */
    private boolean playlistMode = false;
    private CallMonitor callMonitor;
    /**
     * Repeat state in playlist mode, cycled by cyclerepeat through 0, 1 and 2; it also picks the
     * repeat icon.
     */
    private int repeatMode;
    /**
     * Flipped on every cyclerepeat no matter what repeatMode becomes. It is read only outside
     * playlist mode, as the repeat-one on/off state and to pick the icon.
     */
    private boolean repeatToggled;
    private ScreenStateReceiver screenReceiver;
    /**
     * Used as a stack: onPopupSwitched pushes onto the end and restoreTopPopup pops from the end.
     */
    List<PopupPlayer> pendingPopups;
    boolean started = false;
    /**
     * Holds the EXTRA_PLAYLIST value from the latest url, live or playlist start.
     */
    String playlist;
    /**
     * The EXTRA_BB value of the latest start intent. It is null for intents that carry only a
     * command, which keeps startPlayback from counting them as popups.
     */
    private String mode;
    /**
     * Created once per service instance, so every bind returns the same object.
     */
    IBinder binder = new LocalBinder();
    /**
     * True between startPlayback and stopPlayback.
     */
    private boolean running;
    private String defaultPath;
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    public class LocalBinder extends Binder {
    }

    /**
     * On every screen broadcast it first pauses each popup for which PlayerSettings.isLimitReached
     * returns true. Each pause has its own try block, so if one popup throws, the loop still
     * reaches the rest.
     */
    public class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (popups.size() > 0) {
                for (int i = 0; i < popups.size(); i++) {
                    try {
                        // appContext is assigned by the start methods, so this check uses the
                        // application context recorded by the last popup start.
                        if (PlayerSettings.isLimitReached(appContext)) {
                            popups.get(i).getVideoView().pause();
                        }

                    } catch (Exception e) {
                    }
                }

            }

            if (Intent.ACTION_USER_PRESENT.equals(action)) {

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Screen-off repeats the same limit-gated pause pass that already ran above.
                if (popups.size() > 0) {
                    for (int i = 0; i < popups.size(); i++) {
                        try {
                            if (PlayerSettings.isLimitReached(appContext)) {
                                popups.get(i).getVideoView().pause();
                            }

                        } catch (Exception e) {
                        }
                    }

                }

            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (popups.size() > 0) {
                    for (int i = 0; i < popups.size(); i++) {

                    }

                }
            }
        }

    }
    /**
     * Registers three receivers: media-button and musicservicecommand broadcasts,
     * "PopupPlayerAction" notification taps, and screen on/off. It also starts call monitoring and
     * creates fresh pendingPopups and popups lists, so popups kept by an earlier instance drop out
     * of the static list.
     */
    @Override
    public void onCreate() {
        instance = this;
        notificationReceiver = new PlaybackReceiver();
        // The command actions listed here are the same ones onStartCommand accepts through the
        // intent action, so a broadcast and a start intent can carry the same command.
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.andrew.apolloMod.musicservicecommand");
        filter2.addAction(Intent.ACTION_MEDIA_BUTTON);
        filter2.addAction("com.andrew.apolloMod.musicservicecommand.togglepause");
        filter2.addAction("com.andrew.apolloMod.musicservicecommand.pause");
        filter2.addAction("com.andrew.apolloMod.musicservicecommand.next");
        filter2.addAction("com.andrew.apolloMod.musicservicecommand.previous");
        filter2.addAction("com.andrew.apolloMod.musicservicecommand.cyclerepeat");
        filter2.addAction("com.andrew.apolloMod.musicservicecommand.toggleshuffle");
        registerReceiver(mediaButtonReceiver, filter2);
        IntentFilter filter3 = new IntentFilter();
        // The notification's content intent broadcasts this action with RQS = 1, from both
        // startPlayback and updateNotification.
        filter3.addAction("PopupPlayerAction");
        registerReceiver(notificationReceiver, filter3);
        pendingPopups = new ArrayList<PopupPlayer>();
        popups = new ArrayList<PopupPlayer>();
        trackTitle = "";
        // The CallMonitor is given this service as its Context, and its listener and receiver act
        // on the static popups list.
        callMonitor = new CallMonitor(this);
        callMonitor.register();
        screenReceiver = new ScreenStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter3.setPriority(1000);
        filter3.addAction(Intent.ACTION_USER_PRESENT);
        filter3.addAction(Intent.ACTION_SCREEN_OFF);
        filter3.addAction(Intent.ACTION_SCREEN_ON);
        // register receiver
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenStateFilter);
        super.onCreate();

    }

    /**
     * Unregisters the receivers and the call listener inside one try block; if a step throws, the
     * steps after it in that block are skipped. stopPlayback sits outside the try, so the
     * foreground notification is still removed.
     */
    @Override
    public void onDestroy() {


        try {
            callMonitor.unregister();
            unregisterReceiver(screenReceiver);
            unregisterReceiver(notificationReceiver);
            unregisterReceiver(mediaButtonReceiver);
            windowManager.removeView(overlayView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopPlayback();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Runtime.getRuntime().gc();

    }

    /**
     * Marks the service running and counts the popup. Below Jelly Bean it puts the service in the
     * foreground with a basic notification; on newer versions updateNotification, which
     * onStartCommand calls right after this, handles the foreground step.
     */
    private void startPlayback() {

        Log.w(getClass().getName(), "Got to play()!");

        running = true;
        // Every start counts as one more popup except "note", which only restores a pending popup.
        // onLastPopupClosed counts down again.
        if (mode!= null && !mode.equals("note")) {
            popupCount++;

        }
        // The local variable hides the notification field, so this basic notification is never
        // stored and updateNotification does not reuse it.
        Notification notification = new Notification(
                R.drawable.float_black, "Pop-up Player Starting",
                System.currentTimeMillis());
        Intent notificationIntent = new Intent();
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent in = new Intent();
        in.setAction("PopupPlayerAction");
        in.putExtra("RQS", 1);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the same
        // broadcast and code, so a tap sends only this latest one.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, in, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.contentIntent = pi;
        // FLAG_NO_CLEAR stops a clear-all action from removing the notification while popups are
        // running.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // ID 1102 is the same ID used by updateNotification and the notify calls, so each of
            // them replaces this one notification rather than adding another.
            startForeground(1102, notification);
        }
    }

    /**
     * Restores the most recently switched popup and removes it from the stack. An empty stack
     * makes this a no-op, so a "note" start with nothing pending changes nothing.
     */
    public void restoreTopPopup() {
        if (pendingPopups.size() > 0) {
            pendingPopups.get(pendingPopups.size() - 1).restoreLayout();
            pendingPopups.remove(pendingPopups.size() - 1);
        }
    }

    private void stopPlayback() {

        Log.w(getClass().getName(), "Got to stop()!");

        running = false;
        // Passing true removes the notification along with the foreground state.
        stopForeground(true);

    }

    /**
     * Called when the last popup closes, with its final position and size and whether it was at
     * normal size.
     */
    @Override
    public void onLastPopupClosed(int x, int y, int width, int height,
                                 boolean normalSize) {
        Log.d("count", popupCount + "");
        // Bounds are saved only when the popup closed at its normal size (not full screen) and
        // retry is enabled in settings.
        if (normalSize && PlayerSettings.isRetryEnabled(this)) {
            PlayerSettings.savePopupBounds(this, x, y, width, height);
        }
        // stopSelf only asks the system to stop the service; the counter is updated right after,
        // in the same call.
        stopSelf();
        // Clamps at zero: a count of 3 becomes 2, and a count of 1 or 0 becomes 0, never -1.
        popupCount = (popupCount - 1 < 1) ? 0 : popupCount - 1;
    }

    /**
     * Builds a URL popup from EXTRA_PLAYLIST, using EXTRA_SHUFFLE as the title. EXTRA_BB must be
     * present, because it is compared directly; "urlex" selects the constructor that also takes
     * the EXTRA_MIme type, and any other value uses the one without it.
     */
    public void startUrlPopup(Intent intent) {
        appContext = getApplicationContext();
        String mUrl = intent.getStringExtra("EXTRA_PLAYLIST");

        String mime = intent.getStringExtra("EXTRA_MIme");
        String title = intent.getStringExtra("EXTRA_SHUFFLE");
        playlist = mUrl;
        PopupPlayer popup;
        if (!intent.getStringExtra("EXTRA_BB").equals("urlex")) {
            // The aspect-ratio pair from PlayerSettings is read twice: element 0 is passed
            // truncated to int and element 1 as double.
            popup = new PopupPlayer(
                    getApplicationContext(),
                    mUrl,
                    title, (int) PlayerSettings.getAspectRatio(this)[0],
                    (double) PlayerSettings.getAspectRatio(this)[1]);
            // The buffered progress (percent) comes from EXTRA_prog and defaults to 0 when absent.
            int progress = intent.getIntExtra("EXTRA_prog", 0);
            popup.setListener(this);
            popup.setBufferProgress(progress);
        } else {
            popup = new PopupPlayer(
                    getApplicationContext(),
                    mUrl,
                    title,
                    mime, (int) PlayerSettings.getAspectRatio(this)[0],
                    (double) PlayerSettings.getAspectRatio(this)[1]);
            int progress = intent.getIntExtra("EXTRA_prog", 0);
            popup.setBufferProgress(progress);
            popup.setListener(this);
        }

        // Appending makes this popup the target of later transport commands, since those always
        // use the last element.
        popups.add(popup);
    }

    /**
     * Builds a live-stream popup from EXTRA_PLAYLIST. Any mode other than "liveex" also passes the
     * EXTRA_res format and the EXTRA_higt height, which defaults to 240; "liveex" uses the
     * constructor that takes a boolean flag set to true.
     */
    public void startLivePopup(Intent intent) {
        appContext = getApplicationContext();
        String mUrl = intent.getStringExtra("EXTRA_PLAYLIST");
        playlist = mUrl;
        if (!intent.getStringExtra("EXTRA_BB").equals("liveex")) {
            String format = intent.getStringExtra("EXTRA_res");
            PopupPlayer popup = new PopupPlayer(
                    getApplicationContext(),
                    mUrl,
                    format, intent.getIntExtra("EXTRA_higt", 240), (int) PlayerSettings.getAspectRatio(this)[0],
                    (double) PlayerSettings.getAspectRatio(this)[1]);
            popup.setListener(this);
            popups.add(popup);

        } else {
            PopupPlayer popup = new PopupPlayer(
                    getApplicationContext(),
                    mUrl,
                    true, (int) PlayerSettings.getAspectRatio(this)[0],
                    (double) PlayerSettings.getAspectRatio(this)[1]);

            popup.setListener(this);
            popups.add(popup);

        }

    }

    /**
     * Builds a playlist popup from EXTRA_PLAYLIST, EXTRA_res, EXTRA_higt (default 240), the
     * "built" flag (default false) and the "acc" string. It does not take the aspect ratio from
     * PlayerSettings.
     */
    public void startPlayerFromPlaylist(Intent intent) {
        appContext = getApplicationContext();
        String mUrl = intent.getStringExtra("EXTRA_PLAYLIST");
        String account = intent.getStringExtra("acc");
        boolean isBuilt = intent.getBooleanExtra("built", false);

        playlist = mUrl;
        String format = intent.getStringExtra("EXTRA_res");
        PopupPlayer popup = new PopupPlayer(
                getApplicationContext(),
                mUrl,
                format, intent.getIntExtra("EXTRA_higt", 240), isBuilt, account);
        popup.setListener(this);
        popups.add(popup);

    }

    @Override
    public void onBitmapLoaded(Bitmap albumArt) {
        this.albumArt = albumArt;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Passing false leaves the notification visible while its views are edited, and
            // startForeground with the same ID puts the service back in the foreground.
            stopForeground(false);

            if (notification != null) {
                notification.contentView.setImageViewBitmap(
                        R.id.status_bar_album_art, albumArt);
                notification.bigContentView.setImageViewBitmap(
                        R.id.status_bar_album_art, albumArt);
                notification.contentView.setTextViewText(R.id.status_bar_artist_name, trackTitle);
                notification.bigContentView.setTextViewText(R.id.status_bar_artist_name, trackTitle);
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotificationManager.notify(1102, notification);
                startForeground(1102, notification);

            }
            // The arguments follow the same order as in onStartCommand: the title goes into the
            // artist slot and the app name into the track slot.
            updateNotification(trackTitle, getResources().getString(R.string.app_namenew), "");
        }

    }
    /**
     * Stays null until the first image loads; while it is null, updateNotification shows the
     * launcher icon instead of a picture.
     */
    Bitmap albumArt;

    @SuppressLint("NewApi")
    private void updateNotification(String artistName, String trackName, String albumName) {
        RemoteViews views = new RemoteViews(getPackageName(),
                R.layout.status_bar);
        RemoteViews bigView = new RemoteViews(getPackageName(),
                R.layout.status_bar_expanded);
        boolean hasAlbumArt = false;
        if (albumArt != null) {
            hasAlbumArt = true;

        }
        if (hasAlbumArt) {
            views.setViewVisibility(R.id.status_bar_icon, View.GONE);
            views.setViewVisibility(R.id.status_bar_album_art, View.VISIBLE);
            views.setImageViewBitmap(R.id.status_bar_album_art, albumArt);
            bigView.setImageViewBitmap(R.id.status_bar_album_art, albumArt);
        } else {
            views.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
            views.setViewVisibility(R.id.status_bar_album_art, View.GONE);
            views.setImageViewResource(R.id.status_bar_album_art,
                    R.mipmap.ic_launcher);
            bigView.setImageViewResource(R.id.status_bar_album_art,
                    R.mipmap.ic_launcher);

        }

        ComponentName myEventReceiver = new ComponentName(getPackageName(),
                MediaButtonIntentReceiver.class.getName());
        // The same Intent object is changed between getBroadcast calls. Each PendingIntent keeps
        // the extras the Intent had when it was created, so a later putExtra affects only the
        // PendingIntents created after it.
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.putExtra("buttonId", 1);
        mediaButtonIntent.setComponent(myEventReceiver);
        mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 1, mediaButtonIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.status_bar_play, mediaPendingIntent);
        bigView.setOnClickPendingIntent(R.id.status_bar_play,
                mediaPendingIntent);
        mediaButtonIntent.putExtra("buttonId", 2);
        mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 2, mediaButtonIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Playlist mode shows the previous and three-state repeat buttons and makes the next slot
        // skip ahead. Otherwise those buttons are hidden and the next slot becomes a repeat-one
        // toggle.
        if (playlistMode) {
            views.setViewVisibility(R.id.status_bar_prev, View.VISIBLE);
            bigView.setViewVisibility(R.id.status_bar_prev, View.VISIBLE);
            views.setViewVisibility(R.id.status_bar_repeet, View.VISIBLE);
            bigView.setViewVisibility(R.id.status_bar_repeet, View.VISIBLE);
            views.setImageViewResource(R.id.status_bar_next,
                    R.drawable.holo_dark_next);
            bigView.setImageViewResource(R.id.status_bar_next,
                    R.drawable.holo_dark_next);
            views.setOnClickPendingIntent(R.id.status_bar_next,
                    nextPendingIntent);
            bigView.setOnClickPendingIntent(R.id.status_bar_next,
                    nextPendingIntent);
            mediaButtonIntent.putExtra("buttonId", 20);
            mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
            PendingIntent repeatPendingIntent = PendingIntent
                    .getBroadcast(getApplicationContext(), 20, mediaButtonIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.status_bar_repeet,
                    repeatPendingIntent);
            bigView.setOnClickPendingIntent(R.id.status_bar_repeet,
                    repeatPendingIntent);
            // Icons follow repeatMode: 0 shows the normal repeat icon, 1 shows repeat-one and 2
            // shows repeat-all.
            if (repeatMode == 0) {
                views.setImageViewResource(R.id.status_bar_repeet,
                        R.drawable.holo_dark_repeat_normal);
                bigView.setImageViewResource(R.id.status_bar_repeet,
                        R.drawable.holo_dark_repeat_normal);
            } else if (repeatMode == 1) {
                views.setImageViewResource(R.id.status_bar_repeet,
                        R.drawable.holo_light_repeat_one);
                bigView.setImageViewResource(R.id.status_bar_repeet,
                        R.drawable.holo_light_repeat_one);
            } else if (repeatMode == 2) {
                views.setImageViewResource(R.id.status_bar_repeet,
                        R.drawable.holo_light_repeat_all);
                bigView.setImageViewResource(R.id.status_bar_repeet,
                        R.drawable.holo_light_repeat_all);
            }
        } else {
            views.setViewVisibility(R.id.status_bar_prev, View.GONE);
            bigView.setViewVisibility(R.id.status_bar_prev, View.GONE);
            views.setViewVisibility(R.id.status_bar_repeet, View.GONE);
            bigView.setViewVisibility(R.id.status_bar_repeet, View.GONE);
            // Outside playlist mode only the two-state repeatToggled is shown: false shows the
            // normal repeat icon, true shows repeat-one.
            if (!repeatToggled) {
                views.setImageViewResource(R.id.status_bar_next,
                        R.drawable.holo_dark_repeat_normal);
                bigView.setImageViewResource(R.id.status_bar_next,
                        R.drawable.holo_dark_repeat_normal);
            } else {
                views.setImageViewResource(R.id.status_bar_next,
                        R.drawable.holo_light_repeat_one);
                bigView.setImageViewResource(R.id.status_bar_next,
                        R.drawable.holo_light_repeat_one);
            }
            mediaButtonIntent.putExtra("buttonId", 2);
            mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
            // This reuses request code 2 with FLAG_UPDATE_CURRENT, so the earlier next
            // PendingIntent now carries this KEYCODE_0 event; in this branch only this intent is
            // attached to the next slot.
            PendingIntent repeatOnePendingIntent = PendingIntent.getBroadcast(
                    getApplicationContext(), 2, mediaButtonIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.status_bar_next, repeatOnePendingIntent);
            bigView.setOnClickPendingIntent(R.id.status_bar_next, repeatOnePendingIntent);

        }
        // The previous intent is built in both modes, but outside playlist mode its button was set
        // to GONE above.
        mediaButtonIntent.putExtra("buttonId", 4);
        mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        PendingIntent prevPendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 4, mediaButtonIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        bigView.setOnClickPendingIntent(R.id.status_bar_prev, prevPendingIntent);
        views.setOnClickPendingIntent(R.id.status_bar_prev, prevPendingIntent);
        // buttonId 3 is the value the "stop" command branches check before acting.
        mediaButtonIntent.putExtra("buttonId", 3);
        mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP));
        PendingIntent collapseIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 3, mediaButtonIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.status_bar_collapse, collapseIntent);
        bigView.setOnClickPendingIntent(R.id.status_bar_collapse,
                collapseIntent);
        // paused true shows the play icon and false shows the pause icon, so the button shows the
        // action a tap performs.
        views.setImageViewResource(R.id.status_bar_play,
                paused ? R.drawable.holo_dark_play : R.drawable.holo_dark_pause);
        bigView.setImageViewResource(R.id.status_bar_play,
                paused ? R.drawable.holo_dark_play : R.drawable.holo_dark_pause);

        // Callers pass the video title as artistName and the app name as trackName, so the title
        // appears in the artist slot. The album name is set only on the expanded view.
        views.setTextViewText(R.id.status_bar_track_name, trackName);
        bigView.setTextViewText(R.id.status_bar_track_name, trackName);
        views.setTextViewText(R.id.status_bar_artist_name, artistName);
        bigView.setTextViewText(R.id.status_bar_artist_name, artistName);
        bigView.setTextViewText(R.id.status_bar_album_name, albumName);
        // Below Jelly Bean the views built above are never attached to anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Replaces the notification field on every call. onBitmapLoaded and togglepause
            // change this instance in place.
            notification = new Notification.Builder(PlayerPopupService.this).build();
            notification.contentView = views;
            notification.bigContentView = bigView;
            // Assigning the flags replaces any default flags from the builder with
            // FLAG_ONGOING_EVENT alone.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.icon = R.drawable.float_black;
            Intent notificationIntent = new Intent();
            notificationIntent.setAction("PopupPlayerAction");
            notificationIntent.putExtra("RQS", 1);
            // Same request code 0 and broadcast as in startPlayback, but with FLAG_UPDATE_CURRENT,
            // so the existing PendingIntent keeps its token and only its extras are refreshed.
            PendingIntent pi = PendingIntent.getBroadcast(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = pi;
            startForeground(1102, notification);
        }
    }

    /**
     * Written by every start method and read by ScreenStateReceiver for the limit check.
     */
    private Context appContext;

    /**
     * Acts only when EXTRA_BB is "urlur". It hands the shared PopupState player and uri to the
     * new popup.
     */
    public void startUrlRepeatPopupSettings(Intent intent) {
        appContext = getApplicationContext();

        if (intent.getStringExtra("EXTRA_BB").equals("urlur")) {

            // Extras: "urlv" is the current item, "time" the start position (default 0), "ratio"
            // the aspect ratio (default 0.0), "Moder" the audio progress (default 0) and "urls"
            // the item list. The casts fail with ClassCastException if an extra holds another
            // type.
            MediaItem mediaItem = (MediaItem) intent.getSerializableExtra("urlv");
            int position = intent.getIntExtra("time", 0);
            boolean start = intent.getBooleanExtra("hide", false);
            double aspectRatio = intent.getDoubleExtra("ratio", 0);
            int audioProgress = intent.getIntExtra("Moder", 0);
            List<MediaItem> videoUrls = (List<MediaItem>) intent
                    .getSerializableExtra("urls");
            // The shared PopupState player and URI are passed as they are at the moment of this
            // call.
            PopupPlayer popup = new PopupPlayer(
                    getApplicationContext(),
                    videoUrls, mediaItem,
                    position, audioProgress, aspectRatio,
                    PopupState.mediaPlayer, PopupState.playerUri);
            popup.setListener(this);
            popups.add(popup);
        }
    }
    /**
     * Acts only when EXTRA_BB is "urlr". It passes the "hide" flag instead of PopupState player.
     */
    public void startUrlRepeatPopup(Intent intent) {
        appContext = getApplicationContext();

        if (intent.getStringExtra("EXTRA_BB").equals("urlr")) {

            // Reads the same extras as startUrlRepeatPopupSettings; the only difference is the
            // final constructor argument.
            MediaItem mediaItem = (MediaItem) intent.getSerializableExtra("urlv");
            int position = intent.getIntExtra("time", 0);
            boolean start = intent.getBooleanExtra("hide", false);
            double aspectRatio = intent.getDoubleExtra("ratio", 0);
            int audioProgress = intent.getIntExtra("Moder", 0);
            List<MediaItem> videoUrls = (List<MediaItem>) intent
                    .getSerializableExtra("urls");
            PopupPlayer popup = new PopupPlayer(
                    getApplicationContext(),
                    videoUrls, mediaItem,
                    position, audioProgress, aspectRatio, start);
            popup.setListener(this);
            popups.add(popup);
        }
    }

    /**
     * Same extras as startPlaylistPopup, plus the shared PopupState player and uri.
     */
    public void startPlaylistPopupSettings(Intent intent) {
        appContext = getApplicationContext();

        // Extras: "pos" is the index in the list (default 0), "idpl" the playlist id, "acc" the
        // account string, "Array" the list of string maps and "urls" the MediaItem list. Time,
        // ratio and Moder are read with the same defaults as in the URL repeat starts.
        int index = intent.getIntExtra("pos", 0);
        MediaItem current = (MediaItem) intent.getSerializableExtra("urlv");
        int position = intent.getIntExtra("time", 0);
        boolean start = intent.getBooleanExtra("hide", false);
        String playlistId = intent.getStringExtra("idpl");
        String acc = intent.getStringExtra("acc");
        double aspectRatio = intent.getDoubleExtra("ratio", 0);
        int audioProgress = intent.getIntExtra("Moder", 0);
        ArrayList<HashMap<String, String>> videos = (ArrayList<HashMap<String, String>>) intent
                .getSerializableExtra("Array");
        List<MediaItem> videoItems = (List<MediaItem>) intent.getSerializableExtra("urls");
        PopupPlayer popup = new PopupPlayer(
                getApplicationContext(),
                playlistId, acc,
                index, videos,
                videoItems, current,
                position, audioProgress, aspectRatio
                , PopupState.mediaPlayer, PopupState.playerUri);
        popup.setListener(this);
        popups.add(popup);

    }


    /**
     * Builds a playlist popup from the same extras as startPlaylistPopupSettings, but without the
     * shared PopupState player and URI.
     */
    public void startPlaylistPopup(Intent intent) {
        appContext = getApplicationContext();

        int index = intent.getIntExtra("pos", 0);
        MediaItem current = (MediaItem) intent.getSerializableExtra("urlv");
        int position = intent.getIntExtra("time", 0);
        boolean start = intent.getBooleanExtra("hide", false);
        String playlistId = intent.getStringExtra("idpl");
        String acc = intent.getStringExtra("acc");
        double aspectRatio = intent.getDoubleExtra("ratio", 0);
        int audioProgress = intent.getIntExtra("Moder", 0);
        ArrayList<HashMap<String, String>> videos = (ArrayList<HashMap<String, String>>) intent
                .getSerializableExtra("Array");
        List<MediaItem> videoItems = (List<MediaItem>) intent.getSerializableExtra("urls");
        PopupPlayer popup = new PopupPlayer(
                getApplicationContext(),
                playlistId, acc,
                index, videos,
                videoItems, current,
                position, audioProgress, aspectRatio);
        popup.setListener(this);
        popups.add(popup);

    }

    public void startPathPopup(Intent intent) {
        appContext = getApplicationContext();

        // Extras: "path" is what gets played, "tit" the title, "mim" the MIME type, "time" the
        // start position and "ratio" the aspect ratio. EXTRA_BB must be present, because it is
        // compared directly.
        String videoUrl = intent.getStringExtra("path");
        int position = intent.getIntExtra("time", 0);
        String path1 = intent.getStringExtra("tit");
        double aspectRatio = intent.getDoubleExtra("ratio", 0);
        int audioProgress = intent.getIntExtra("Moder", 0);
        String mime = intent.getStringExtra("mim");
        // defaultPath is assigned only in this branch, and nothing reads it. A "Path2" start
        // plays its own "path" extra.
        if (!intent.getStringExtra("EXTRA_BB").equals("Path2")) {
            defaultPath = "mnt/sdcard/Big Buck Bunny animation (1080p HD).3gp";
            // This branch passes the application context, and the Path2 branch passes the service
            // itself. The argument order also differs between the two: here it is progress, ratio,
            // position and then true.
            PopupPlayer popup = new PopupPlayer(
                    getApplicationContext(),
                    videoUrl, path1,
                    audioProgress, aspectRatio,
                    position, true);
            int progress = intent.getIntExtra("EXTRA_prog", 0);
            popup.setBufferProgress(progress);
            popup.setListener(this);
            popups.add(popup);
        } else {
            // "Path2" plays the "path" extra and passes the "mim" extra.
            PopupPlayer popup = new PopupPlayer(this,
                    videoUrl,
                    path1, mime,
                    audioProgress, aspectRatio, position);
            int progress = intent.getIntExtra("EXTRA_prog", 0);
            popup.setBufferProgress(progress);

            popup.setListener(this);
            popups.add(popup);
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Assigned on every call, including null; playlistMode is left unchanged when the intent
        // carries no mode.
        mode = intent.getStringExtra("EXTRA_BB");
        if (mode != null) {
            if (intent.getStringExtra("EXTRA_BB").equals("Playlist") || intent.getStringExtra("EXTRA_BB").equals("Playlistr") || intent.getStringExtra("EXTRA_BB").equals("Playlistrr")) {
                playlistMode = true;
            }else
                playlistMode = false;
        }
        if (intent != null) {
            String action = intent.getAction();
            String cmd = intent.getStringExtra("command");
            // Each command is recognised either from the "command" extra or from the matching
            // intent action. Each acts only on the last popup, and an empty list makes it a no-op.
            if ("next".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.next".equals(action))
            {
                if (popups.size() > 0) {
                    popups.get(popups.size() - 1).getVideoView().playNext();
                }

            }
            else if ("previous".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.previous".equals(action))
            {
                if (popups.size() > 0)
                    popups.get(popups.size() - 1).getVideoView().playPrevious();
            }
            else if ("togglepause".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.togglepause".equals(action))
            {
                // Below Jelly Bean this branch does nothing, and the flow continues to
                // startPlayback and updateNotification.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // When the limit is reached the popup is not toggled, but the paused flag
                    // below still flips.
                    if (!PlayerSettings.isLimitReached(getApplicationContext())){
                        if (popups.size() > 0)
                            popups.get(popups.size() - 1).getVideoView().togglePlayPause();
                    }

                    if (paused){
                        paused = false;}else{
                        paused = true;
                    }

                    // Leaving the foreground without removing the notification, then notifying and
                    // calling startForeground again under ID 1102, updates the play icon in place.
                    stopForeground(false);

                    if (notification != null) {


                        notification.contentView.setImageViewResource(
                                R.id.status_bar_play,
                                paused ? R.drawable.holo_dark_play
                                        : R.drawable.holo_dark_pause);
                        notification.bigContentView.setImageViewResource(
                                R.id.status_bar_play,
                                paused ? R.drawable.holo_dark_play
                                        : R.drawable.holo_dark_pause);
                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        mNotificationManager.notify(1102, notification);
                        startForeground(1102, notification);
                        // Returns early only when a notification exists, so startPlayback and
                        // updateNotification do not rebuild it.
                        return START_NOT_STICKY;
                    }
                }
            }
            else if ("pause".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.pause".equals(action))
            {
                if (popups.size() > 0) {
                    popups.get(popups.size() - 1).getVideoView().pause();
                }
            }
            else if ("play".equals(cmd) )
            {
                if (popups.size() > 0) {
                    popups.get(popups.size() - 1).getVideoView().getPlayer().start();
                }
            }else if ("stop".equals(cmd) )
            {
                // buttonId defaults to 0. Any value other than 3 falls through to startPlayback
                // and updateNotification without stopping anything.
                int buttonId = intent.getIntExtra("buttonId", 0);

                if (buttonId == 3) {
                    stopForeground(true);
                    // Releases every popup, not just the last, before stopping. The early return
                    // keeps a new notification from being posted.
                    for(int i = 0 ; i<popups.size();i++){
                        popups.get(i).release();
                    }
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }
            else if ("togglefavorite".equals(cmd) )
            {

            }
            else if ("cyclerepeat".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.cyclerepeat".equals(action) )
            {
                // repeatToggled and repeatMode move separately. Starting from false and 0,
                // successive cycles give (true,1), (false,2), (true,0) and then (false,1).
                repeatToggled = !repeatToggled;

                // cycles 0 (off) -> 1 (repeat one) -> 2 (repeat all)
                if (repeatMode < 2) {
                    repeatMode++;
                } else {
                    repeatMode = 0;
                }
                // In playlist mode, 2 turns on playlist mode on the video view, 0 turns off both
                // repeat-one and playlist mode, and 1 turns on repeat-one alone.
                if (playlistMode) {
                    if (repeatMode == 2) {
                        if (popups.size() > 0){
                            popups.get(popups.size() - 1).getVideoView().setPlaylistMode(true);}
                    } else if (repeatMode == 0) {

                        if (popups.size() > 0){
                            popups.get(popups.size() - 1).getVideoView().setRepeatOne(false);
                            popups.get(popups.size() - 1).getVideoView().setPlaylistMode(false);
                        }

                    } else if (repeatMode == 1) {
                        if (popups.size() > 0){
                            popups.get(popups.size() - 1).getVideoView().setPlaylistMode(false);
                            popups.get(popups.size() - 1).getVideoView().setRepeatOne(true);
                        }


                    }
                } else {
                    // Outside playlist mode only the repeat-one flag is set, taken from
                    // repeatToggled.
                    if (popups.size() > 0){
                        popups.get(popups.size() - 1).getVideoView().setRepeatOne(repeatToggled);}

                }
            }
            else if ("toggleshuffle".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.toggleshuffle".equals(action))
            {

            }else if(mode == null){
                // Neither a command nor a popup kind: nothing to add.
            }else if(intent.getStringExtra("EXTRA_BB").equals("url")){
                // Mode dispatch: "urlex" and "liveex" reach the same methods as "url" and "live",
                // which then branch on the mode. An unmatched mode adds no popup but is still
                // counted by startPlayback.
                startUrlPopup(intent);
            }else if(intent.getStringExtra("EXTRA_BB").equals("note")){
                restoreTopPopup();
            }else if(intent.getStringExtra("EXTRA_BB").equals("live")){
                startLivePopup(intent);
            }else if(intent.getStringExtra("EXTRA_BB").equals("Playlist")){
                startPlayerFromPlaylist(intent);
            }else if(intent.getStringExtra("EXTRA_BB").equals("Playlistr")){
                startPlaylistPopupSettings(intent);
            }else if(intent.getStringExtra("EXTRA_BB").equals("Playlistrr")){
                startPlaylistPopup(intent);
            }else if(intent.getStringExtra("EXTRA_BB").equals("urlr")) {
                startUrlRepeatPopup(intent);
            }else if(intent.getStringExtra("EXTRA_BB").equals("urlur")) {
                startUrlRepeatPopupSettings(intent);
            }else  if(intent.getStringExtra("EXTRA_BB").equals("Path1") ||intent.getStringExtra("EXTRA_BB").equals("Path2")) {
                startPathPopup(intent);
            }else  if(intent.getStringExtra("EXTRA_BB").equals("urlex")) {
                startUrlPopup(intent);
            }else  if(intent.getStringExtra("EXTRA_BB").equals("liveex")) {
                startLivePopup(intent);
            }

        }

        // Reached by every intent that did not return early, including plain commands, so the
        // notification is rebuilt with the current paused, repeat and playlist state.
        startPlayback();
        updateNotification(trackTitle,
                getResources().getString(R.string.app_namenew), "");

        return START_NOT_STICKY;
    }
    /**
     * Sets the title and playlist mode that the next updateNotification shows. The loaded image
     * comes back through onBitmapLoaded.
     */
    public void loadVideoThumbnail(String videoID, String videoTitle,boolean playlistMode1) {
        // Stored for the next notification rebuild, which happens in onBitmapLoaded once the image
        // arrives.
        trackTitle = videoTitle;

        playlistMode = playlistMode1;
        // videoID is inserted into the image URL exactly as given.
        new PopupImageLoader(this).loadImage("http://i3.ytimg.com/vi/"
                + videoID + "/hqdefault.jpg", this);

    }
    /**
     * Flipped only by the togglepause command; the pause and play commands leave it unchanged, so
     * the notification icon follows togglepause alone.
     */
    public boolean paused;


    /**
     * Registered in onCreate for media-button and musicservicecommand broadcasts. It acts on next,
     * previous, pause, play and stop; the togglepause, togglefavorite, cyclerepeat and
     * toggleshuffle branches here are empty, so those commands take effect only through
     * onStartCommand.
     */
    private final BroadcastReceiver mediaButtonReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String cmd = intent.getStringExtra("command");
            if ("next".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.next".equals(action))
            {
                if (popups.size() > 0) {
                    popups.get(popups.size() - 1).getVideoView().playNext();
                }
            }
            else if ("previous".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.previous".equals(action))
            {
                if (popups.size() > 0)
                    popups.get(popups.size() - 1).getVideoView().playPrevious();
            }
            else if ("togglepause".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.togglepause".equals(action))
            {

            }
            else if ("pause".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.pause".equals(action))
            {
                if (popups.size() > 0)
                    popups.get(popups.size() - 1).getVideoView().pause();
            }
            else if ("play".equals(cmd) )
            {
                if (popups.size() > 0)
                    popups.get(popups.size() - 1).getVideoView().getPlayer().start();
            }else if ("stop".equals(cmd) )
            {
                int buttonId = intent.getIntExtra("buttonId", 0);

                if (buttonId == 3) {
                    // Here stop with buttonId 3 only removes the foreground notification; the
                    // popups are not released and the service keeps running.
                    stopForeground(true);
                }
            }
            else if ("togglefavorite".equals(cmd) )
            {

            }
            else if ("cyclerepeat".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.cyclerepeat".equals(action) )
            {
            }
            else if ("toggleshuffle".equals(cmd) || "com.andrew.apolloMod.musicservicecommand.toggleshuffle".equals(action))
            {
            }
        }
    };
    /**
     * Pauses popups when a call rings or an outgoing call starts, and resumes the last popup when
     * the line goes idle. register must run before unregister, because only register sets
     * telephonyManager.
     */
    public class CallMonitor {

        private Context context;
        private TelephonyManager telephonyManager;
        private PhoneCallListener phoneListener;
        private OutgoingCallReceiver outgoingCallReceiver;

        public CallMonitor(Context context) {
            this.context = context;
            this.phoneListener = new PhoneCallListener();
            this.outgoingCallReceiver = new OutgoingCallReceiver();
        }

        public void register() {
            telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_CALL_STATE sends only call-state changes to onCallStateChanged.
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            // Outgoing calls are detected through the NEW_OUTGOING_CALL broadcast, not through the
            // call-state listener.
            IntentFilter filter = new IntentFilter("android.intent.action.NEW_OUTGOING_CALL");
            context.registerReceiver(outgoingCallReceiver, filter);
        }

        public void unregister() {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            context.unregisterReceiver(outgoingCallReceiver);
        }


        private class PhoneCallListener extends PhoneStateListener {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ringing pauses every popup, each inside its own try block. Idle resumes only the
                // last popup, and any other state does nothing.
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:

                        if (popups.size() > 0) {
                            for (int i = 0; i < popups.size(); i++) {
                                try {
                                    popups.get(i).getVideoView().pause();
                                } catch (Exception e) {
                                }
                            }

                        }

                        break;
                    case TelephonyManager.CALL_STATE_IDLE:

                        if (popups.size() > 0) {

                            // Unlike the pause loop, this call is not wrapped in a try block.
                            popups.get(popups.size() - 1).getVideoView().resume();
                        }
                        break;
                    default:
                }
            }

        }

        /**
         * Pauses every popup when an outgoing call starts; as in the ringing case, a popup that
         * throws does not stop the loop.
         */
        public class OutgoingCallReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (popups.size() > 0) {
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
     * Pushes the popup onto pendingPopups so that a later "note" start can restore it through
     * restoreTopPopup.
     */
    @Override
    public void onPopupSwitched(PopupPlayer passivePopup)
    {
        // Appending to the end makes this the first popup restoreTopPopup brings back.
        pendingPopups.add(passivePopup);

    }
}

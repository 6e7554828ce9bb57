/*
 * Keeps one MediaPlayer at a time together with the state around it. The prepared flag gates every
 * call into the player, while startWhenPrepared and seekWhenPrepared hold earlier requests until
 * onPrepared applies them. setVideoURI releases the old player and prepares a new one
 * asynchronously. surfaceCreated and surfaceDestroyed attach and detach the display as the surface
 * comes and goes, and the prepared video size drives measureOriginal. release clears the pending
 * requests along with the player, so none of them carries over to the next stream.
 */
package com.Jalvotec.Playersuper;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * A SurfaceView that plays one video through a MediaPlayer. start, pause and seekTo called before
 * the stream is prepared take effect once it is. A prepared listener, when set, receives the
 * player and starts it itself. The type (settype) decides about the player when the surface goes:
 * CompatVideoView.MODE_SOFTWARE keeps it playing without a picture, any other releases it.
 * TYPE_EXTERNAL marks a player handed over from elsewhere (setMediaPlayer), which a later
 * setVideoURI with the same URI takes over instead of opening the stream again.
 */
public class ModernVideoPlayer extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener {
    /**
     * Public and not final; compared with the value set through settype.
     */
    public static int TYPE_EXTERNAL = 4;
    private MediaPlayer mediaPlayer;
    private Uri uri;
    private SurfaceHolder surface;
    private int type;
    private boolean prepared;
    private boolean startWhenPrepared;
    /**
     * 0 doubles as no pending seek, so seekTo(0) before preparing leaves the start position to the
     * player.
     */
    private int seekWhenPrepared;
    private int bufferPercentage;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;

    public ModernVideoPlayer(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setVideoURI(Uri uri) {
        if (type == TYPE_EXTERNAL && mediaPlayer != null && uri.equals(this.uri)) {
            // Posted, so the prepared listener runs after this call returns, as it would for a
            // freshly prepared stream. When a surface exists, setMediaPlayer or surfaceCreated has
            // already attached the display.
            post(new Runnable() {
                @Override
                public void run() {
                    onPrepared(mediaPlayer);
                }
            });
            return;
        }
        release();
        this.uri = uri;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        // Listeners set before this call carry over to the new player.
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
        try {
            mediaPlayer.setDataSource(getContext(), uri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Without a surface yet, surfaceCreated attaches the display later.
            if (surface != null) {
                mediaPlayer.setDisplay(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // prepared stays false, so later start and seekTo calls only queue.
            if (onErrorListener != null) {
                onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
        // The measured size depends on the prepared video size.
        requestLayout();
    }

    /**
     * Shows a player that was prepared elsewhere, playing uri.
     */
    public void setMediaPlayer(MediaPlayer player, Uri uri) {
        // Passing the current player again keeps it alive instead of releasing it.
        if (player != mediaPlayer) {
            release();
        }
        mediaPlayer = player;
        this.uri = uri;
        // A null player leaves the view unprepared, so the playback calls reach no player.
        prepared = player != null;
        if (prepared && surface != null) {
            player.setDisplay(surface);
        }
        requestLayout();
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        startWhenPrepared = false;
        seekWhenPrepared = 0;
        bufferPercentage = 0;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        prepared = true;
        // A seek queued before preparing runs before the listener or the automatic start sees the
        // player.
        if (seekWhenPrepared != 0) {
            player.seekTo(seekWhenPrepared);
        }
        // A prepared listener replaces the automatic start, which then ignores startWhenPrepared.
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(player);
        } else if (startWhenPrepared) {
            player.start();
        }
        requestLayout();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        bufferPercentage = percent;
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
        }
        // Before preparing, this queues the start for onPrepared.
        startWhenPrepared = true;
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        // Also cancels a start queued before preparing.
        startWhenPrepared = false;
    }

    public void seekTo(int msec) {
        if (prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        // Checks prepared first, so no state call reaches a player that is still preparing or
        // absent.
        return prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * In milliseconds, or -1 before the stream is prepared.
     */
    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public MediaPlayer getMediaplayer() {
        return mediaPlayer;
    }

    public Uri getUri() {
        return uri;
    }

    public void settype(int type) {
        this.type = type;
    }

    /**
     * detach takes the picture off this surface while the sound goes on; attach puts it back.
     */
    public void setPlaybackFlags(boolean detach, boolean attach) {
        if (mediaPlayer != null) {
            if (detach) {
                mediaPlayer.setDisplay(null);
            }
            // attach has no effect without a live surface.
            if (attach && surface != null) {
                mediaPlayer.setDisplay(surface);
            }
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(listener);
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnErrorListener(listener);
        }
    }

    /**
     * The largest size within the specs that keeps the video's aspect ratio.
     */
    protected void measureOriginal(int widthMeasureSpec, int heightMeasureSpec) {
        int videoWidth = prepared ? mediaPlayer.getVideoWidth() : 0;
        int videoHeight = prepared ? mediaPlayer.getVideoHeight() : 0;
        // getDefaultSize uses the spec's size under AT_MOST or EXACTLY, and the video's size only
        // when the spec is UNSPECIFIED.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Compares aspect ratios by cross-multiplying. A 1920x1080 video in 1000x1000 gives
            // 1920000 > 1080000, so the height becomes 1000 * 1080 / 1920 = 562 and the width
            // stays 1000.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so setVideoURI and setPlaybackFlags never attach the destroyed surface;
        // surfaceCreated sets it again.
        surface = null;
        if (type == CompatVideoView.MODE_SOFTWARE) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        } else {
            release();
        }
    }
}

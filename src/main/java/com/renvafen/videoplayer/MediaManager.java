/*
 * Owns the single MediaPlayer and the surface it draws into, handing them out through a lazily
 * created singleton. prepare replaces any previous player and records the listener. Each
 * MediaPlayer callback checks that it comes from the current player before forwarding, so late
 * events from a released player are dropped. The surface comes from whichever SurfaceTexture
 * became available last, and is attached at prepare time or when it appears, whichever is later.
 * The mute flag outlives players and is reapplied to each new one.
 */
package com.renvafen.videoplayer;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

/**
 * The one MediaPlayer that every video player shares, with the size of the video it plays and
 * whether it is muted. Player events go to the listener that prepared it.
 */
public class MediaManager implements TextureView.SurfaceTextureListener {
    private static MediaManager instance;

    private MediaPlayer mediaPlayer;
    private int videoWidth;
    private int videoHeight;
    private boolean muted;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private Listener listener;

    /**
     * Synchronized so two threads cannot both create an instance; the other members are not
     * synchronized.
     */
    public static synchronized MediaManager getInstance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * The flag is kept even when there is no player, and prepare applies it to the next one: 0
     * silences both channels, 1 is full volume.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Releases the current player and prepares url in a new one; events go to listener.
     */
    public void prepare(String url, final Listener listener) {
        // Releasing first also clears the old listener, so a previous view hears nothing more from
        // the old player.
        release();
        this.listener = listener;
        // A zero size makes JCTextureView fill its space until the new video reports its size.
        videoWidth = 0;
        videoHeight = 0;
        final MediaPlayer player = new MediaPlayer();
        // The field is set before any callback is registered, so the mp == mediaPlayer checks
        // below match this player until the next prepare or release.
        mediaPlayer = player;
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(url);
            // If the surface already exists it is attached now; otherwise
            // onSurfaceTextureAvailable attaches it once the texture view is ready.
            if (surface != null) {
                player.setSurface(surface);
            }
            // Reapplies the stored mute flag to the new player.
            setMuted(muted);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp == mediaPlayer && MediaManager.this.listener != null) {
                        MediaManager.this.listener.onPrepared();
                    }
                }
            });
            player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // The size is stored before the listener is called, so JCTextureView reads the
                    // new size when the view asks for a layout.
                    videoWidth = width;
                    videoHeight = height;
                    if (mp == mediaPlayer && MediaManager.this.listener != null) {
                        MediaManager.this.listener.onVideoSizeChanged();
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp == mediaPlayer && MediaManager.this.listener != null) {
                        MediaManager.this.listener.onCompletion();
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (mp == mediaPlayer && MediaManager.this.listener != null) {
                        MediaManager.this.listener.onError(what, extra);
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // Only buffering start is forwarded; all other info is ignored.
                    if (mp == mediaPlayer && MediaManager.this.listener != null
                            && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        MediaManager.this.listener.onBufferStart();
                    }
                    return false;
                }
            });
            // Preparation runs asynchronously. onPrepared arrives later, and starting playback is
            // left to the listener.
            player.prepareAsync();
        } catch (Exception e) {
            // A setup failure, such as a bad data source, is reported as an unknown error to the
            // listener passed in.
            if (listener != null) {
                listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            // The listener is dropped too, so the manager holds no view after a release. The
            // surface and mute flag stay for the next prepare.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        listener = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surfaceTexture = texture;
        // A new Surface wraps each texture; attaching it to a running player moves the player's
        // output to this view.
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Only the texture currently held is forgotten, so a view destroyed after a newer one
        // became available does not take the newer surface away.
        if (texture == surfaceTexture) {
            surfaceTexture = null;
            surface = null;
        }
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /**
     * Events of the prepared player.
     */
    public interface Listener {
        void onPrepared();

        void onVideoSizeChanged();

        void onCompletion();

        void onError(int what, int extra);

        void onBufferStart();
    }
}

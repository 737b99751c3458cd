/*
 * Runs a play, pause and prepare state machine for a view that shares one MediaManager with every
 * other player. Taps go through togglePlay. startPlay releases whatever is playing, claims
 * currentPlayer, adds a fresh JCTextureView whose surface callbacks go to MediaManager, and asks
 * MediaManager to prepare the url with this player as listener. MediaManager's events come back
 * through the Listener methods, which move the state on; releaseAllVideos undoes it all. The
 * static goOnPlayOnPause and goOnPlayOnResume pair lets a page pause and later resume without
 * overriding a pause the user made.
 */
package com.renvafen.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvafen.res.R;

/**
 * Video player view: the layout of getLayoutId() with a surface container
 * (fl_surface_container), a thumbnail (iv_video_thumb) and a start button (iv_play_start). One
 * player plays at a time through {@link MediaManager}; starting one releases the one before.
 * Every state change goes through handleEvent(EVENT_STATE, state).
 */
public abstract class JCVideoPlayer extends FrameLayout implements View.OnClickListener, MediaManager.Listener {
    /**
     * There is no state 2. togglePlay treats any value other than playing, pause and preparing as
     * not started, so normal, complete and error all start playback afresh.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSE = 4;
    public static final int STATE_COMPLETE = 5;
    public static final int STATE_ERROR = 6;
    public static final String EVENT_STATE = "state";

    /** The player that holds the MediaManager, if any */
    private static JCVideoPlayer currentPlayer;
    /** Set when goOnPlayOnPause paused the current player */
    private static boolean pausedOnPause;

    protected Context context;
    protected ViewGroup textureViewContainer;
    protected JCTextureView textureView;
    protected ImageView startButton;
    protected ImageView thumbImageView;
    /** The screen given to setUp (screenState) and the window it shows in, 0 in place */
    protected int screenState;
    protected int currentScreen = 0;
    /** One of the STATE_ values, under both names */
    protected int currentState = STATE_NORMAL;
    protected int playState = STATE_NORMAL;
    protected boolean fullscreenEnabled = true;
    protected String url;
    protected Object[] objects;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // getLayoutId runs inside this constructor, before a subclass's own field initialisers, so
        // an override must return a value that does not depend on subclass fields.
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        textureViewContainer = (ViewGroup) findViewById(R.id.fl_surface_container);
        startButton = (ImageView) findViewById(R.id.iv_play_start);
        thumbImageView = (ImageView) findViewById(R.id.iv_video_thumb);
        // Any of the three views may be missing from a layout; those present all toggle playback
        // when tapped.
        for (View view : new View[]{textureViewContainer, startButton, thumbImageView}) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    public abstract int getLayoutId();

    public ImageView getThumbView() {
        return thumbImageView;
    }

    public ImageView getCoverImageView() {
        return thumbImageView;
    }

    /**
     * Sets the video to play on screen; objects are extra values such as a title. It stops this
     * player if it was playing.
     */
    public boolean setUp(String url, int screen, Object... objects) {
        // Only this player's own playback is stopped; another player that is playing is left alone
        // until this one starts.
        if (currentPlayer == this) {
            releaseAllVideos();
        }
        this.url = url;
        this.screenState = screen;
        this.objects = objects;
        // Moves to the normal state even when nothing was playing, so subclasses redraw their
        // controls for the new url.
        handleEvent(EVENT_STATE, STATE_NORMAL);
        return true;
    }

    /**
     * Handles a player event; for EVENT_STATE it takes on state and updates the controls.
     */
    public boolean handleEvent(String type, int state, Object... args) {
        // Other event types are refused with false and change nothing; the extra args are never
        // read.
        if (!EVENT_STATE.equals(type)) {
            return false;
        }
        currentState = state;
        playState = state;
        onStateChanged(state);
        return true;
    }

    protected abstract void onStateChanged(int state);

    @Override
    public void onClick(View v) {
        togglePlay();
    }

    /**
     * Starts, pauses or resumes playing, by the current state.
     */
    public void togglePlay() {
        switch (currentState) {
            case STATE_PLAYING:
                MediaManager.getInstance().getMediaPlayer().pause();
                handleEvent(EVENT_STATE, STATE_PAUSE);
                break;
            case STATE_PAUSE:
                MediaManager.getInstance().getMediaPlayer().start();
                handleEvent(EVENT_STATE, STATE_PLAYING);
                break;
            // A tap while preparing is ignored, so the pending prepare is not started over.
            case STATE_PREPARING:
                break;
            default:
                startPlay();
                break;
        }
    }

    protected void startPlay() {
        if (url == null) {
            return;
        }
        // Releasing first stops any other player and resets it to normal, so at most one texture
        // view and one prepare are live. currentPlayer is set only after that release, because the
        // release clears it.
        releaseAllVideos();
        currentPlayer = this;
        // A new texture view for each start gives MediaManager a fresh surface. Index 0 puts it
        // beneath the container's other children.
        textureView = new JCTextureView(context);
        textureView.setSurfaceTextureListener(MediaManager.getInstance());
        textureViewContainer.addView(textureView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.Gravity.CENTER));
        // This player becomes MediaManager's listener. The preparing state is entered here;
        // onPrepared later starts playback and moves to playing.
        MediaManager.getInstance().prepare(url, this);
        handleEvent(EVENT_STATE, STATE_PREPARING);
    }

    /**
     * Back to the state before playing: the surface is removed.
     */
    protected void release() {
        // Taking the texture view out of the container lets its surface go; MediaManager forgets
        // it only if it is the surface currently held.
        if (textureView != null) {
            textureViewContainer.removeView(textureView);
            textureView = null;
        }
        handleEvent(EVENT_STATE, STATE_NORMAL);
    }

    @Override
    public void onPrepared() {
        // MediaManager calls this only for the player of its latest prepare, so the shared player
        // is the one this view asked for.
        MediaManager.getInstance().getMediaPlayer().start();
        handleEvent(EVENT_STATE, STATE_PLAYING);
    }

    @Override
    public void onVideoSizeChanged() {
        if (textureView != null) {
            // The new video size is already stored in MediaManager; a fresh layout pass lets
            // JCTextureView measure to the new aspect ratio.
            textureView.requestLayout();
        }
    }

    @Override
    public void onCompletion() {
        handleEvent(EVENT_STATE, STATE_COMPLETE);
    }

    @Override
    public void onError(int what, int extra) {
        // The shared player is released, but currentPlayer still points here, so a tap in the
        // error state calls startPlay and tries again.
        MediaManager.getInstance().release();
        handleEvent(EVENT_STATE, STATE_ERROR);
    }

    @Override
    public void onBufferStart() {
    }

    /**
     * Stops the playing video and puts its player back to its start.
     */
    public static void releaseAllVideos() {
        JCVideoPlayer player = currentPlayer;
        // currentPlayer is cleared before the old player's release, so its state change runs with
        // no player marked current, and the pause flag cannot resume a player that has gone.
        currentPlayer = null;
        pausedOnPause = false;
        // The media goes first, so the player's release only has the view and the state to undo;
        // with no current player, only the media is released.
        MediaManager.getInstance().release();
        if (player != null) {
            player.release();
        }
    }

    /**
     * The same as releaseAllVideos, when the page goes.
     */
    public static void clearAllVideos() {
        releaseAllVideos();
    }

    /**
     * Pauses the playing video so that goOnPlayOnResume can go on with it.
     */
    public static void goOnPlayOnPause() {
        JCVideoPlayer player = currentPlayer;
        // Only a playing video is paused, and only then is the flag set, so a video the user had
        // paused stays paused when the page comes back.
        if (player != null && player.currentState == STATE_PLAYING) {
            player.togglePlay();
            pausedOnPause = true;
        }
    }

    /**
     * Goes on with the video that goOnPlayOnPause paused; true if there was one.
     */
    public static boolean goOnPlayOnResume() {
        JCVideoPlayer player = currentPlayer;
        // Needs both the flag and a pause still in place: if the user resumed, or another video
        // was released or started meanwhile, nothing is touched. The flag is cleared either way,
        // so one pause allows one resume.
        if (pausedOnPause && player != null && player.currentState == STATE_PAUSE) {
            pausedOnPause = false;
            player.togglePlay();
            return true;
        }
        pausedOnPause = false;
        return false;
    }
}

/*
 * Adds standard controls to the player's state machine. On each state change it stops the progress
 * poll, shows or hides each control for the new state, and then calls the hook for that state.
 * While playing, progressTask reads position and duration from the shared MediaPlayer every 300 ms
 * and feeds onTimeUpdate, which by default moves the bottom progress bar. previousState remembers
 * the last state so the watermark is taken down only when leaving playback.
 */
package com.renvafen.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.renvafen.res.R;

/**
 * {@link JCVideoPlayer} with controls: a top and a bottom bar (ll_video_top, ll_video_bottom), a
 * loading spinner (pb_video_loading), a bottom progress bar (pb_video_bottom) and an overlay
 * (v_video_overlay), any of which a layout may leave out. Subclasses change the controls through
 * the hooks: refreshControlLayout/updateControlsLayout after each state change,
 * resetControlVisibility and resetControlMargin/resetLayout back at the start, onPreparingUi,
 * onPlayStarted, onPlayPaused, onTimeUpdate while playing, and add/removeWatermarkView when
 * playing starts and ends.
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {
    /**
     * Milliseconds between progress polls; at 300 the bottom bar moves about three times a second.
     */
    private static final long PROGRESS_INTERVAL = 300;

    protected View topContainer;
    protected View bottomContainer;
    protected ProgressBar loadingProgressBar;
    protected ProgressBar bottomProgressBar;
    protected View overlayView;
    private int previousState = STATE_NORMAL;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            MediaPlayer player = MediaManager.getInstance().getMediaPlayer();
            // The task reposts itself only while this player is playing and the shared player
            // exists, so a pause, completion or release ends the chain without removing it.
            if (currentState == STATE_PLAYING && player != null) {
                int position = player.getCurrentPosition();
                int duration = player.getDuration();
                // Percent of the duration as a whole number: 45000 ms into 180000 ms gives 25. An
                // unknown or zero duration gives 0 instead of dividing by zero.
                onTimeUpdate(duration > 0 ? position * 100 / duration : 0, position, duration);
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public JCVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        // The super constructor has already inflated the layout, so these lookups find its views.
        // Each may come back null when the layout leaves it out.
        super(context, attrs);
        topContainer = findViewById(R.id.ll_video_top);
        bottomContainer = findViewById(R.id.ll_video_bottom);
        loadingProgressBar = (ProgressBar) findViewById(R.id.pb_video_loading);
        bottomProgressBar = (ProgressBar) findViewById(R.id.pb_video_bottom);
        overlayView = findViewById(R.id.v_video_overlay);
        // A hidden placeholder keeps overlayView non-null, so code using it need not check for
        // null.
        if (overlayView == null) {
            overlayView = new View(context);
            overlayView.setVisibility(GONE);
            addView(overlayView);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_jc_video_standard;
    }

    @Override
    protected void onStateChanged(int state) {
        // The state before this change is kept, so the normal branch can tell a stop after
        // playback from other ways of reaching normal.
        int previous = previousState;
        previousState = state;
        // Cancelling first means at most one progress chain runs. Entering playing again after a
        // pause posts a new chain; every other state leaves none.
        removeCallbacks(progressTask);
        refreshControlLayout();
        switch (state) {
            case STATE_NORMAL:
                // The watermark comes down only when normal follows playing or pause.
                if (previous == STATE_PLAYING || previous == STATE_PAUSE) {
                    removeWatermarkView();
                }
                resetControlVisibility();
                resetControlMargin();
                break;
            case STATE_PREPARING:
                onPreparingUi();
                break;
            case STATE_PLAYING:
                // These run on every entry to playing, resuming from pause included, so an
                // addWatermarkView override must cope with being called while its watermark is
                // already shown.
                onPlayStarted();
                addWatermarkView();
                // post rather than run keeps the first poll out of this state change, so the hooks
                // finish before onTimeUpdate reads the player.
                post(progressTask);
                break;
            case STATE_PAUSE:
                onPlayPaused();
                break;
            case STATE_COMPLETE:
                removeWatermarkView();
                break;
        }
    }

    public void refreshControlLayout() {
        updateControlsLayout();
    }

    /**
     * Shows the controls for the current state: the start button whenever it is not playing, the
     * thumbnail before playing, the spinner while preparing.
     */
    public void updateControlsLayout() {
        // Traced by state: playing shows only the bottom bar and the bottom progress bar; pause
        // adds the start button; preparing shows the start button, the thumbnail and the spinner;
        // normal, complete and error show the start button and the thumbnail. The top bar is
        // always hidden here.
        boolean playing = currentState == STATE_PLAYING;
        boolean started = currentState == STATE_PLAYING || currentState == STATE_PAUSE;
        hideControls(GONE, playing ? GONE : VISIBLE, started ? VISIBLE : GONE,
                started ? GONE : VISIBLE, currentState == STATE_PREPARING ? VISIBLE : GONE,
                started ? VISIBLE : GONE);
        updatePlayButtonImage();
    }

    public void resetControlVisibility() {
        updateControlsLayout();
    }

    public void resetControlMargin() {
        resetLayout();
    }

    public void resetLayout() {
    }

    /**
     * Visibility of the top bar, the start button, the bottom bar, the thumbnail, the spinner and
     * the bottom progress bar.
     */
    public void hideControls(int top, int center, int bottom, int start, int loadingProgress,
                             int bottomProgress) {
        // Each value is applied as given, so this both shows and hides. Views the layout left out
        // are skipped.
        setVisibility(topContainer, top);
        setVisibility(startButton, center);
        setVisibility(bottomContainer, bottom);
        setVisibility(thumbImageView, start);
        setVisibility(loadingProgressBar, loadingProgress);
        setVisibility(bottomProgressBar, bottomProgress);
    }

    public void setAllControlsVisible(int top, int center, int bottom, int start, int loadingProgress,
                                      int bottomProgress) {
        hideControls(top, center, bottom, start, loadingProgress, bottomProgress);
    }

    private static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void updatePlayButtonImage() {
        updateStartImage();
    }

    /**
     * The start button shows pause while playing and play otherwise.
     */
    public void updateStartImage() {
        if (startButton != null) {
            startButton.setImageResource(currentState == STATE_PLAYING
                    ? R.drawable.jc_video_pause : R.drawable.jc_video_play);
        }
    }

    public void onPreparingUi() {
    }

    public void onPlayStarted() {
    }

    public void onPlayPaused() {
    }

    /**
     * While playing: progress in percent, position and duration in milliseconds.
     */
    public void onTimeUpdate(int progress, int position, int duration) {
        // Takes the whole-number percent from progressTask, which suits a bar whose maximum is
        // 100.
        if (bottomProgressBar != null) {
            bottomProgressBar.setProgress(progress);
        }
    }

    public void addWatermarkView() {
    }

    public void removeWatermarkView() {
    }
}

/*
 * Album-viewer version of the preview player that also serves as a preview page item and reports
 * play, pause and completion to an optional listener. A preview-mode flag turns off the cache in
 * setUp and changes which controls show and where the start button sits; in preview mode,
 * screenMode also sets the bottom bar's visibility. Progress callbacks are reduced to whole
 * seconds in two public fields.
 */
package com.garlavo.liudao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garlavo.liudao.R;
import com.renvafen.albums.preview.PreviewItem;
import com.renvafen.utils.ScreenAdapter;

public class AlbumViewVideoPlayer extends AlbumPreviewVideoPlayer implements PreviewItem {

    public boolean isFullscreen;
    public boolean isPreviewMode;
    public int screenMode;
    public int durationSeconds;
    public int positionSeconds;

    private PlayerListener listener;

    public AlbumViewVideoPlayer(Context context) {
        super(context);
    }

    public AlbumViewVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_album_video_player;
    }

    public void setOnVideoPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public ImageView getImageView() {
        return thumbImageView;
    }

    @Override
    public boolean setUp(String url, int screen, Object... objects) {
        // Preview mode turns caching off for good on this instance; leaving preview mode later
        // does not turn it back on.
        if (isPreviewMode) useCache = false;
        return super.setUp(url, screen, objects);
    }

    @Override
    public void removeWatermarkView() {
        super.removeWatermarkView();
        // Every watermark removal is reported to the listener as completion, after the base class
        // has removed the watermark.
        if (listener != null) listener.onCompleted();
    }

    @Override
    public void updateControlsLayout() {
        // Only screen state 1 is adjusted; any other state leaves the layout unchanged.
        switch (screenState) {
        case 1:
            if (isPreviewMode) {
                // Bottom bar visibility in preview mode: screen mode 1 gives INVISIBLE, 2 gives
                // VISIBLE, anything else GONE.
                int visibility = View.GONE;
                if (screenMode == 1) {
                    visibility = View.INVISIBLE;
                } else if (screenMode == 2) {
                    visibility = View.VISIBLE;
                }
                hideControls(View.GONE, View.GONE, visibility, View.GONE, View.GONE, View.VISIBLE);
                startButton.setImageResource(R.drawable.jc_play_light);

                if (screenMode == 1
                        || screenMode == 2) {
                    // Lifts the start button by 48 adapted units in modes 1 and 2; resetLayout
                    // puts the margin back to zero.
                    ViewGroup.LayoutParams ll = startButton.getLayoutParams();
                    if (ll instanceof FrameLayout.LayoutParams) {
                        ((FrameLayout.LayoutParams) ll).bottomMargin = ScreenAdapter.adaptHeight(48);
                    }
                }
            } else {
                hideControls(View.GONE, View.GONE, isFullscreen ? View.INVISIBLE : View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
                updateStartImage();
            }
            break;
        }
    }

    @Override
    public void resetLayout() {
        super.resetLayout();

        if (isPreviewMode) {
            // Undoes the preview-mode bottom margin set in updateControlsLayout.
            ViewGroup.LayoutParams ll = startButton.getLayoutParams();
            if (ll instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) ll).bottomMargin = 0;
            }
        }
    }

    @Override
    public void onPreparingUi() {
        super.onPreparingUi();

        switch (screenState) {
        case 1:
            // While preparing in screen state 1, the bottom bar appears only outside preview mode.
            hideControls(View.GONE, View.GONE,
                    isPreviewMode ? View.GONE : View.VISIBLE,
                    View.GONE, View.GONE, View.VISIBLE);
            startButton.setImageResource(R.drawable.jc_click_play_selector);
            break;
        }
    }

    @Override
    public void onPlayStarted() {
        super.onPlayStarted();
        if (listener != null) listener.onPlayStarted();
    }

    @Override
    public void onPlayPaused() {
        super.onPlayPaused();
        if (listener != null) listener.onPlayPaused();
    }

    @Override
    public void onTimeUpdate(int current, int secProgress, int total) {
        super.onTimeUpdate(current, secProgress, total);
        // Milliseconds become whole seconds, truncated, so a total of 90500 gives 90. Once
        // positionSeconds has reached the duration, it stays at the duration; before that, it
        // takes secProgress in seconds.
        durationSeconds = total / 1000;
        positionSeconds = positionSeconds >= durationSeconds ? durationSeconds : secProgress / 1000;
    }

    public boolean isInPlayingState() {
        return playState == 3
                || playState == 4
                || playState == 5;
    }

    public interface PlayerListener {

        void onPlayStarted();

        void onPlayPaused();

        void onCompleted();
    }
}

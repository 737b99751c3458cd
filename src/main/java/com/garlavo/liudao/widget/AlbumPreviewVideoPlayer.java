/*
 * Video player for album previews that can play through a local caching proxy and lay an image
 * watermark over the video. setUp picks the playback URL, decides from the app configuration
 * whether a watermark is wanted and resets the added flag. addWatermarkView then inserts the
 * watermark once per setUp, sized to the video's aspect ratio, and removeWatermarkView takes it
 * out so it can be added again.
 */
package com.garlavo.liudao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garlavo.liudao.LiuDaoApplication;
import com.garlavo.liudao.R;
import com.garlavo.liudao.cache.CacheManager;
import com.garlavo.liudao.model.entity.AppConfigEntity;
import com.renvafen.videoplayer.JCVideoPlayerStandard;
import com.renvafen.videoplayer.MediaManager;

public class AlbumPreviewVideoPlayer extends JCVideoPlayerStandard {

    public boolean disableWatermark;
    public boolean useCache = true;

    private boolean showWatermark;
    private boolean watermarkAdded;
    private ImageView watermarkView;

    public AlbumPreviewVideoPlayer(Context context) {
        super(context);
    }

    public AlbumPreviewVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_album_video_player;
    }

    /**
     * Left empty so the base player's buffering handling is not run.
     */
    @Override
    public void onBufferStart() {

    }

    @Override
    public void onClick(View v) {
        // Only these three views react, each by toggling playback; other ids are ignored and the
        // base click handling is never invoked.
        switch (v.getId()) {
        case R.id.fl_surface_container:
        case R.id.iv_play_start:
        case R.id.iv_video_thumb:
            togglePlay();
            break;
        }
    }

    @Override
    public void addWatermarkView() {
        super.addWatermarkView();
        if (showWatermark && !watermarkAdded) {
            // Returning here leaves watermarkAdded false, so a later call can still add the
            // watermark.
            if (textureView == null) return;

            int videoW = MediaManager.getInstance().getVideoWidth();
            int videoH = MediaManager.getInstance().getVideoHeight();
            float rotation = textureView.getRotation();
            // A rotated video shows its sides swapped
            if (rotation == 90f || rotation == 270f) {
                int temp = videoW;
                videoW = videoH;
                videoH = temp;
            }
            // The size is still unknown, so this is marked as added and no watermark is tried
            // again until the next setUp.
            if (videoW <= 0 || videoH <= 0) {
                watermarkAdded = true;
                return;
            }

            // Full view width, height kept to the video's aspect ratio
            int videoViewWidth = getWidth();
            watermarkView = new ImageView(context);
            watermarkView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Height is the view width scaled by the video ratio; a 1920x1080 video rotated 90
            // degrees becomes 1080x1920, so a 720-pixel-wide view gets a 720x1280 watermark.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoViewWidth,
                    (int) (videoH * (videoViewWidth * 1f / videoW)));
            params.gravity = Gravity.CENTER;
            watermarkView.setLayoutParams(params);
            watermarkView.setImageResource(R.drawable.ic_video_watermark);
            textureViewContainer.addView(watermarkView);
            watermarkAdded = true;
        }
    }

    @Override
    public void removeWatermarkView() {
        // The added flag is reset only when a watermark view has been created at some point.
        if (watermarkView != null) {
            textureViewContainer.removeView(watermarkView);
            watermarkAdded = false;
        }
        super.removeWatermarkView();
    }

    @Override
    public void hideControls(int top, int center, int bottom, int start,
                        int loadingProgress, int bottomProgress) {
        super.hideControls(top, center, bottom, start, loadingProgress, bottomProgress);
        // The overlay is hidden on every call, whatever visibilities are passed in.
        overlayView.setVisibility(GONE);
    }

    @Override
    public boolean setUp(String url, int screen, Object... objects) {
        String proxyUrl = null;
        // With the cache on, playback goes through the proxy's URL; if the proxy returns null, the
        // original URL is used.
        if (useCache && url != null) {
            proxyUrl = CacheManager.getInstance().getProxy(context).getProxyUrl(url);
        }

        AppConfigEntity appConfig = LiuDaoApplication.instance.getAppConfig();
        // Without a loaded config, showWatermark keeps whatever value the previous setUp gave it.
        if (appConfig != null) {
            AppConfigEntity.Display display = appConfig.getDisplay();
            showWatermark = display != null && display.getWatermark() == 1 && !disableWatermark;
        }
        watermarkAdded = false;

        return super.setUp(proxyUrl != null ? proxyUrl : url, screen, objects);
    }

    public boolean isMuted() {
        return MediaManager.getInstance().isMuted();
    }

    public ImageView getIvVideoThumb() {
        return thumbImageView;
    }

    public ImageView getIvPlayStart() {
        return startButton;
    }

    /** Clips the player, video and cover alike, to corners rounded by {@code radius} pixels. */
    public void setTextureRadius(final int radius) {
        // The outline is computed from the view's current size each time it is requested, so the
        // corners follow later resizes.
        setOutlineProvider(new android.view.ViewOutlineProvider() {
            @Override
            public void getOutline(View view, android.graphics.Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}

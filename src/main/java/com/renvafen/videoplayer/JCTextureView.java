/*
 * Sizes a TextureView to the largest box with the video's aspect ratio that fits the space its
 * parent offers, taking the video size from the shared MediaManager on every measure pass.
 */
package com.renvafen.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * TextureView that keeps the playing video's aspect ratio inside the size it is given.
 */
public class JCTextureView extends TextureView {

    public JCTextureView(Context context) {
        super(context);
    }

    public JCTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int videoWidth = MediaManager.getInstance().getVideoWidth();
        int videoHeight = MediaManager.getInstance().getVideoHeight();
        // getDefaultSize yields the spec's size under EXACTLY or AT_MOST, and the video's own size
        // only when unspecified. With no video size yet (0 by 0), these sizes are kept as they
        // are.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Cross-multiplying compares the two aspect ratios without floating point. For a 1080
            // by 1920 box and a 1920 by 1080 video, 1920*1920 exceeds 1080*1080, so the video is
            // the wider one and height becomes 1080*1080/1920 = 607. Otherwise the width shrinks
            // to fit the height. Integer division rounds down.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}

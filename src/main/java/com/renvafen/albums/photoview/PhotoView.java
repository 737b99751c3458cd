/*
 * Extends the senab PhotoView with edge checks and an optional top-aligned start. Both checks read
 * getDisplayRect, which gives the image bounds in view coordinates, and both allow one pixel of
 * slack. The displayRectTop flag is applied at once by setDisplayRectTop and again after every
 * layout, in both cases through showTop.
 */
package com.renvafen.albums.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Zoomable ImageView (uk.co.senab.photoview.PhotoView) that can show a tall image from its top
 * edge and tells whether that edge is in view.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {
    private boolean displayRectTop;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * True when the top edge of the image is in view (or there is no image).
     */
    public boolean isAtTop() {
        RectF rect = getDisplayRect();
        // Example: a top at -0.6 after scaling still counts as at top, but a top at -2 does not.
        return rect == null || rect.top >= -1f;
    }

    /**
     * True when the bottom edge of the image is in view (or there is no image).
     */
    public boolean isAtBottom() {
        RectF rect = getDisplayRect();
        return rect == null || rect.bottom <= getHeight() + 1f;
    }

    /**
     * With true, an image taller than the view is shown from its top edge instead of its middle.
     */
    public void setDisplayRectTop(boolean displayRectTop) {
        this.displayRectTop = displayRectTop;
        showTop();
    }

    private void showTop() {
        RectF rect = getDisplayRect();
        // Only a top above the view (a negative value) is moved; a top at 0 or more already shows
        // the top edge.
        if (displayRectTop && rect != null && rect.top < 0) {
            Matrix matrix = new Matrix();
            matrix.postTranslate(0, -rect.top);
            // The new matrix holds only this shift. For example, a top of -300 moves the image 300
            // down, so its top meets the view's top.
            setDisplayMatrix(matrix);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        showTop();
    }
}

/*
 * Stretches an attached header image while the user pulls past the top, springs it back on
 * release, and forwards scroll position and vertical clamping to an optional ScrollCallback.
 * setParallaxImage records the image's laid-out height once as the resting height and sets a
 * ceiling of 1.35 times it. overScrollBy grows the image during touch overscroll. onTouchEvent
 * starts an overshoot animation from the current height back to the resting height when the finger
 * lifts. The height work is skipped while no image is attached.
 */
package com.garlavo.liudao.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class ObservableScrollView extends ScrollView {
    public static ChangeQuickRedirect changeQuickRedirect;
    private ScrollCallback scrollViewListener;
    private ImageView parallaxImage;
    /**
     * Resting height captured at the first global layout after setParallaxImage; it is 0 until
     * then.
     */
    private int parallaxImageHeight;
    /**
     * Growth is allowed only while the height is at or below this; a 400 pixel image gives a
     * ceiling of 540.
     */
    private int maxParallaxImageHeight;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int interpolate(float fraction, int start, int end) {
        // Linear blend truncated toward zero. A fraction above 1 from the overshoot interpolator
        // carries past end: fraction 1.1 from 540 to 400 gives 386.
        return (int) (start + ((end - start) * fraction));
    }

    private void animateImageHeight(int start, int end) {
        if (PatchProxy.proxy(new Object[]{new Integer(start), new Integer(end)}, this, changeQuickRedirect, false, 8191, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported || start == end) {
            return;
        }
        // Only the animated fraction matters for the height here; the listener is given this view
        // and both heights.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1);
        valueAnimator.addUpdateListener(new ScrollAnimationListener(this, start, end));
        valueAnimator.setInterpolator(new OvershootInterpolator());
        // Runs for 500 ms with OvershootInterpolator, so the image briefly goes past its resting
        // height before settling on it.
        valueAnimator.setDuration(500L);
        valueAnimator.start();
    }

    final void updateImageHeight(int start, int end, ValueAnimator animation) {
        if (PatchProxy.proxy(new Object[]{new Integer(start), new Integer(end), animation}, this, changeQuickRedirect, false, 8192, new Class[]{Integer.TYPE, Integer.TYPE, ValueAnimator.class}, Void.TYPE).isSupported) {
            return;
        }
        float fraction = animation.getAnimatedFraction();
        // Writes the height into the existing layout params and requests layout so the change
        // takes effect.
        this.parallaxImage.getLayoutParams().height = interpolate(fraction, start, end);
        this.parallaxImage.requestLayout();
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (PatchProxy.proxy(new Object[]{new Integer(scrollX), new Integer(scrollY), new Byte(clampedX ? (byte) 1 : 0), new Byte(clampedY ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 8188, new Class[]{Integer.TYPE, Integer.TYPE, Boolean.TYPE, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // At scrollY 0 nothing is reported; otherwise the callback receives whether the vertical
        // scroll was clamped at the range edge.
        if (scrollY != 0 && this.scrollViewListener != null) {
            this.scrollViewListener.setScrollEnabled(clampedY);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (PatchProxy.proxy(new Object[]{new Integer(l), new Integer(t), new Integer(oldl), new Integer(oldt)}, this, changeQuickRedirect, false, 8187, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.scrollViewListener != null) {
            this.scrollViewListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ev}, this, changeQuickRedirect, false, 8190, new Class[]{MotionEvent.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        // Action 1 is MotionEvent.ACTION_UP; the animation starts before the base class handles
        // the event.
        if (ev.getAction() == 1 && this.parallaxImage != null) {
            // On release, animate the stretched image back to its original height
            animateImageHeight(this.parallaxImage.getHeight(), this.parallaxImageHeight);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(deltaX), new Integer(deltaY), new Integer(scrollX), new Integer(scrollY), new Integer(scrollRangeX), new Integer(scrollRangeY), new Integer(maxOverScrollX), new Integer(maxOverScrollY), new Byte(isTouchEvent ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 8189, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Boolean.TYPE}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        // Only touch-driven overscroll with deltaY < 0 stretches the image, by a third of the
        // delta: deltaY -30 adds 10 pixels. The ceiling is checked before adding, so one step can
        // end slightly above maxParallaxImageHeight.
        if (this.parallaxImage != null && isTouchEvent && deltaY < 0 && this.parallaxImage.getHeight() <= this.maxParallaxImageHeight) {
            this.parallaxImage.getLayoutParams().height = (int) (this.parallaxImage.getHeight() + Math.abs(deltaY / 3.0f));
            this.parallaxImage.requestLayout();
        }
        // The base overscroll still runs, so normal overscroll handling follows the stretch.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    public void setParallaxImage(ImageView parallaxImage) {
        if (PatchProxy.proxy(new Object[]{parallaxImage}, this, changeQuickRedirect, false, 8186, new Class[]{ImageView.class}, Void.TYPE).isSupported) {
            return;
        }
        this.parallaxImage = parallaxImage;
        // Height is read in a layout callback because getHeight is 0 before the image has been
        // laid out.
        parallaxImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onGlobalLayout() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8194, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                ObservableScrollView.this.parallaxImageHeight = ObservableScrollView.this.parallaxImage.getHeight();
                ObservableScrollView.this.maxParallaxImageHeight = (int) (1.35f * ObservableScrollView.this.parallaxImageHeight);
                // Removing the listener keeps the resting height fixed at the first measurement,
                // so later stretching does not change it.
                ObservableScrollView.this.parallaxImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public void setScrollViewListener(ScrollCallback scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
}

/*
 * A nested scroll view that can stretch a header ImageView while the content is dragged at the
 * top, then springs it back to its laid-out height on release. dispatchTouchEvent does the
 * stretching using atTop, which onScrollChanged keeps current, and two heights captured once by
 * the layout listener set up in setParallaxImage. Until that first layout both heights are 0, so
 * stretching mostly does not start. A flag can switch off scrolling, and scroll and over-scroll
 * events are forwarded to an optional ScrollCallback.
 */
package com.garlavo.liudao.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class RecyclerScrollview extends NestedScrollView {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Raw screen Y of the last down event, compared against the touch slop in
     * onInterceptTouchEvent.
     */
    private int lastInterceptY;
    /**
     * View-local Y of the previous touch event, used to get each move's delta.
     */
    private float lastTouchY;

    /**
     * When false, onTouchEvent consumes nothing and the header stops stretching.
     */
    private boolean scrollEnabled = true;
    private ScrollCallback scrollViewListener;

    private ImageView parallaxImage;
    /**
     * Both heights stay 0 until the header's first layout completes.
     */
    private int originalImageHeight;
    private int maxImageHeight;
    /**
     * True while the scroll offset is 0.
     */
    private boolean atTop = true;
    private int touchSlop;


    public RecyclerScrollview(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RecyclerScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RecyclerScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private int interpolate(float val, int min, int max) {
        // The result is truncated toward zero: val 0.5 between 270 and 200 gives 235.
        return (int) ((min + (max - min) * val));
    }

    private void animateImageHeight(int from, int to) {
        // The animation is skipped when the header is already at the target height.
        if(!PatchProxy.proxy(new Object[]{Integer.valueOf(from), Integer.valueOf(to)}, this, this.changeQuickRedirect, false, 8244, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported && from != to) {
            // The animated int values are never read; only the animated fraction drives the
            // height.
            ValueAnimator animator = ValueAnimator.ofInt(new int[]{1});
            animator.addUpdateListener(animation -> applyAnimatedHeight(from, to, animation));
            // The overshoot interpolator pushes the fraction briefly past 1, so the header passes
            // the target height before settling on it.
            animator.setInterpolator(new OvershootInterpolator());
            animator.setDuration(500L);
            animator.start();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Object result = PatchProxy.proxy(new Object[]{ev}, this, this.changeQuickRedirect, false, 8241, new Class[]{MotionEvent.class}, Boolean.TYPE);
        if(((PatchProxyResult)result).isSupported) {
            return ((Boolean)((PatchProxyResult)result).result).booleanValue();
        } else {
            // Runs before interception and child dispatch, so stretching works even when a child
            // handles the touch.
            switch(ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.lastTouchY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = ev.getY();
                    float yDiff = y - this.lastTouchY;
                    // Damping: a 100 px finger move changes the header height by 30 px.
                    yDiff *= 0.3F;
                    this.lastTouchY = y;
                    // The height is checked before it is changed, so one step can carry it past
                    // maxImageHeight; an upward drag gives a negative delta and shrinks it.
                    if(this.scrollEnabled && this.atTop && this.parallaxImage != null && this.parallaxImage.getHeight() <= this.maxImageHeight) {
                        this.parallaxImage.getLayoutParams().height = (int)(yDiff + (float)this.parallaxImage.getHeight());
                        this.parallaxImage.requestLayout();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    this.lastTouchY = 0.0F;
                    if(this.parallaxImage != null) {
                        // On release or cancel the header animates back to its laid-out height
                        // from wherever it is.
                        this.animateImageHeight(this.parallaxImage.getHeight(), this.originalImageHeight);
                    }
            }

            // Every event still reaches the normal scroll handling.
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Object result = PatchProxy.proxy(new Object[]{ev}, this, this.changeQuickRedirect, false, 8240, new Class[]{MotionEvent.class}, Boolean.TYPE);
        if(((PatchProxyResult)result).isSupported) {
            return ((Boolean)((PatchProxyResult)result).result).booleanValue();
        } else {
            boolean intercepted = false;
            switch(ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.lastInterceptY = (int)ev.getRawY();
                    break;
                case 3:
                case MotionEvent.ACTION_UP:
                    this.lastInterceptY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int y = (int)ev.getRawY();
                    if(Math.abs(y - this.lastInterceptY) > this.touchSlop) {
                        // A vertical move beyond the touch slop is intercepted even when scrolling
                        // is disabled, so children stop receiving that gesture.
                        return true;
                    }
            }

            if(this.scrollEnabled && super.onInterceptTouchEvent(ev)) {
                intercepted = true;
            }

            return intercepted;
        }
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if(!PatchProxy.proxy(new Object[]{Integer.valueOf(scrollX), Integer.valueOf(scrollY), clampedX?(byte) 1:0, clampedY?(byte) 1:0}, this, this.changeQuickRedirect, false, 8243, new Class[]{Integer.TYPE, Integer.TYPE, Boolean.TYPE, Boolean.TYPE}, Void.TYPE).isSupported) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
            if(scrollY != 0 && this.scrollViewListener != null) {
                // Fires only when scrollY is nonzero, passing whether the vertical scroll was
                // clamped at a bound.
                this.scrollViewListener.setScrollEnabled(clampedY);
            }

        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldL, int oldT) {
        if(!PatchProxy.proxy(new Object[]{Integer.valueOf(l), Integer.valueOf(t), Integer.valueOf(oldL), Integer.valueOf(oldT)}, this, this.changeQuickRedirect, false, 8242, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            super.onScrollChanged(l, t, oldL, oldT);
            if(this.scrollViewListener != null) {
                this.scrollViewListener.onScrollChanged(l, t, oldL, oldT);
            }

            // Updated after the listener runs, so the listener sees the previous atTop state.
            this.atTop = t == 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        Object result = PatchProxy.proxy(new Object[]{ev}, this, this.changeQuickRedirect, false, 8239, new Class[]{MotionEvent.class}, Boolean.TYPE);
        if(((PatchProxyResult)result).isSupported) {
            return ((Boolean)((PatchProxyResult)result).result).booleanValue();
        } else {
            // When disabled, super is never called and false is returned, so this view neither
            // scrolls nor keeps the gesture.
            if(this.scrollEnabled && super.onTouchEvent(ev)) {
                handled = true;
            }

            return handled;
        }
    }

    public void setParallaxImage(ImageView image) {
        if(!PatchProxy.proxy(new Object[]{image}, this, this.changeQuickRedirect, false, 8238, new Class[]{ImageView.class}, Void.TYPE).isSupported) {
            this.parallaxImage = image;
            // The listener removes itself after the first layout, so the heights are captured
            // once; later size changes are not picked up.
            this.parallaxImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onGlobalLayout() {
                    if(!PatchProxy.proxy(new Object[0], this, this.changeQuickRedirect, false, 8247, new Class[0], Void.TYPE).isSupported) {
                        RecyclerScrollview.this.originalImageHeight = RecyclerScrollview.this.parallaxImage.getHeight();
                        // The stretch limit is 35 % above the laid-out height: 200 px gives 270
                        // px.
                        RecyclerScrollview.this.maxImageHeight = (int)((float) RecyclerScrollview.this.originalImageHeight * 1.35F);
                        RecyclerScrollview.this.parallaxImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    public void setScrollViewListener(ScrollCallback scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    final void applyAnimatedHeight(int from, int to, ValueAnimator valueAnimator) {
        if(!PatchProxy.proxy(new Object[]{Integer.valueOf(from), Integer.valueOf(to), valueAnimator}, this, this.changeQuickRedirect, false, 8245, new Class[]{Integer.TYPE, Integer.TYPE, ValueAnimator.class}, Void.TYPE).isSupported) {
            float frac = valueAnimator.getAnimatedFraction();
            // Each frame sets the height between from and to: 270 to 200 at fraction 0.5 gives
            // 235, and an overshoot fraction of 1.1 gives 193.
            this.parallaxImage.getLayoutParams().height = this.interpolate(frac, from, to);
            this.parallaxImage.requestLayout();
        }
    }
}

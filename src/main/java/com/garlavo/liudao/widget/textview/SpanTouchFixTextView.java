/*
 * Once fixSpanTouch has installed SpanMovementMethod, each touch clears touchSpanHit and passes
 * through TextView's handling, where the span hit can be reported back through setTouchSpanHit;
 * the result then chooses between a span tap and a plain view click. Without that movement method,
 * every touch goes straight to TextView.
 */
package com.garlavo.liudao.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose TouchableSpans take taps (fixSpanTouch puts SpanMovementMethod on it) while a touch
 * beside the spans stays the view's own: it then clicks as a plain TextView and is not taken by the text.
 */
public class SpanTouchFixTextView extends TextView implements SpanTouchListener {
    /**
     * Written through setTouchSpanHit and cleared by onTouchEvent before each dispatch;
     * performClick reads it.
     */
    private boolean touchSpanHit;

    public SpanTouchFixTextView(Context context) {
        super(context);
    }

    public SpanTouchFixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpanTouchFixTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void fixSpanTouch() {
        setMovementMethod(SpanMovementMethod.obtainInstance());
    }

    @Override
    public void setTouchSpanHit(boolean isSpanHit) {
        touchSpanHit = isSpanHit;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!(getMovementMethod() instanceof SpanMovementMethod)) {
            return super.onTouchEvent(event);
        }
        // Clearing it first keeps a span hit from an earlier event from carrying over to this one.
        touchSpanHit = false;
        boolean handled = super.onTouchEvent(event);
        // Off the spans the touch is left to the view's own click handling (or its parent's).
        return touchSpanHit || (handled && isClickable());
    }

    @Override
    public boolean performClick() {
        // A touch that hit a span returns false here and skips the view's own click, so tapping a
        // span does not also click the view.
        return !touchSpanHit && super.performClick();
    }
}

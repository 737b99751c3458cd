/*
 * View pager that takes a gesture from its children once the finger has moved at least the system
 * touch slop in either direction from where it went down. Until then, interception is left to
 * ViewPager's own logic, and a down event that reaches this view is always consumed.
 */
package com.garlavo.liudao.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomViewPager extends ViewPager {

    private float touchDownX;
    private float touchDownY;
    private boolean shouldIntercept;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float touchMoveX = ev.getX();
        float touchMoveY = ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchDownX = touchMoveX;
            touchDownY = touchMoveY;
            shouldIntercept = false;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // At the end of a gesture it intercepts only if the slop was crossed; with a 16 px
            // slop, a 20 px horizontal move returns true.
            return shouldIntercept;
        case MotionEvent.ACTION_MOVE:
            int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            shouldIntercept = Math.abs(touchDownX - touchMoveX) >= touchSlop
                    || Math.abs(touchDownY - touchMoveY) >= touchSlop;
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            return true;
        default:
            return super.onTouchEvent(ev);
        }
    }
}

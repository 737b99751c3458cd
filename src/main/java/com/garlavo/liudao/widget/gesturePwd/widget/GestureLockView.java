/*
 * Collects a pattern over a gesture. ACTION_DOWN clears the code, each sampled touch point adds
 * the cell it lands in, and ACTION_UP locks the pad and reports through the callback. While the
 * pad is locked every touch is swallowed unchanged, until resetWithDelay's runnable clears the
 * code and unlocks it. onDraw repaints from the same code and last touch point: filled cells,
 * lines between them in order, and a trailing line to the finger. setParentView both stores the
 * container and adds the pad to it.
 */
package com.garlavo.liudao.widget.gesturePwd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A 3 x 3 pattern pad. The drawn code is the string of the cells' indices (0-8) in the order they
 * were crossed. In verify mode the code is compared with the given password.
 */
public class GestureLockView extends View {
    /**
     * verify chooses which callbacks fire. When it is true, ACTION_UP sends onInput and then
     * onComplete or onError. When it is false, onGestureStart fires on down, and onGestureComplete
     * then onGestureEnd fire on up.
     */
    private final boolean verify;
    private final String password;
    private final GestureCallbacks.GestureCallback callback;
    private final StringBuilder code = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewGroup parentView;
    private boolean locked;
    /**
     * -1 means no finger is down; onDraw skips the trailing line while touchX is negative.
     */
    private float touchX = -1, touchY = -1;

    public GestureLockView(Context context, boolean verify, String password, GestureCallbacks.GestureCallback callback) {
        super(context);
        this.verify = verify;
        this.password = password;
        this.callback = callback;
    }

    public ViewGroup getParentView() {
        return parentView;
    }

    /** Puts the pad into the given container, filling it. */
    public void setParentView(ViewGroup parent) {
        parentView = parent;
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Clears the drawn pattern after the delay and accepts input again. */
    public void resetWithDelay(long delayMillis) {
        postDelayed(() -> {
            code.setLength(0);
            locked = false;
            invalidate();
        }, delayMillis);
    }

    /**
     * Same as resetWithDelay, under a second name.
     */
    public void resetAfter(long delayMillis) {
        resetWithDelay(delayMillis);
    }

    public String getCode() {
        return code.toString();
    }

    private float cell() {
        // One cell's side is a third of the shorter dimension, so the grid stays square. A 900 x
        // 1200 view gives cells of 300.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float cx(int i) {
        // Column i % 3 and row i / 3, with the grid centred in the longer dimension. At 900 x
        // 1200, cell 4 lies at x = 0 + 1.5 * 300 = 450 and y = (1200 - 900) / 2 + 450 = 600.
        return (getWidth() - 3 * cell()) / 2 + (i % 3 + 0.5f) * cell();
    }

    private float cy(int i) {
        return (getHeight() - 3 * cell()) / 2 + (i / 3 + 0.5f) * cell();
    }

    private void hit(float x, float y) {
        for (int i = 0; i < 9; i++) {
            char c = (char) ('0' + i);
            // A point counts when it lies within cell / 3 of a centre (100 px at cell 300), and
            // indexOf keeps each cell to one entry. Only the sampled point is tested, so a cell
            // that a fast stroke passes between two samples is not added.
            if (Math.hypot(x - cx(i), y - cy(i)) < cell() / 3 && code.indexOf(String.valueOf(c)) < 0) {
                code.append(c);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                code.setLength(0);
                if (!verify) callback.onGestureStart();
            // ACTION_DOWN has no break, so it falls through here and the touch-down point itself
            // is recorded and hit-tested.
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                hit(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                touchX = touchY = -1;
                // A gesture that crossed no cell reports nothing and leaves the pad unlocked.
                if (code.length() == 0) break;
                // Locking comes before the callbacks. It lasts until resetWithDelay runs, so input
                // resumes only after someone schedules that reset.
                locked = true;
                String input = code.toString();
                if (verify) {
                    callback.onInput(input);
                    // The index strings must be exactly equal, e.g. "0124" against "0124". A null
                    // password never matches, because equals(null) is false, so onError fires.
                    if (input.equals(password)) callback.onComplete();
                    else callback.onError();
                } else {
                    callback.onGestureComplete(input);
                    callback.onGestureEnd();
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dot radius is cell / 6, so each dot's diameter is a third of its cell, and the line
        // stroke is a quarter of the radius.
        float r = cell() / 6;
        paint.setStrokeWidth(r / 4);
        for (int i = 0; i < 9; i++) {
            boolean on = code.indexOf(String.valueOf((char) ('0' + i))) >= 0;
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(on ? Color.rgb(0x3F, 0x8C, 0xFF) : Color.GRAY);
            canvas.drawCircle(cx(i), cy(i), r, paint);
        }
        paint.setColor(Color.rgb(0x3F, 0x8C, 0xFF));
        // Each digit minus '0' gives back the cell index. Lines join cells in the order they were
        // drawn.
        for (int k = 1; k < code.length(); k++) {
            int a = code.charAt(k - 1) - '0', b = code.charAt(k) - '0';
            canvas.drawLine(cx(a), cy(a), cx(b), cy(b), paint);
        }
        if (code.length() > 0 && touchX >= 0) {
            int last = code.charAt(code.length() - 1) - '0';
            canvas.drawLine(cx(last), cy(last), touchX, touchY, paint);
        }
    }
}

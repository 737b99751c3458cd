/*
 * The wheel's position is two numbers: initPosition, set by setCurrentItem(), and totalScrollY,
 * the pixels scrolled since then. getCurrentItem() and onDraw() derive everything from these two
 * and itemHeight. Drags change totalScrollY directly on the UI thread, while flings and the final
 * settle run as 10 ms repeating tasks on a per-wheel scheduler that reports through handler. Every
 * motion ends in smoothScroll(), which aligns to the nearest row, and starting a new motion first
 * cancels the running task.
 */
package com.renvafen.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renvafen.pickerview.adapter.WheelAdapter;
import com.renvafen.pickerview.listener.OnItemSelectedListener;
import com.renvafen.pickerview.model.IPickerViewData;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Vertical wheel of items with the selected one in the middle, between two lines, and an
 * optional label after it. It scrolls by drag and fling and always comes to rest on an item, then
 * tells the OnItemSelectedListener. Cyclic wheels wrap around; others stop at their ends.
 */
public class WheelView extends View {
    /** What made the wheel move: a tap, a fling, or a drag */
    public enum ACTION {
        CLICK, FLING, DAGGLE
    }

    private static final int VISIBLE_ITEMS = 7;
    /**
     * Row height is the sample text height times this, so 20 px text gives 44 px rows.
     */
    private static final float LINE_SPACING = 2.2f;

    /** Scroll steps and messages: 1000 redraw, 2000 settle after a fling, 3000 selected */
    Handler handler;
    OnItemSelectedListener onItemSelectedListener;
    /** Scroll distance from the initial item, in px; positive moves to later items */
    float totalScrollY;
    boolean isLoop = true;
    /**
     * Fixed at construction from the center paint, and all index and position math divides by it.
     */
    float itemHeight;
    /** Index in the middle when totalScrollY is 0 */
    int initPosition;

    private WheelAdapter adapter;
    private String label;
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final GestureDetector gestureDetector;
    /**
     * Each wheel has its own scheduler, so wheels never queue behind each other's animations.
     */
    private final ScheduledExecutorService executor = newIdleExecutor();
    /**
     * Holds the running fling or settle task; every starter calls stopScroll() first, so at most
     * one runs at a time.
     */
    private ScheduledFuture<?> future;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new WheelViewHandler(this);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        outerPaint.setTextSize(textSize);
        outerPaint.setColor(Color.parseColor("#A8A8A8"));
        outerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(textSize * 1.1f);
        centerPaint.setColor(Color.parseColor("#2A2A2A"));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#D5D5D5"));
        Rect bounds = new Rect();
        // The height of a two-character sample string in the larger center paint sets the row
        // height.
        centerPaint.getTextBounds("星期", 0, 2, bounds);
        itemHeight = bounds.height() * LINE_SPACING;
        // Used only to detect flings; onTouchEvent handles drags and taps itself.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                fling(velocityY);
                return true;
            }
        });
    }

    /**
     * Single-thread scheduler whose thread ends when idle and starts again when needed.
     */
    private static ScheduledExecutorService newIdleExecutor() {
        ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(1);
        // The keep-alive must be positive before allowCoreThreadTimeOut(true), which throws
        // otherwise.
        pool.setKeepAliveTime(1, TimeUnit.SECONDS);
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public void setAdapter(WheelAdapter adapter) {
        // The position is kept, so callers follow with setCurrentItem() to restart at a known
        // index.
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        isLoop = cyclic;
    }

    public boolean isCyclic() {
        return isLoop;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public void setCurrentItem(int currentItem) {
        // Stops a running task first so it cannot keep adding to totalScrollY after the reset;
        // there is no range check and no listener call.
        stopScroll();
        initPosition = currentItem;
        totalScrollY = 0;
        invalidate();
    }

    /**
     * Index of the item in the middle.
     */
    public int getCurrentItem() {
        int count = getItemsCount();
        // Rounds to the nearest row: initPosition 2, totalScrollY 95 and itemHeight 40 give 2 +
        // round(2.375) = 4.
        int index = initPosition + Math.round(totalScrollY / itemHeight);
        if (count == 0) {
            return index;
        }
        if (isLoop) {
            // The double modulo keeps negatives in range: -1 with 5 items gives 4.
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    void stopScroll() {
        if (future != null && !future.isCancelled()) {
            future.cancel(true);
            future = null;
        }
    }

    /**
     * Scrolls to rest on the nearest item.
     */
    void smoothScroll(ACTION action) {
        stopScroll();
        // Distance past the row above: totalScrollY -25 with itemHeight 40 gives 15, not -25.
        float offset = ((totalScrollY % itemHeight) + itemHeight) % itemHeight;
        // Less than half a row moves back and more moves forward: an offset of 15 out of 40 gives
        // -15, an offset of 30 gives 10, and the cast drops fractions.
        int distance = (int) (offset > itemHeight / 2 ? itemHeight - offset : -offset);
        if (distance == 0) {
            handler.sendEmptyMessage(3000);
            return;
        }
        future = executor.scheduleWithFixedDelay(new FlingTask(this, distance), 0, 10, TimeUnit.MILLISECONDS);
    }

    private void fling(final float velocityY) {
        stopScroll();
        future = executor.scheduleWithFixedDelay(new Runnable() {
            // Negated because an upward fling has a negative velocityY but must move to later
            // items.
            float velocity = -velocityY;

            @Override
            public void run() {
                // Velocity is in px per second: 2000 moves 20 px on the first tick, decays by 0.9
                // per tick, and stops after 44 ticks, about 198 px in all.
                if (Math.abs(velocity) < 20f) {
                    stopScroll();
                    handler.sendEmptyMessage(2000);
                    return;
                }
                float step = velocity / 100f;
                totalScrollY += step;
                // At an end, a non-cyclic wheel drops its velocity, so the next tick stops and
                // settles.
                if (!isLoop && clampScroll()) {
                    velocity = 0;
                }
                velocity *= 0.9f;
                // This runs on the scheduler thread, so the redraw is requested through handler.
                handler.sendEmptyMessage(1000);
            }
        }, 0, 10, TimeUnit.MILLISECONDS);
    }

    /**
     * Keeps a non-cyclic wheel within its first and last item; true if it had to.
     */
    private boolean clampScroll() {
        // With initPosition 3, 10 items and itemHeight 40, the allowed range is -120 to 240, which
        // puts index 0 to 9 in the middle.
        float min = -initPosition * itemHeight;
        float max = (getItemsCount() - 1 - initPosition) * itemHeight;
        if (totalScrollY < min) {
            totalScrollY = min;
            return true;
        }
        if (totalScrollY > max) {
            totalScrollY = max;
            return true;
        }
        return false;
    }

    void onItemSelected() {
        if (onItemSelectedListener != null) {
            post(new ItemSelectRunnable(this));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; true means onFling already started a fling task.
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopScroll();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up, which scrolls toward later items.
                float dy = lastY - event.getRawY();
                lastY = event.getRawY();
                totalScrollY += dy;
                if (!isLoop) {
                    clampScroll();
                }
                invalidate();
                break;
            default:
                if (!flung) {
                    // A tap is an up within 120 ms of the down.
                    if (event.getAction() == MotionEvent.ACTION_UP
                            && Math.abs(event.getEventTime() - event.getDownTime()) < 120) {
                        // A tap moves the tapped row to the middle.
                        int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                        // With height 280 and itemHeight 40, a tap at y 220 gives (220 - 140) / 40
                        // = 2 rows, so the item two rows down moves to the middle.
                        totalScrollY += rows * itemHeight;
                        if (!isLoop) {
                            clampScroll();
                        }
                        smoothScroll(ACTION.CLICK);
                    } else {
                        // Slow releases, cancels and other actions settle on the nearest row.
                        smoothScroll(ACTION.DAGGLE);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Seven rows tall, limited by the parent's spec through resolveSize.
        int height = (int) (itemHeight * VISIBLE_ITEMS);
        // An unspecified width falls back to twice the width of four digits.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (centerPaint.measureText("0000") * 2) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    private String textAt(int index) {
        Object item = adapter.getItem(index);
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        return item == null ? "" : item.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        float centerY = getHeight() / 2f;
        float top = centerY - itemHeight / 2;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
        if (count == 0) {
            return;
        }
        // Floor plus offset here agrees with the rounding in getCurrentItem: totalScrollY 95 with
        // itemHeight 40 gives initPosition + 2 and an offset of 15. Row 0 then sits 15 px above
        // the center and gets the center paint.
        int firstIndex = initPosition + (int) Math.floor(totalScrollY / itemHeight);
        float offset = totalScrollY - (float) Math.floor(totalScrollY / itemHeight) * itemHeight;
        // Four rows on each side, nine in all, so rows that are partly scrolled in at either edge
        // are drawn too.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = firstIndex + i;
            if (isLoop) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight - offset;
            boolean center = Math.abs(y - centerY) < itemHeight / 2;
            Paint paint = center ? centerPaint : outerPaint;
            String text = textAt(index);
            // Ascent is negative, so this centers the glyphs vertically on y.
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, getWidth() / 2f, baseline, paint);
            if (center && label != null) {
                // The label is centered at the text's end plus the label's width, so its left edge
                // sits half a label width past the text.
                canvas.drawText(label, getWidth() / 2f + paint.measureText(text) / 2
                        + paint.measureText(label), baseline, centerPaint);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // No scroll task keeps running once the wheel leaves the window.
        stopScroll();
    }
}

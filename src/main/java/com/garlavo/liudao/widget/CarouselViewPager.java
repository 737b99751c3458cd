/*
 * View pager that flips to the next page at a fixed interval while it is attached to a window. A
 * single-thread scheduler started in onAttachedToWindow calls startAutoScroll every
 * intervalMillis. That call skips the tick while a finger is down or when there are fewer than two
 * pages, and it stops the scheduler once lifeCycle is 2. Touch dispatch records the touching flag
 * and timestamps, and setPagerScroller replaces the scroller ViewPager uses for page scrolling.
 */
package com.garlavo.liudao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.garlavo.liudao.ViewIds;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CarouselViewPager extends ViewPager {

    public long lastTouchDownTime;
    public long lastTouchUpTime;
    private boolean isTouching = false;
    private int lifeCycle = 0;
    private int intervalMillis = 2000;
    // Runs on the scheduler thread; the page switch itself is posted to the UI thread
    private final Runnable autoScrollTask = () -> startAutoScroll();
    private final Runnable delayedScrollTask = () -> scrollToNext();
    private ScheduledExecutorService scheduler;

    public CarouselViewPager(Context context) {
        super(context);
        readAttributes(null);
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) return;
        TypedArray ta = getContext().obtainStyledAttributes(attrs, ViewIds.MainTabViewStyleable.CarouselViewPager);
        // The interval comes from the first styleable attribute and is 2000 ms when that attribute
        // is unset.
        intervalMillis = ta.getInt(0, 2000);
        ta.recycle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            // Move also counts as touching, so auto-scroll stays paused for a whole drag; the flag
            // clears only on up or cancel.
            isTouching = true;
            lastTouchDownTime = System.currentTimeMillis();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            isTouching = false;
            lastTouchUpTime = System.currentTimeMillis();
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Shutting down any earlier scheduler first keeps repeated attaches from running two
        // timers.
        stopScheduler();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first tick comes after one interval and then one per interval, so with 2000 ms the
        // first page change is at 2 s.
        scheduler.scheduleAtFixedRate(autoScrollTask,
                intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScheduler();
    }

    private void stopScheduler() {
        if (scheduler != null && !scheduler.isShutdown()) {
            // shutdown lets a tick that is already running finish but runs no further ticks.
            scheduler.shutdown();
        }
        scheduler = null;
    }

    public void setLifeCycle(int lifeCycle) {
        this.lifeCycle = lifeCycle;
    }

    public void setPagerScroller(Scroller scroller) {
        // ViewPager keeps its scroller in a private field
        try {
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            f.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void scrollToNext() {
        // Advances one page, with no wrap-around done here.
        setCurrentItem(getCurrentItem() + 1);
    }

    final void startAutoScroll() {
        // lifeCycle 0 scrolls, and 2 stops the timer until the next attach; any other value just
        // skips the tick.
        switch (lifeCycle) {
        case 0:
            if (!isTouching) {
                PagerAdapter adapter = getAdapter();
                if (adapter != null && adapter.getCount() > 1) {
                    post(delayedScrollTask);
                }
            }
            break;
        case 2:
            stopScheduler();
            break;
        }
    }
}

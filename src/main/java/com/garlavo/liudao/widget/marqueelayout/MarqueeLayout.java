/*
 * Shows a vertical RecyclerView that advances on its own. The Handler posts ScrollRunnable after
 * scrollDelay ms, the runnable smooth-scrolls past the last visible item, and when that scroll
 * settles ScrollListener calls startAutoScroll again, so the steps repeat. Reaching the final item
 * resets the list to position 0. The Handler is static and shared by every instance, while each
 * instance owns its own runnable. Call setAdapter before startAutoScroll, since the item count is
 * read at that moment.
 */
package com.garlavo.liudao.widget.marqueelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.garlavo.liudao.ViewIds;

/**
 * 自动滚动的垂直 RecyclerView
 *
 */
public class MarqueeLayout extends LinearLayout {
    /**
     * Created lazily in init and shared by all instances. new Handler() binds to the Looper of the
     * thread that builds the first view.
     */
    private static Handler scrollHandler;
    private int scrollDelay = 3000;
    /**
     * Pixel height given to the inner RecyclerView. It keeps 100 only when attrs is null, and
     * becomes -1 when attrs exist without layout_height.
     */
    private int height = 100;
    private int scrollStep = 1;
    private int minItemCount = 1;
    private Context context;
    private RecyclerView recyclerView;
    private SmoothScrollLinearLayoutManager layoutManager;
    private ScrollListener scrollListener;
    private ScrollRunnable scrollRunnable;

    public MarqueeLayout(Context context) {
        this(context, null);
    }

    public MarqueeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MarqueeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        if (attrs != null) {
            TypedArray sizeArray = context.obtainStyledAttributes(attrs, new int[]{
                    android.R.attr.layout_height
            });
            height = sizeArray.getDimensionPixelSize(0, -1);
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ViewIds.MainTabViewStyleable.MarqueeLayout);
            // Styleable indices 0, 1 and 2 hold the step, the minimum item count and the delay in
            // ms.
            scrollStep = typedArray.getInteger(0, 1);
            minItemCount = typedArray.getInteger(1, 1);
            scrollDelay = typedArray.getInteger(2, 3000);
            typedArray.recycle();
        }

        recyclerView = new RecyclerView(context);
        recyclerView.setHasFixedSize(true);
        layoutManager = new SmoothScrollLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        scrollListener = new ScrollListener();
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(scrollListener);
        scrollRunnable = new ScrollRunnable();

        synchronized (this) {
            if (scrollHandler == null) {
                scrollHandler = new Handler();
            }
        }

        addView(recyclerView);
        // Layout params exist only after addView, so the height is set here.
        recyclerView.getLayoutParams().height = this.height;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    //--------------------------------------------
    // 自动滚动
    //--------------------------------------------
    public void startAutoScroll() {
        SmoothScrollLinearLayoutManager lm = (SmoothScrollLinearLayoutManager) recyclerView.getLayoutManager();
        int count = lm.getItemCount();
        if (count > minItemCount) {
            if (scrollHandler != null && scrollRunnable != null) {
                // Removing first leaves at most one pending run, so repeated calls restart the
                // delay instead of stacking steps.
                scrollHandler.removeCallbacks(scrollRunnable);
                scrollHandler.postDelayed(scrollRunnable, scrollDelay);
            }
        } else {
            // With minItemCount or fewer items, such as 0 before an adapter is set, any pending
            // step is cancelled.
            scrollHandler.removeCallbacks(scrollRunnable);
        }
    }

    public void stopScroll() {
        if (scrollHandler != null && scrollRunnable != null) {
            scrollHandler.removeCallbacks(scrollRunnable);
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * For count 6, scrollStep 1 and last visible 3, it smooth-scrolls to 4. With last visible 5 it
     * first jumps to 0. When next reaches count, no smooth scroll starts and the loop waits for
     * startAutoScroll.
     */
    private void scrollToNext(RecyclerView recyclerView) {
        if (recyclerView == null)
            return;

        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int last = lm.findLastVisibleItemPosition();
        int count = lm.getItemCount();
        if (count == last + 1) {
            recyclerView.scrollToPosition(0);
        }

        int next = lm.findLastVisibleItemPosition() + scrollStep;
        if (next < count) {
            recyclerView.smoothScrollToPosition(next);
        }
    }

    /**
     * On release the RecyclerView gets a DOWN then an UP, so its children see a tap there. Moves
     * are not forwarded, so the list is not dragged. The event is always reported as consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            ev.setAction(MotionEvent.ACTION_DOWN);
            recyclerView.dispatchTouchEvent(ev);
            ev.setAction(MotionEvent.ACTION_UP);
            recyclerView.dispatchTouchEvent(ev);
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * Claiming DOWN makes this layout the gesture's target, so the RecyclerView sees only the
     * synthetic pair sent above.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int itemCount = lm.getItemCount();
                    if (itemCount > minItemCount) {
                        // Jumping back first lets the next step start from the head instead of
                        // past the end.
                        if (itemCount == lm.findLastVisibleItemPosition() + 1) {
                            recyclerView.scrollToPosition(0);
                        }
                        startAutoScroll();
                    }
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }
    }


    private class ScrollRunnable implements Runnable {

        @Override
        public void run() {
            scrollToNext(recyclerView);
        }
    }

}

/*
 * The pull's position is one number, offset: onLayout() places the header directly above the
 * content and shifts both down by offset. Every change goes through setOffset(), which requests a
 * new layout. onInterceptTouchEvent() takes over a gesture once a downward move passes the touch
 * slop while canPull() holds. onTouchEvent() then turns finger travel into offset and status, and
 * on release either begins a refresh or animates back to zero. The status field is shared by touch
 * handling, beginRefresh() and finishRefresh().
 */
package com.renvafen.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.renvafen.pullrefresh.header.DefaultRefreshView;
import com.renvafen.pullrefresh.listener.PullRefreshListener;

/**
 * Layout around one content view (from XML) with a refresh header above it. Pulling the content
 * down while it is at its top drags the header in; releasing past the header's height refreshes:
 * the header shows its loading view and the listener's onRefresh runs, until finishRefresh().
 * autoRefresh() (also spelt startRefresh, startRefreshing, refresh, initRefresh) refreshes without
 * a pull; finishRefresh() is also spelt stopRefresh, finishRefreshing, endRefresh and
 * finishPullRefresh. A disabled layout takes no pulls.
 */
public class PullRefreshLayout extends ViewGroup {
    /** Idle, pulled less than the header height, pulled past it, refreshing */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PULL = 1;
    public static final int STATUS_RELEASE = 2;
    public static final int STATUS_REFRESHING = 3;
    /** Finger travel per pixel of header travel */
    private static final float DRAG_RATE = 2f;

    /**
     * headerView and refreshHeader are the same object, held once as a View for measuring and
     * layout and once through the RefreshHeader interface.
     */
    private final View headerView;
    private final RefreshHeader refreshHeader;
    private View contentView;
    private PullRefreshListener listener;

    private int status = STATUS_IDLE;
    /** How far the content is pulled down, in px */
    private int offset = 0;
    private final int touchSlop;
    private float downY;
    /**
     * True once a downward move has passed the slop while pulling was allowed; it decides
     * interception and whether an up ends a pull.
     */
    private boolean dragging;
    private ValueAnimator animator;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        DefaultRefreshView header = new DefaultRefreshView(context);
        headerView = header;
        refreshHeader = header;
        header.hideLoading();
        // Added in the constructor, so it comes before any children inflated from XML.
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPullRefreshListener(PullRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return status == STATUS_REFRESHING;
    }

    private View getContentView() {
        // Cached on first use as the first child that is not the header, so children added or
        // removed later are not picked up.
        if (contentView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != headerView) {
                    contentView = getChildAt(i);
                    break;
                }
            }
        }
        return contentView;
    }

    private int getHeaderHeight() {
        int height = headerView.getMeasuredHeight();
        // Before the first measure the measured height is 0, so the header's minimum height is
        // used instead.
        return height > 0 ? height : headerView.getMinimumHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        // The header fills the padded width, and its height is left unspecified so it takes its
        // natural height.
        headerView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        View content = getContentView();
        if (content != null) {
            // The content fills the padded area exactly, and offset moves it without resizing it.
            content.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        // With a header 120 tall and offset 60, the header runs from paddingTop - 60 to paddingTop
        // + 60 and the content starts at paddingTop + 60; at offset 0 the header sits above the
        // top padding.
        headerView.layout(left, top - headerView.getMeasuredHeight(),
                left + headerView.getMeasuredWidth(), top);
        View content = getContentView();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
    }

    private boolean canPull() {
        View content = getContentView();
        // canScrollVertically(-1) is true while the content can still scroll up, so a pull only
        // starts at its top; a running refresh or a disabled layout also blocks it.
        return isEnabled() && status != STATUS_REFRESHING
                && (content == null || !content.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward travel past the slop counts, and downY is reset so offset grows
                // from zero rather than from the slop.
                if (!dragging && canPull() && ev.getY() - downY > touchSlop) {
                    dragging = true;
                    downY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Once true, the rest of the gesture is delivered to onTouchEvent() instead of the child.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Claims the gesture when no child took the down, so later moves arrive here.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (!canPull() || ev.getY() - downY <= touchSlop) {
                        return canPull();
                    }
                    dragging = true;
                    downY = ev.getY();
                }
                // Half the finger travel: 300 px down with a header 120 tall gives offset 150,
                // which reaches RELEASE; moving above downY gives 0.
                int moveY = (int) Math.max(0, (ev.getY() - downY) / DRAG_RATE);
                setOffset(moveY);
                setStatus(moveY >= getHeaderHeight() ? STATUS_RELEASE : STATUS_PULL);
                if (listener != null) {
                    listener.onPull(moveY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (listener != null) {
                        // Reports the offset at release, before a refresh starts or the header
                        // slides back.
                        listener.onRelease(offset);
                    }
                    if (status == STATUS_RELEASE) {
                        beginRefresh();
                    } else {
                        setStatus(STATUS_IDLE);
                        animateOffsetTo(0);
                    }
                    return true;
                }
                return false;
        }
        return super.onTouchEvent(ev);
    }

    private void setStatus(int newStatus) {
        if (newStatus != status) {
            status = newStatus;
            // statusPrevious is passed as STATUS_RELEASE on every call, so the header only learns
            // whether the pull is past its height, and offset goes in as curHeaderHeight.
            if (newStatus == STATUS_PULL || newStatus == STATUS_RELEASE) {
                refreshHeader.rotateArrow(STATUS_RELEASE, newStatus, offset);
            }
        }
    }

    private void setOffset(int value) {
        offset = value;
        // requestLayout() makes onLayout() place the header and content at the new offset.
        requestLayout();
    }

    private void animateOffsetTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current offset, so a release in mid-pull slides back from where the
        // finger left it.
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void beginRefresh() {
        // Set directly, bypassing setStatus(), so the arrow is not rotated.
        status = STATUS_REFRESHING;
        refreshHeader.showLoading();
        // Slides to exactly the header height, leaving the header fully shown while refreshing.
        animateOffsetTo(getHeaderHeight());
        if (listener != null) {
            // Called as the slide starts, not after it ends.
            listener.onRefresh();
        }
    }

    /**
     * Shows the header loading and calls the listener's onRefresh, as a pull past the header
     * would; nothing happens while a refresh is running.
     */
    public void autoRefresh() {
        // Unlike a pull, this does not check isEnabled().
        if (status != STATUS_REFRESHING) {
            beginRefresh();
        }
    }

    public void startRefresh() {
        autoRefresh();
    }

    public void startRefreshing() {
        autoRefresh();
    }

    public void refresh() {
        autoRefresh();
    }

    public void initRefresh() {
        autoRefresh();
    }

    /**
     * Ends a refresh: hides the loading and slides the header out.
     */
    public void finishRefresh() {
        // There is no status check, so calling this when idle still hides the loading view and
        // animates to 0.
        status = STATUS_IDLE;
        refreshHeader.hideLoading();
        animateOffsetTo(0);
    }

    public void stopRefresh() {
        finishRefresh();
    }

    public void finishRefreshing() {
        finishRefresh();
    }

    public void endRefresh() {
        finishRefresh();
    }

    public void finishPullRefresh() {
        finishRefresh();
    }

    /**
     * Header of the layout: the loading view while refreshing, and an arrow while pulled. The
     * arrow turns when statusNow equals statusPrevious (pulled past the header) and back otherwise.
     */
    public interface RefreshHeader {
        void hideLoading();

        void showLoading();

        void rotateArrow(int statusPrevious, int statusNow, int curHeaderHeight);
    }

    /**
     * Offset of the content for a pull of moveY px.
     */
    public interface OffsetStrategy {
        int computeOffset(int moveY, int totalDragDistance, int headerHeight, int headerWidth,
                          int footerHeight, int footerWidth);
    }
}

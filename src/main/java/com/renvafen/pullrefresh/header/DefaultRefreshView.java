/*
 * Pull-to-refresh header made of an arrow image and a loading spinner, inflated from a layout.
 * rotateArrow turns the arrow between 0 and -180 degrees with one shared animator. showLoading
 * swaps the arrow for the spinner. hideLoading only hides the spinner, and the arrow comes back on
 * the next rotateArrow call.
 */
package com.renvafen.pullrefresh.header;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvafen.resource.R;
import com.renvafen.pullrefresh.PullRefreshLayout;
import com.renvafen.utils.DimenUtil;
import com.renvafen.widget.LoadingView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class DefaultRefreshView extends FrameLayout implements PullRefreshLayout.RefreshHeader {
    public static ChangeQuickRedirect changeQuickRedirect; // hot-fix patch redirect
    private ImageView arrowView;
    private LoadingView loadingView;
    /**
     * One animator bound to arrowView for the view's whole life; each rotation just resets its end
     * value before starting it.
     */
    private ObjectAnimator arrowAnimator;

    public DefaultRefreshView(Context context) {
        this(context, null);
    }

    public DefaultRefreshView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultRefreshView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
        // Keeps the header at least 48dp tall even when the inflated content measures smaller.
        setMinimumHeight(DimenUtil.dp2px(context, 48.0F));
    }

    private void initView(Context context) {
        // If the patch takes this call, nothing is inflated and all three fields stay null, which
        // later calls would dereference.
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 9614, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.view_pull_refresh_header, this);
        arrowView = (ImageView) findViewById(R.id.iv_refresh_arrow);
        loadingView = (LoadingView) findViewById(R.id.loading_view);

        // With a single value the animator starts from the arrow's current rotation, so each run
        // goes from wherever the arrow is to the new target.
        arrowAnimator = ObjectAnimator.ofFloat(arrowView, "rotation", 0);
        arrowAnimator.setDuration(300);
    }

    @Override
    public void hideLoading() {
        // The arrow is not restored here; it stays hidden until rotateArrow shows it again.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9615, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9616, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        arrowView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void rotateArrow(int statusPrevious, int statusNow, int curHeaderHeight) {
        // Calls that arrive during the 300 ms rotation are dropped, not queued, so the arrow may
        // miss a status change made mid-animation.
        if (!PatchProxy.proxy(new Object[]{statusPrevious, statusNow, curHeaderHeight}, this, changeQuickRedirect, false, 9617, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported && !arrowAnimator.isRunning()) {
            // Equal statuses turn the arrow to -180 and different ones turn it back to 0. For
            // example, (1,1) flips it and then (1,2) returns it.
            if (statusPrevious == statusNow) {
                arrowAnimator.setFloatValues(-180);
                arrowAnimator.start();
            } else {
                arrowAnimator.setFloatValues(0);
                arrowAnimator.start();
            }
            // Brings back an arrow that showLoading hid.
            if (arrowView.getVisibility() == View.GONE) {
                arrowView.setVisibility(View.VISIBLE);
            }
        }
    }
}

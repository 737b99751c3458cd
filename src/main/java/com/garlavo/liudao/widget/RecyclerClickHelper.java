/*
 * Turns a tap on a RecyclerView into an OnClickListener call. attachClickListener installs a
 * ClickTouchListener as the list's touch listener, and that listener hands every event back to
 * handleTouchUp. Only an ACTION_UP that arrives while the list is idle triggers the click. The
 * listener receives the RecyclerView itself, not the touched child.
 */
package com.garlavo.liudao.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 兼容recyclerview的点击事件
 */
public class RecyclerClickHelper {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 添加RecyclerView点击事件
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void attachClickListener(RecyclerView recyclerView,
                                           View.OnClickListener onClickListener) {
        // A null list or listener makes this a no-op; otherwise the new touch listener replaces
        // any touch listener already set on the list.
        if (PatchProxy.proxy(new Object[]{recyclerView, onClickListener}, null, changeQuickRedirect, true, 8235,
                new Class[]{RecyclerView.class, View.OnClickListener.class}, void.class).isSupported
                || recyclerView == null || onClickListener == null) {
            return;
        }
        recyclerView.setOnTouchListener(new ClickTouchListener(recyclerView,
                onClickListener));
    }

    /**
     * Returns true only when it fired the click. Per View.OnTouchListener, that consumes the
     * event, so the list's own onTouchEvent does not see that ACTION_UP. Every other event returns
     * false and still reaches the list for normal scrolling.
     */
    static final boolean handleTouchUp(RecyclerView recyclerView,
                                       View.OnClickListener clickListener, View view, MotionEvent ev) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{recyclerView, clickListener, view, ev}, null,
                changeQuickRedirect, true, 8236,
                new Class[]{RecyclerView.class, View.OnClickListener.class, View.class, MotionEvent.class},
                boolean.class);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            Context context = recyclerView.getContext();
            final ViewConfiguration vc = ViewConfiguration.get(context);
            // Both scaled scroll factors come from the platform view configuration for this
            // context; the click fires only if at least one of them is positive.
            final float horizontalScrollFactor = ViewConfigurationCompat.getScaledHorizontalScrollFactor(vc, context);
            final float verticalScrollFactor = ViewConfigurationCompat.getScaledVerticalScrollFactor(vc, context);
            // Fires on ACTION_UP only while the list is not being dragged or scrolled,
            // so the end of a drag does not count as a click.
            if ((horizontalScrollFactor > 0 || verticalScrollFactor > 0)
                    && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                clickListener.onClick(recyclerView);
                return true;
            }
        }
        return false;
    }
}

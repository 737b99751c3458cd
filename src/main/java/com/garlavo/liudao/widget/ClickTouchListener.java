/*
 * Touch listener that RecyclerClickHelper.attachClickListener installs on a RecyclerView. It keeps
 * the list and the click listener, and sends every touch event to
 * RecyclerClickHelper.handleTouchUp. The boolean that call returns decides whether the event is
 * consumed.
 */
package com.garlavo.liudao.widget;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public final class ClickTouchListener implements View.OnTouchListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    private final RecyclerView recyclerView;
    private final View.OnClickListener clickListener;

    ClickTouchListener(RecyclerView recyclerView,
                       View.OnClickListener clickListener) {
        this.recyclerView = recyclerView;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        // Robust's PatchProxy lets a patch loaded into changeQuickRedirect answer this call; when
        // it reports isSupported, the patch's boolean replaces the normal result.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{view, ev}, this, changeQuickRedirect, false, 8237,
                new Class[]{View.class, MotionEvent.class}, boolean.class);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        return RecyclerClickHelper.handleTouchUp(recyclerView, clickListener,
                view, ev);
    }
}

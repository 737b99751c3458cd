package com.renvafen.pullrefresh.listener;

import com.meituan.robust.ChangeQuickRedirect;

/**
 * Every callback is an empty default, so a subclass overrides only what it needs.
 */
public abstract class PullRefreshListener {
    public static ChangeQuickRedirect changeQuickRedirect; // hot-fix patch redirect
    public void onRefresh() {
    }

    public void onPull(int moveY) {
    }

    public void onRelease(int moveY) {
    }
}

package com.renvafen.pullrefresh.listener;

import com.meituan.robust.ChangeQuickRedirect;

/**
 * Every callback is an empty default, so a subclass overrides only what it needs. onRefresh is
 * also spelt onPullRefresh: the default onRefresh hands on to it.
 */
public abstract class PullRefreshListener {
    public static ChangeQuickRedirect changeQuickRedirect; // hot-fix patch redirect
    public void onRefresh() {
        onPullRefresh();
    }

    public void onPullRefresh() {
    }

    public void onPull(int moveY) {
    }

    public void onRelease(int moveY) {
    }
}

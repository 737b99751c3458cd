/*
 * Kinds of route target: Router hands ACTIVITY to ActivityRouter, builds a FRAGMENT and ignores
 * UNKNOWN.
 */
package com.renvafen.router.model;

import com.meituan.robust.ChangeQuickRedirect;

/**
 * 活动类型对应的枚举
 */
public enum RouteType {
    /**
     * Activity
     */
    ACTIVITY,
    /**
     * Fragment
     */
    FRAGMENT,
    /**
     * Unknown route page
     */
    UNKNOWN;

    public static ChangeQuickRedirect changeQuickRedirect;
}

/*
 * Hands status bar work to StatusBarUtil: both height lookups pass their arguments through
 * unchanged, and setStatusBarTransparent calls StatusBarUtil.setTranslucent.
 */
package com.renvafen.utils;

import android.app.Activity;
import android.content.Context;

/**
 * The status bar helpers under their other name.
 */
public class StatusBarUtils {
    public static int getStatusBarHeight(Context context) {
        return StatusBarUtil.getStatusBarHeight(context);
    }

    public static int getStatusBarHeight(Context context, boolean translucent) {
        return StatusBarUtil.getStatusBarHeight(context, translucent);
    }

    public static void setStatusBarTransparent(Activity activity) {
        StatusBarUtil.setTranslucent(activity);
    }
}

/*
 * Every icon-mode method ends in setLightMode, which changes only the light-status-bar flag and
 * returns the bar's height as if the bar were translucent, so callers can pad their content by the
 * result. setTranslucent draws a transparent bar with the layout running under it, and its
 * two-argument form applies the icon mode afterwards.
 */
package com.renvafen.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The status bar: its height, a transparent bar that the content runs under, and its icon colour
 * (dark icons on a light bar, or light icons on a dark bar).
 */
public class StatusBarUtil {
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimen by name; getIdentifier returns 0 when no such resource
        // exists, and the height is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The height the content must leave free: the bar's height when it is translucent, else 0. */
    public static int getStatusBarHeight(Context context, boolean translucent) {
        // Below API 19 this returns 0 even when translucent is true.
        return translucent && Build.VERSION.SDK_INT >= 19 ? getStatusBarHeight(context) : 0;
    }

    /** Makes the status bar transparent, with the content drawn under it. */
    public static void setTranslucent(Activity activity) {
        // setStatusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS need API 21, so on older systems
        // the bar is left as it is.
        if (Build.VERSION.SDK_INT < 21) return;
        Window window = activity.getWindow();
        // The translucent flag is cleared because, while it is set, the system ignores the colour
        // set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // OR-ing keeps the existing flags; LAYOUT_FULLSCREEN lays content under the bar, and
        // LAYOUT_STABLE keeps the insets steady when bars change.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** A transparent status bar with dark icons when {@code light}; returns the bar's height. */
    public static int setTranslucent(Activity activity, boolean light) {
        setTranslucent(activity);
        setLightMode(activity, light);
        // On API 19 and 20 this still returns the bar's height even though setTranslucent left the
        // bar unchanged.
        return getStatusBarHeight(activity, true);
    }

    public static void setTranslucentStatus(Activity activity) {
        setTranslucent(activity);
    }

    /** Dark status bar icons, for a light bar, when {@code light}; light icons otherwise. */
    public static int setLightMode(Activity activity, boolean light) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23; below that the icons stay as they are, but
        // the height is still returned.
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only this one bit is set or cleared; every other visibility flag is kept.
            decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        return getStatusBarHeight(activity, true);
    }

    /** Light status bar icons, for a dark bar, when {@code dark}. */
    public static int setDarkMode(Activity activity, boolean dark) {
        // Example: dark true becomes light false, which clears the flag and gives light icons.
        return setLightMode(activity, !dark);
    }

    /**
     * Here dark has the same meaning as in setDarkMode, while setLightStatusBar and
     * setStatusBarLight take light as in setLightMode.
     */
    public static int setStatusBarMode(Activity activity, boolean dark) {
        return setDarkMode(activity, dark);
    }

    public static int setLightStatusBar(Activity activity, boolean light) {
        return setLightMode(activity, light);
    }

    public static int setStatusBarLight(Activity activity, boolean light) {
        return setLightMode(activity, light);
    }
}

/*
 * Measures the screen in pixels and classifies its shape. Width, height and real height are each
 * cached in a static field on the first successful read, with 0 meaning not yet measured;
 * isTallScreen and isSmallScreen build on the real height and width, while isTablet reads the
 * configuration's size class instead.
 */
package com.renvafen.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class ScreenUtils {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * The caches are never cleared, so values taken in one orientation are still returned after
     * rotation; if the WindowManager is null they stay 0 and the next call tries again.
     */
    private static int realScreenHeight = 0;
    private static int screenHeight = 0;
    private static int screenWidth = 0;

    public static int getScreenWidth(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, (Object) null, changeQuickRedirect, true, 9907, new Class[]{Context.class}, Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        } else if (screenWidth > 0) {
            return screenWidth;
        } else {
            // The service name equals Context.WINDOW_SERVICE.
            WindowManager wm = (WindowManager) context.getSystemService("window");
            if (wm != null) {
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                screenWidth = dm.widthPixels;
            }
            return screenWidth;
        }
    }

    public static int getScreenHeight(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, (Object) null, changeQuickRedirect, true, 9908, new Class[]{Context.class}, Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        } else if (screenHeight > 0) {
            return screenHeight;
        } else {
            WindowManager wm = (WindowManager) context.getSystemService("window");
            if (wm != null) {
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                screenHeight = dm.heightPixels;
            }
            return screenHeight;
        }
    }

    public static int getRealScreenHeight(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, (Object) null, changeQuickRedirect, true, 9909, new Class[]{Context.class}, Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        } else if (realScreenHeight > 0) {
            return realScreenHeight;
        } else {
            WindowManager wm = (WindowManager) context.getSystemService("window");
            if (wm != null) {
                DisplayMetrics dm = new DisplayMetrics();
                // getRealMetrics exists from API 17 and includes the system bars; older releases
                // fall back to getMetrics, the same measure getScreenHeight uses.
                if (Build.VERSION.SDK_INT >= 17) {
                    wm.getDefaultDisplay().getRealMetrics(dm);
                } else {
                    wm.getDefaultDisplay().getMetrics(dm);
                }
                realScreenHeight = dm.heightPixels;
            }
            return realScreenHeight;
        }
    }

    // True when the real screen height is at least twice the width
    public static boolean isTallScreen(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, (Object) null, changeQuickRedirect, true, 9913, new Class[]{Context.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        // For 2340 by 1080 the ratio is about 2.17, so true; 1920 by 1080 gives about 1.78, so
        // false. An unmeasured width of 0 makes a nonzero height divide to infinity, which counts
        // as tall.
        if (((float) getRealScreenHeight(context)) / ((float) getScreenWidth(context)) >= 2.0f) {
            return true;
        }
        return false;
    }

    // A tablet has a large or extra-large screen layout
    public static boolean isTablet(Context context) {
        // Size classes are ordered small, normal, large, xlarge, so the comparison accepts both
        // large and xlarge.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // A screen that is not tall (see isTallScreen)
    public static boolean isSmallScreen(Context context) {
        return !isTallScreen(context);
    }
}

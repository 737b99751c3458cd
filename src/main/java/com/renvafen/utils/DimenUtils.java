/*
 * Every dp alias ends in dp2px, and sp uses the same system display metrics; both round to the
 * nearest pixel.
 */
package com.renvafen.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Sizes in pixels of this screen, without a Context: dp and sp by the system density, and sizes
 * of the design drawing by {@link ScreenAdapter}.
 */
public class DimenUtils {
    public static int dp2px(int dp) {
        // Uses Resources.getSystem() metrics, so no Context is needed; e.g. at density 3.0, 16
        // becomes 48, and at density 1.5, 3 becomes 4.5, which Math.round makes 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    public static int dp(int dp) {
        return dp2px(dp);
    }

    public static int dpToPx(int dp) {
        return dp2px(dp);
    }

    public static int dip2px(int dp) {
        return dp2px(dp);
    }

    public static int dp2pixel(int dp) {
        return dp2px(dp);
    }

    public static int dpTop(int dp) {
        return dp2px(dp);
    }

    public static int sp(int sp) {
        // COMPLEX_UNIT_SP also applies the user's font scale, so the result can exceed the dp
        // value for the same number.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics()));
    }

    public static int scale(int size) {
        // The three scale methods pass the size unchanged to ScreenAdapter.
        return ScreenAdapter.scaleSize(size);
    }

    public static int scaleWidth(int width) {
        return ScreenAdapter.adaptWidth(width);
    }

    public static int scaleHeight(int height) {
        return ScreenAdapter.adaptHeight(height);
    }
}

/*
 * Hands the dp value to DimenUtils.dp2px, which rounds to whole pixels.
 */
package com.renvafen.utils;

/**
 * dp to pixels, under the name DensityUtil.
 */
public class DensityUtil {
    public static int dp2px(int dp) {
        return DimenUtils.dp2px(dp);
    }
}

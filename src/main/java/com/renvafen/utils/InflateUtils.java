/*
 * Passes the context and layout id to UiUtils.inflateView and returns its view unchanged.
 */
package com.renvafen.utils;

import android.content.Context;
import android.view.View;

/**
 * Inflates a layout without a parent.
 */
public class InflateUtils {
    public static View inflate(Context context, int layoutId) {
        return UiUtils.inflateView(context, layoutId);
    }
}

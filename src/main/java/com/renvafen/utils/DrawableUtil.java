/*
 * Builds a solid-colour rectangle GradientDrawable with a given intrinsic size, unless a hot patch
 * supplies the result.
 */
package com.renvafen.utils;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class DrawableUtil {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static GradientDrawable createRectDrawable(int width, int height, @ColorInt int color){
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(width), new Integer(height), new Integer(color)}, null, changeQuickRedirect, true, 9875, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE}, GradientDrawable.class);
        if (result.isSupported) {
            return (GradientDrawable) result.result;
        } else {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            // setSize sets the intrinsic width and height in pixels that layouts read. A new
            // drawable is made on every call, so a caller can change its copy without touching
            // others.
            gradientDrawable.setSize(width, height);
            gradientDrawable.setColor(color);
            return gradientDrawable;
        }
    }
}

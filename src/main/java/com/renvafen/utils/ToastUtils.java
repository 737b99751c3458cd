/*
 * Passes toast, inflate and image-loading calls on to UiUtils without changing any argument, so
 * each method behaves as the UiUtils method it calls. show and showToast make the same call, and
 * so do displayImage and the four-argument loadImage. The loadImage overloads differ only in how
 * many trailing ints they take: four arguments load with a placeholder, five add a tint colour,
 * and six cut a circle with a border.
 */
package com.renvafen.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Toasts, plus the inflate and image helpers callers reach under this name.
 */
public class ToastUtils {
    public static void show(Context context, String message) {
        UiUtils.showToast(context, message);
    }

    public static void showToast(Context context, String message) {
        UiUtils.showToast(context, message);
    }

    public static View inflate(Context context, int layoutId) {
        return UiUtils.inflateView(context, layoutId);
    }

    public static void displayImage(Context context, ImageView view, String url, int placeholder) {
        UiUtils.loadImageWithPlaceholder(context, view, url, placeholder);
    }

    public static void loadImage(Context context, ImageView view, String url, int placeholder) {
        UiUtils.loadImageWithPlaceholder(context, view, url, placeholder);
    }

    /**
     * Takes the same arguments as the four-argument loadImage but goes to the round transform
     * instead of the plain placeholder load.
     */
    public static void loadCircleImage(Context context, ImageView view, String url, int placeholder) {
        UiUtils.loadImageWithRoundTransform(context, view, url, placeholder);
    }

    /** Loads an image url tinted with {@code maskColor}. */
    public static void loadImage(Context context, ImageView view, String url, int placeholder, int maskColor) {
        // Passing one more int selects the bordered-circle overload below, where placeholder and
        // maskColor become the first two ints of a border call.
        UiUtils.loadImageWithTransform(context, view, url, placeholder, maskColor);
    }

    /** Loads an image url cut to a circle with a border of {@code borderWidth} in {@code borderColor}. */
    public static void loadImage(Context context, ImageView view, String url, int placeholder, int borderWidth, int borderColor) {
        UiUtils.loadImageWithTwoTransforms(context, view, url, placeholder, borderWidth, borderColor);
    }
}

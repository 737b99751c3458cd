/*
 * Static entry points that pass their arguments unchanged to UiUtils: plain loads go to
 * loadImageWithPlaceholder, circle loads to loadImageWithRoundTransform, and rounded loads, with
 * their radius, go to loadImageWithCropTransform.
 */
package com.renvafen.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image loading into views: plain, cut to a circle, or with rounded corners.
 */
public class ImageUtil {
    public static void loadImage(Context context, ImageView view, String url, int placeholder) {
        UiUtils.loadImageWithPlaceholder(context, view, url, placeholder);
    }

    public static void loadCircleImage(Context context, ImageView view, String url, int placeholder) {
        UiUtils.loadImageWithRoundTransform(context, view, url, placeholder);
    }

    public static void loadRoundImage(Context context, ImageView view, String url, int placeholder, int radius) {
        UiUtils.loadImageWithCropTransform(context, view, url, placeholder, radius);
    }
}

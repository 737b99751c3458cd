package com.renvafen.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.renvafen.glide.okhttp.SignedUrl;
import com.renvafen.glide.transform.RoundedCornersTransformation;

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
        Glide.with(context).load(new SignedUrl(url))
                .bitmapTransform(new CenterCrop(context), new RoundedCornersTransformation(context, radius))
                .placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
    }
}

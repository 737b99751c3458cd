/*
 * Glide module that sets the decode format and disk cache before Glide builds its instance, and
 * registers no extra components.
 */
package com.renvafen.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * Glide默认配置
 */
public class AppGlideModule implements GlideModule {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        if (PatchProxy.proxy(new Object[]{context, builder}, this, changeQuickRedirect, false, 9393, new Class[]{Context.class, GlideBuilder.class}, Void.TYPE).isSupported) {
            return;
        }
        // ARGB_8888 stores 4 bytes per pixel, giving full color and alpha at the cost of more
        // memory than lower-quality formats.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        // The disk cache lives in an "images" folder under the app cache directory and is capped
        // at 300 * 1024 * 1024 = 314,572,800 bytes.
        builder.setDiskCache(new DiskLruCacheFactory(context.getCacheDir().getPath(), "images", 300 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}

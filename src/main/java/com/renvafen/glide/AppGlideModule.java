/*
 * Sets up Glide for the app. Bitmaps decode with full 32-bit colour, and the disk cache is sized
 * and placed under the app cache directory. Loads whose model is a SignedUrl are fetched as
 * InputStreams through the OkHttp loader factory.
 */
package com.renvafen.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.renvafen.glide.okhttp.OkHttpLoaderFactory;
import com.renvafen.glide.okhttp.SignedUrl;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.InputStream;

public class AppGlideModule implements GlideModule {
    /**
     * PatchProxy checks this hook at the start of each method here; while it holds no patch, each
     * method runs its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        if (PatchProxy.proxy(new Object[]{context, builder}, this, changeQuickRedirect, false, 9452, new Class[]{Context.class, GlideBuilder.class}, Void.TYPE).isSupported) {
            return;
        }
        // The disk cache below goes in an images folder under getCacheDir and is capped at
        // 314572800 bytes, which is 300 × 1024 × 1024, i.e. 300 MiB.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);//设置解码格式
        //设置缓存目录
        builder.setDiskCache(new DiskLruCacheFactory(context.getCacheDir().getPath(), "images", 314572800));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        if (PatchProxy.proxy(new Object[]{context, glide}, this, changeQuickRedirect, false, 9453, new Class[]{Context.class, Glide.class}, Void.TYPE).isSupported) {
            return;
        }
        glide.register(SignedUrl.class, InputStream.class, new OkHttpLoaderFactory());
    }
}

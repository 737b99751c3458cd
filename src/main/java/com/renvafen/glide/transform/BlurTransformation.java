/*
 * Makes a blurred copy of a bitmap for Glide: transform passes the source bitmap to blur, which
 * draws it at one third of its width and height into a pooled or new ARGB_8888 bitmap, runs
 * ImageBlurUtil.blurBitmapPixels on that copy, and wraps the result for the pool. getId puts
 * blurRadius into the cache key. Each method first returns the PatchProxy.proxy result when that
 * result reports isSupported.
 */
package com.renvafen.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.renvafen.utils.ImageBlurUtil;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 模糊图像
 */
public class BlurTransformation implements Transformation<Bitmap> {
    public static ChangeQuickRedirect changeQuickRedirect;

    private BitmapPool pool;
    private int blurRadius;

    public BlurTransformation(Context context) {
        // Without a radius argument, 30 is used as blurRadius.
        this(context, 30);
    }

    public BlurTransformation(Context context, int blurRadius) {
        this(Glide.get(context).getBitmapPool(), blurRadius);
    }

    public BlurTransformation(BitmapPool pool, int blurRadius) {
        this.pool = pool;
        this.blurRadius = blurRadius;
    }

    private BitmapResource blur(Bitmap bitmap) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{bitmap}, this, changeQuickRedirect, false, 9469, new Class[]{Bitmap.class}, BitmapResource.class);
        if (result.isSupported) {
            return (BitmapResource) result.result;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Integer truncation of a third: a 900x601 source gives a 300x200 target, so the blur
        // works on about a ninth of the pixels.
        int scaledWidth = (int) (width / 3f);
        int scaledHeight = (int) (height / 3f);

        // A pooled bitmap of this size and config is reused when there is one; on null a new one
        // is allocated.
        Bitmap outBitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        if (outBitmap == null) {
            outBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(outBitmap);
        // Scaling the canvas by 1/3 makes the full-size source, drawn at 0,0, land exactly in the
        // smaller target; the filter flag smooths that downscale.
        canvas.scale(1 / 3f, 1 / 3f);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return BitmapResource.obtain(ImageBlurUtil.blurBitmapPixels(outBitmap, blurRadius, true), pool);
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{resource, new Integer(outWidth), new Integer(outHeight)}, this, changeQuickRedirect, false, 9468, new Class[]{Resource.class, Integer.TYPE, Integer.TYPE}, Resource.class);
        if (result.isSupported) {
            return (Resource) result.result;
        }

        // outWidth and outHeight are not used; the result's size follows only from the source.
        return blur(resource.get());
    }

    @Override
    public String getId() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9470, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }

        return "GlideBlur.com.bumptech.glide.load.resource.bitmap?blurRadius=" + blurRadius;
    }
}

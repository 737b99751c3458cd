/*
 * Tints a bitmap with a single colour for Glide while keeping its shape. transform passes the
 * source bitmap to mask, which draws it at full size through a PorterDuffColorFilter into a pooled
 * or new bitmap and wraps the result for the pool. getId keys the cache on maskColor. Each method
 * first returns the PatchProxy.proxy result when that result reports isSupported.
 */
package com.renvafen.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class MaskTransformation implements Transformation<Bitmap> {
    public static ChangeQuickRedirect changeQuickRedirect;

    private BitmapPool pool;
    private int maskColor;

    public MaskTransformation(Context context, int maskColor){
        this(Glide.get(context).getBitmapPool(), maskColor);
    }

    public MaskTransformation(BitmapPool pool, int maskColor) {
        this.pool = pool;
        this.maskColor = maskColor;
    }

    private BitmapResource mask(Bitmap bitmap) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{bitmap}, this, changeQuickRedirect, false, 9475, new Class[]{Bitmap.class}, BitmapResource.class);
        if (result.isSupported) {
            return (BitmapResource) result.result;
        }

        int outWidth = bitmap.getWidth();
        int outHeight = bitmap.getHeight();

        // getConfig can return null for formats it cannot describe; ARGB_8888 is the fallback, so
        // the pool and createBitmap always receive a config.
        Bitmap.Config config = (bitmap.getConfig() != null) ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap outBitmap = pool.get(outWidth, outHeight, config);
        if (outBitmap == null) {
            outBitmap = Bitmap.createBitmap(outWidth, outHeight, config);
        }

        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // SRC_ATOP lays maskColor over each pixel while keeping that pixel's alpha, so transparent
        // areas stay transparent. For example, maskColor 0x80000000 gives each opaque pixel half
        // its own colour plus half black.
        paint.setColorFilter(new PorterDuffColorFilter(maskColor, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return BitmapResource.obtain(outBitmap, pool);
    }


    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{resource, new Integer(outWidth), new Integer(outHeight)}, this, changeQuickRedirect, false, 9474, new Class[]{Resource.class, Integer.TYPE, Integer.TYPE}, Resource.class);
        if (result.isSupported) {
            return (Resource) result.result;
        }

        // The requested size is not used; the output matches the source's dimensions.
        return mask(resource.get());
    }

    @Override
    public String getId() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9476, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }

        return "GlideMask.com.bumptech.glide.load.resource.bitmap?maskColor=" + maskColor;
    }
}

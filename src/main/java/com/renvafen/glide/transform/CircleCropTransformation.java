/*
 * Crops a bitmap to a centred circle for Glide, optionally ringed with a border. transform passes
 * the source bitmap to crop, which cuts out a centred square and paints it through a clamped
 * BitmapShader as a filled circle on a pooled or new ARGB_8888 bitmap. It then strokes the border
 * when borderPaint exists. Only the three-argument constructor builds borderPaint, and whether it
 * is null decides both whether crop draws a border and what getId adds to the cache key.
 */
package com.renvafen.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.renvafen.utils.ScreenAdapter;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 裁剪圆形图片
 */
public class CircleCropTransformation implements Transformation<Bitmap> {
    public static ChangeQuickRedirect changeQuickRedirect;

    private BitmapPool pool;
    private Paint borderPaint;
    /**
     * Holds the border width after ScreenAdapter.px. It stays 0 when there is no border, so crop
     * then uses the full short side.
     */
    private float borderWidth;

    public CircleCropTransformation(Context context){
        this(Glide.get(context).getBitmapPool());
    }

    public CircleCropTransformation(Context context, int borderWidth, int borderColor){
        // Chains to the context constructor first, so pool is set before the border fields.
        this(context);
        this.borderWidth = ScreenAdapter.px(borderWidth);
        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(this.borderWidth);
    }

    public CircleCropTransformation(BitmapPool pool) {
        this.pool = pool;
    }

    private BitmapResource crop(Bitmap bitmap) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{bitmap}, this, changeQuickRedirect, false, 9472, new Class[]{Bitmap.class}, BitmapResource.class);
        if (result.isSupported) {
            return (BitmapResource) result.result;
        }
        // The side length shrinks by half the border width and is truncated: a 200x300 source with
        // borderWidth 4 gives 198, so x = 1 and y = 51 centre the square.
        int maxLength = (int) (Math.min(bitmap.getWidth(), bitmap.getHeight()) - borderWidth/2f);
        int x = (bitmap.getWidth() - maxLength) / 2;
        int y = (bitmap.getHeight() - maxLength) / 2;
        Bitmap customBlurBitmap = Bitmap.createBitmap(bitmap, x, y, maxLength, maxLength);

        Bitmap outBitmap = pool.get(maxLength, maxLength, Bitmap.Config.ARGB_8888);
        if (outBitmap == null) {
            outBitmap = Bitmap.createBitmap(maxLength, maxLength, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        // The shader is anchored at 0,0 and both bitmaps are maxLength square, so the circle shows
        // the square's pixels unscaled.
        BitmapShader shader = new BitmapShader(customBlurBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float r = maxLength/2f;
        // With maxLength 198, the circle's centre coordinates and radius are all 99, so it touches
        // all four edges.
        canvas.drawCircle(r, r, r, paint);
        if (null != borderPaint) {
            // A stroke is centred on its path, so pulling the radius in by half the width keeps
            // the whole border inside the bitmap: with width 4 it spans radius 95 to 99.
            canvas.drawCircle(r, r, r-borderWidth/2f, borderPaint);
        }
        return BitmapResource.obtain(outBitmap,pool);
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{resource, new Integer(outWidth), new Integer(outHeight)}, this, changeQuickRedirect, false, 9471, new Class[]{Resource.class, Integer.TYPE, Integer.TYPE}, Resource.class);
        if (result.isSupported) {
            return (Resource) result.result;
        }

        return crop(resource.get());
    }

    @Override
    public String getId() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9473, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }

        // Glide caches by this id; the border color is part of it, so two instances differing
        // only in color keep separate cached results.
        return "GlideCircle.com.bumptech.glide.load.resource.bitmap?borderWidth=" + borderWidth
                + (borderPaint != null ? "&borderColor=" + borderPaint.getColor() : "");
    }
}

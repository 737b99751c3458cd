/*
 * Rounds the corners of a bitmap for Glide, with an optional border and per-corner control.
 * transform passes the source bitmap to round, which paints it through a clamped BitmapShader as a
 * rounded rectangle into a same-size pooled or new ARGB_8888 bitmap. round then fills back square
 * corners for each flag set to false and strokes a rounded border when borderPaint exists. radius
 * and borderWidth are stored after ScreenAdapter.px, and getId builds the cache key from them, the
 * border colour and the four flags. Each method first returns the PatchProxy.proxy result when
 * that result reports isSupported.
 */
package com.renvafen.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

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
 * 裁剪图片四个角
 */
public class RoundedCornersTransformation implements Transformation<Bitmap> {
    public static ChangeQuickRedirect changeQuickRedirect;

    private BitmapPool pool;
    private Paint borderPaint;
    private float radius;
    private float borderWidth;
    /**
     * The corner flags default to true, so only the six-argument constructor can square a corner.
     * That constructor sets no border, and the border constructor leaves every corner rounded.
     */
    private boolean topLeftRound = true;
    private boolean topRightRound = true;
    private boolean bottomLeftRound = true;
    private boolean bottomRightRound = true;

    public RoundedCornersTransformation(Context context, int radius) {
        this(Glide.get(context).getBitmapPool(), radius);
    }

    public RoundedCornersTransformation(Context context, int radius, int borderWidth, int borderColor) {
        // Runs the radius constructor first, so pool and radius are set before the border paint is
        // built.
        this(context, radius);
        this.borderWidth = ScreenAdapter.px(borderWidth);
        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(this.borderWidth);
    }

    public RoundedCornersTransformation(Context context, int radius, boolean topLeftRound,
                                        boolean topRightRound, boolean bottomLeftRound, boolean bottomRightRound) {
        this(context, radius);
        this.topLeftRound = topLeftRound;
        this.topRightRound = topRightRound;
        this.bottomLeftRound = bottomLeftRound;
        this.bottomRightRound = bottomRightRound;
    }

    public RoundedCornersTransformation(BitmapPool pool, int radius) {
        this.pool = pool;
        // The radius is converted here, and every other constructor chains to this one, so all of
        // them store the converted value.
        this.radius = ScreenAdapter.px(radius);
    }

    private BitmapResource round(Bitmap bitmap) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{bitmap}, this, changeQuickRedirect, false, 9478, new Class[]{Bitmap.class}, BitmapResource.class);
        if (result.isSupported) {
            return (BitmapResource) result.result;
        }
        int outWidth = bitmap.getWidth();
        int outHeight = bitmap.getHeight();

        Bitmap outBitmap = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        if (outBitmap == null) {
            outBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        // The shader is anchored at 0,0 and the output has the source's size, so every shape drawn
        // with this paint shows the source pixels in place.
        BitmapShader shader = new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rect = new RectF(0, 0, outWidth, outHeight);
        // The rounded rectangle cuts all four corners; the checks below restore the ones that
        // should stay square.
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (!topLeftRound) {
            // A radius-by-radius square drawn with the same shader paint refills the cut corner
            // with the source's own pixels. For a 100x80 bitmap with radius 10, the top-right case
            // below covers 90,0 to 100,10.
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (!topRightRound) {
            canvas.drawRect(rect.right - radius, 0, rect.right, radius, paint);
        }
        if (!bottomLeftRound) {
            canvas.drawRect(0, rect.bottom - radius, radius, rect.bottom, paint);
        }
        if (!bottomRightRound) {
            canvas.drawRect(rect.right - radius, rect.bottom - radius, rect.right, rect.bottom, paint);
        }
        if (null != borderPaint) {
            // A stroke is centred on its path, so insetting the rectangle by half the stroke width
            // keeps the whole stroke inside the bitmap.
            canvas.drawRoundRect(new RectF(borderWidth/2f, borderWidth/2f, outWidth - borderWidth/2f, outHeight - borderWidth/2f), radius, radius, borderPaint);
        }

        return BitmapResource.obtain(outBitmap, pool);
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{resource, new Integer(outWidth), new Integer(outHeight)}, this, changeQuickRedirect, false, 9477, new Class[]{Resource.class, Integer.TYPE, Integer.TYPE}, Resource.class);
        if (result.isSupported) {
            return (Resource) result.result;
        }

        // outWidth and outHeight are not used; the output keeps the source's size.
        return round(resource.get());
    }

    @Override
    public String getId() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9479, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }

        // Glide caches by this id, so radius, border width, border color (when a border is set)
        // and all four corner flags are included.
        return "GlideRound.com.bumptech.glide.load.resource.bitmap?radius=" + radius
                + "&borderWidth=" + borderWidth
                + (borderPaint != null ? "&borderColor=" + borderPaint.getColor() : "")
                + "&topLeftRound=" + topLeftRound
                + "&topRightRound=" + topRightRound
                + "&bottomLeftRound=" + bottomLeftRound
                + "&bottomRightRound=" + bottomRightRound;
    }
}

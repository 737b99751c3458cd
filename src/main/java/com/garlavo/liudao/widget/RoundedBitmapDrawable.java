/*
 * Drawable that paints a bitmap into its bounds with rounded corners, any of which can be kept
 * square. The bitmap is drawn through a clamped BitmapShader whose matrix maps it onto the
 * destination rectangle. That matrix and rectangle are rebuilt lazily in draw, and only after
 * onBoundsChange marks them dirty. Whether the paint holds the shader decides if draw fills a
 * rounded rectangle or copies the bitmap directly. Alpha, color filter, dither and filtering all
 * live on the single shared Paint.
 */
package com.garlavo.liudao.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.GravityCompat;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class RoundedBitmapDrawable extends Drawable {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Screen density used to scale the bitmap's size: 160 when no Resources are given, else the
     * display's densityDpi.
     */
    private int targetDensity;
    private final Bitmap bitmap;
    /**
     * 119 is Gravity.FILL, so the bitmap is stretched over the whole bounds; getOpacity can report
     * opaque only for this value.
     */
    private int gravity;
    private final Paint paint;
    private final BitmapShader shader;
    private final Matrix shaderMatrix;
    private final Rect destRect;
    private final RectF destRectF;
    private int scaledWidth;
    private int scaledHeight;
    /**
     * Set at construction and by onBoundsChange; while true, the next draw recomputes destRect and
     * the shader matrix.
     */
    private boolean dirty;
    private float radius;
    private boolean topLeftRounded;
    private boolean topRightRounded;
    private boolean bottomLeftRounded;
    private boolean bottomRightRounded;

    public RoundedBitmapDrawable(Resources res, Bitmap bitmap) {
        this.targetDensity = 160;
        this.gravity = 119;
        // Flags 3 combine Paint.ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG, smoothing the rounded
        // edges and the scaled bitmap.
        this.paint = new Paint(3);
        this.shaderMatrix = new Matrix();
        this.destRect = new Rect();
        this.destRectF = new RectF();
        this.dirty = true;
        this.topLeftRounded = true;
        this.topRightRounded = true;
        this.bottomLeftRounded = true;
        this.bottomRightRounded = true;
        if (res != null) {
            this.targetDensity = res.getDisplayMetrics().densityDpi;
        }

        this.bitmap = bitmap;
        if (this.bitmap != null) {
            this.computeScaledSize();
            this.shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        } else {
            // An intrinsic size of -1 tells layout the drawable has no natural width or height,
            // and with no bitmap, draw paints nothing.
            this.scaledHeight = -1;
            this.scaledWidth = -1;
            this.shader = null;
        }

    }

    public RoundedBitmapDrawable(Resources res, Bitmap bitmap, boolean topLeftRounded,
                                 boolean topRightRounded, boolean bottomLeftRounded, boolean bottomRightRounded) {
        this(res, bitmap);
        this.topLeftRounded = topLeftRounded;
        this.topRightRounded = topRightRounded;
        this.bottomLeftRounded = bottomLeftRounded;
        this.bottomRightRounded = bottomRightRounded;
    }

    private void computeScaledSize() {
        // The body runs only when no patch in changeQuickRedirect handles the call, the same guard
        // every proxied method here uses.
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8258, new Class[0], Void.TYPE).isSupported) {
            // Converts from the bitmap's own density to targetDensity: a 100-pixel-wide bitmap at
            // 160 dpi becomes 300 pixels on a 480 dpi display.
            this.scaledWidth = this.bitmap.getScaledWidth(this.targetDensity);
            this.scaledHeight = this.bitmap.getScaledHeight(this.targetDensity);
        }
    }

    private void applyGravity(int gravity, int dw, int dh, Rect bounds, Rect outRect) {
        if (!PatchProxy.proxy(new Object[]{gravity, dw, dh, bounds, outRect}, this, changeQuickRedirect, false, 8269, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Rect.class, Rect.class}, Void.TYPE).isSupported) {
            GravityCompat.apply(gravity, dw, dh, bounds, outRect, 0);
        }
    }

    private void updateShaderMatrix() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8270, new Class[0], Void.TYPE).isSupported && this.dirty) {
            // With FILL gravity destRect becomes the full bounds; other gravities would place a
            // scaledWidth by scaledHeight box inside them.
            this.applyGravity(this.gravity, this.scaledWidth, this.scaledHeight, this.getBounds(), this.destRect);
            this.destRectF.set(this.destRect);
            if (this.shader != null) {
                this.shaderMatrix.setTranslate(this.destRectF.left, this.destRectF.top);
                // Translate then scale maps bitmap pixels onto destRect, stretching each axis
                // independently: a 100x50 bitmap in a 200x200 rect scales by 2 and 4.
                this.shaderMatrix.preScale(this.destRectF.width() / (float) this.bitmap.getWidth(), this.destRectF.height() / (float) this.bitmap.getHeight());
                this.shader.setLocalMatrix(this.shaderMatrix);
                // Reinstalls the shader on every rebuild, even if setRadius had cleared it.
                this.paint.setShader(this.shader);
            }

            this.dirty = false;
        }
    }

    /**
     * A radius of 0.05 pixel or less counts as no rounding.
     */
    private static boolean hasVisibleRadius(float radius) {
        return radius > 0.05F;
    }

    public void draw(@NonNull Canvas canvas) {
        if (!PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 8271, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            Bitmap bitmap = this.bitmap;
            if (bitmap != null) {
                this.updateShaderMatrix();
                // The direct drawBitmap path runs only while the paint has no shader, that is
                // after setRadius with an invisible radius and before the bounds change again.
                if (this.paint.getShader() == null) {
                    canvas.drawBitmap(bitmap, (Rect) null, this.destRect, this.paint);
                } else {
                    canvas.drawRoundRect(this.destRectF, this.radius, this.radius, this.paint);
                    // Each corner flagged false is painted over with a radius-sized square through
                    // the same shader, so that corner shows the bitmap squared off instead of
                    // rounded.
                    if (!this.topLeftRounded) {
                        canvas.drawRect(0.0F, 0.0F, this.radius, this.radius, this.paint);
                    }

                    if (!this.topRightRounded) {
                        canvas.drawRect(this.destRectF.right - this.radius, 0.0F, this.destRectF.right, this.radius, this.paint);
                    }

                    if (!this.bottomLeftRounded) {
                        canvas.drawRect(0.0F, this.destRectF.bottom - this.radius, this.radius, this.destRectF.bottom, this.paint);
                    }

                    if (!this.bottomRightRounded) {
                        canvas.drawRect(this.destRectF.right - this.radius, this.destRectF.bottom - this.radius, this.destRectF.right, this.destRectF.bottom, this.paint);
                    }
                }

            }
        }
    }

    public int getAlpha() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8273, new Class[0], Integer.TYPE);
        return proxyResult.isSupported ? (Integer) proxyResult.result : this.paint.getAlpha();
    }

    public ColorFilter getColorFilter() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8275, new Class[0], ColorFilter.class);
        return proxyResult.isSupported ? (ColorFilter) proxyResult.result : this.paint.getColorFilter();
    }

    public int getIntrinsicHeight() {
        return this.scaledHeight;
    }

    public int getIntrinsicWidth() {
        return this.scaledWidth;
    }

    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, the default. -1, PixelFormat.OPAQUE, is returned only for
        // FILL gravity with a bitmap that has no alpha channel, full paint alpha and no visible
        // corner radius, since any of these can leave pixels see-through.
        int retOpacity = -3;
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8278, new Class[0], Integer.TYPE);
        if (proxyResult.isSupported) {
            retOpacity = (Integer) proxyResult.result;
        } else if (this.gravity == 119) {
            Bitmap bitmap = this.bitmap;
            retOpacity = bitmap != null && !bitmap.hasAlpha() && this.paint.getAlpha() >= 255 && !hasVisibleRadius(this.radius) ? -1 : -3;
        }

        return retOpacity;
    }

    public void onBoundsChange(Rect bounds) {
        if (!PatchProxy.proxy(new Object[]{bounds}, this, changeQuickRedirect, false, 8277, new Class[]{Rect.class}, Void.TYPE).isSupported) {
            super.onBoundsChange(bounds);
            // Only marks the matrix stale; the work waits for the next draw.
            this.dirty = true;
        }

    }

    public void setAlpha(int alpha) {
        // Skips the paint update and the redraw request when alpha is unchanged.
        if (!PatchProxy.proxy(new Object[]{alpha}, this, changeQuickRedirect, false, 8272, new Class[]{Integer.TYPE}, Void.TYPE).isSupported && alpha != this.paint.getAlpha()) {
            this.paint.setAlpha(alpha);
            this.invalidateSelf();
        }

    }

    public void setColorFilter(ColorFilter cf) {
        if (!PatchProxy.proxy(new Object[]{cf}, this, changeQuickRedirect, false, 8274, new Class[]{ColorFilter.class}, Void.TYPE).isSupported) {
            this.paint.setColorFilter(cf);
            this.invalidateSelf();
        }

    }

    public void setDither(boolean dither) {
        if (!PatchProxy.proxy(new Object[]{new Byte(dither ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 8268, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            this.paint.setDither(dither);
            this.invalidateSelf();
        }

    }

    public void setFilterBitmap(boolean filter) {
        if (!PatchProxy.proxy(new Object[]{new Byte(filter ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 8267, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            this.paint.setFilterBitmap(filter);
            this.invalidateSelf();
        }

    }

    public void setRadius(float radius) {
        if (!PatchProxy.proxy(new Object[]{radius}, this, changeQuickRedirect, false, 8276, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            // An unchanged radius does nothing. Otherwise the shader is set for a visible radius
            // and cleared for one at or below 0.05, then a redraw is requested.
            if (this.radius != radius) {
                if (hasVisibleRadius(radius)) {
                    this.paint.setShader(this.shader);
                } else {
                    this.paint.setShader((Shader) null);
                }

                this.radius = radius;
                this.invalidateSelf();
            }

        }
    }
}

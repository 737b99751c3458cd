/*
 * A LinearLayout whose background is a bitmap of a blurred rounded-rectangle shadow, with a filled
 * rounded rectangle drawn inset by shadowLimit in onDraw. During construction readAttributes fills
 * the corner radius, shadow width, offsets and colours from XML, and initPaints then builds both
 * paints from those values. onSizeChanged, setCornerRadius and setShadowColor rebuild the shadow
 * bitmap for the current size through updateBackground and createShadowBitmap, which skip the work
 * while either side is zero.
 */
package com.garlavo.liudao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garlavo.liudao.ViewIds;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 包含有单层阴影的透明背景Layout
 */

public class ShadowLayout extends LinearLayout {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Reused on each onDraw rather than allocated per frame.
     */
    private RectF bounds = new RectF();

    //阴影的四个角的弧度
    private float cornerRadius;

    /**
     * Inset on every side for both the shadow rectangle and the fill, and also the blur radius
     * given to setShadowLayer.
     */
    private float shadowLimit;

    /**
     * Offsets are passed to setShadowLayer to shift the shadow and also shrink the shadow
     * rectangle by their absolute value.
     */
    private float offsetX;

    private float offsetY;

    //阴影颜色
    private int shadowColor;

    //背景颜色
    private int backgroundColor;

    /**
     * Used only inside createShadowBitmap, where its colour is set to the fillColor argument.
     */
    private Paint shadowPaint;

    private Paint fillPaint;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints(context, attrs);

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (PatchProxy.proxy(new Object[]{new Integer(w), new Integer(h), new Integer(oldw), new Integer(oldh)}, this,
                changeQuickRedirect, false, 8292, new Class[]{int.class, int.class, int.class, int.class}, void.class).isSupported) {
            return;
        }
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero-sized view cannot back a bitmap, so the rebuild waits for a positive size.
        if (w <= 0 || h <= 0) {

            return;
        }
        updateBackground(w, h);

    }

    private void updateBackground(int w, int h) {
        if (PatchProxy.proxy(new Object[]{new Integer(w), new Integer(h)}, this, changeQuickRedirect, false, 8293,
                new Class[]{int.class, int.class}, void.class).isSupported) {
            return;
        }
        if (w <= 0 || h <= 0) {
            return;
        }
        // The fill colour passed is 0, so the bitmap holds the shadow layer while the visible fill
        // comes from onDraw.
        Bitmap shadowBitmap = createShadowBitmap(w, h, cornerRadius, shadowLimit, offsetX, offsetY, shadowColor, 0);
        Drawable shadowDrawable = new BitmapDrawable(shadowBitmap);

        // Each call allocates a new full-size bitmap and replaces the previous background.
        setBackground(shadowDrawable);
    }

    public float getShadowLimit() {
        return shadowLimit;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        if (PatchProxy.proxy(new Object[]{new Integer(cornerRadius)}, this, changeQuickRedirect, false, 8290,
                new Class[]{int.class}, void.class).isSupported) {
            return;
        }
        this.cornerRadius = cornerRadius;

        // Called before layout, getWidth and getHeight are 0, so updateBackground skips the rebuild
        // and onSizeChanged builds the background once the view has a real size.
        updateBackground(getWidth(), getHeight());
    }

    /**
     * Only stores the value; it is used on the next onDraw and the next shadow rebuild, but no
     * rebuild is started here.
     */
    public void setShadowLimit(int i) {
        shadowLimit = i;
    }

    public void setShadowColor(int color) {
        if (PatchProxy.proxy(new Object[]{new Integer(color)}, this, changeQuickRedirect, false, 8291,
                new Class[]{int.class}, void.class).isSupported) {
            return;
        }
        shadowColor = color;
        updateBackground(getWidth(), getHeight());
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 8295, new Class[]{Canvas.class},
                void.class).isSupported) {
            return;
        }
        super.onDraw(canvas);

        bounds.left = shadowLimit;
        bounds.top = shadowLimit;
        bounds.right = getWidth() - shadowLimit;
        bounds.bottom = getHeight() - shadowLimit;

        // The cast truncates, and the halving below is integer division, so a 41px-high fill caps
        // the radius at 20.
        int viewHeight = (int) (bounds.bottom - bounds.top);
        // 圆角半径大于高度一半时，取高度的一半
        if (cornerRadius > viewHeight / 2) {
            // With cornerRadius 30 and a fill 41px high, both corner radii become 20, giving fully
            // rounded ends.
            canvas.drawRoundRect(bounds, viewHeight / 2, viewHeight / 2, fillPaint);
        } else {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        }

    }

    /**
     * 建立阴影 Bitmap
     */
    private Bitmap createShadowBitmap(int width, int height, float cornerRadius, float shadowRadius, float offsetX, float offsetY, int shadowColor, int fillColor) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(width), new Integer(height),
                new Float(cornerRadius), new Float(shadowRadius), new Float(offsetX), new Float(offsetY),
                new Integer(shadowColor), new Integer(fillColor)}, this, changeQuickRedirect, false, 8294,
                new Class[]{int.class, int.class, float.class, float.class, float.class, float.class, int.class,
                        int.class}, Bitmap.class);
        if (result.isSupported) {
            return (Bitmap) result.result;
        }

        // The bitmap matches the view size so it can be used directly as the background without
        // scaling.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
// 新建画布
        Canvas canvas = new Canvas(output);

        RectF shadowRect = new RectF(shadowRadius, shadowRadius, width - shadowRadius, height - shadowRadius);

        // Either sign shrinks the rectangle by the absolute offset on both opposite sides, keeping
        // it centred; with width 200, shadowRadius 5 and offsetX -3, left is 8 and right is 192.
        if (offsetY > 0) {
            shadowRect.top += offsetY;
            shadowRect.bottom -= offsetY;

        } else if (offsetY < 0) {
            shadowRect.top += Math.abs(offsetY);
            shadowRect.bottom -= Math.abs(offsetY);

        }

        if (offsetX > 0) {

            shadowRect.left += offsetX;
            shadowRect.right -= offsetX;
        } else if (offsetX < 0) {

            shadowRect.left += Math.abs(offsetX);
            shadowRect.right -= Math.abs(offsetX);
        }

        shadowPaint.setColor(fillColor);
        // isInEditMode is true in a layout-editor preview, where the shadow layer is left out and
        // only the plain rectangle is drawn.
        if (!isInEditMode()) {
            shadowPaint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);
        }
        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);

        return output;

    }

    /**
     * 从attr中读取相关属性并设置
     *
     * @param context
     * @param attrs
     */
    private void initPaints(Context context, AttributeSet attrs) {
        if (PatchProxy.proxy(new Object[]{context, attrs}, this, changeQuickRedirect, false, 8288,
                new Class[]{Context.class, AttributeSet.class}, void.class).isSupported) {
            return;
        }

        // Must run before the paints are built because fillPaint takes backgroundColor from it.
        readAttributes(context,attrs);

        shadowPaint = new Paint();


        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.FILL);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(backgroundColor);

    }


    /**
     *  从attr中读取相关属性
     */
    private void readAttributes(Context context, AttributeSet attributeSet){
        if (PatchProxy.proxy(new Object[]{context, attributeSet}, this, changeQuickRedirect, false, 8289,
                new Class[]{Context.class, AttributeSet.class}, void.class).isSupported) {
            return;
        }

        // Attribute order by index: 0 background colour, 1 corner radius, 2 and 3 offsets, 4
        // shadow colour, 5 shadow limit.
        TypedArray arr=context.obtainStyledAttributes(attributeSet, ViewIds.MainTabViewStyleable.ShadowLayout);

        if (arr==null){

            return;
        }
        cornerRadius=arr.getDimension(1,0);
        // getDimension returns px, so the 5.0f default is 5px, not scaled by density.
        shadowLimit=arr.getDimension(5,5.0f);
        offsetX=arr.getDimension(2,0);
        offsetY=arr.getDimension(3,0);
        shadowColor=arr.getColor(4,0xFF262626);
        backgroundColor=arr.getColor(0,0xFFFCFCFC);


        // The TypedArray is returned to the system here and must not be read afterwards.
        arr.recycle();
    }

}

/*
 * Draws a horizontal, centered row of equal-size dot ImageViews, one per dotCount, where only the
 * dot at selectedPosition is enabled. Count, background, selection, size and spacing come from XML
 * attributes at construction or from resetDots, which rebuilds every child. setSelectPosition only
 * toggles enabled flags on the existing children.
 */
package com.garlavo.liudao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlavo.liudao.ViewIds;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class IndicatorDotView extends LinearLayout {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Number of dot children; child index i is dot i, which setSelectPosition relies on.
     */
    private int dotCount;
    private int dotBackgroundRes;
    private int selectedPosition;
    /**
     * Dot size and gap in pixels as returned by getDimension; they are truncated to int when the
     * layout params are built.
     */
    private float dotWidth;
    private float dotHeight;
    private float dotSpacing;

    public IndicatorDotView(Context context) {
        super(context);
        // With null attributes every field keeps its zero default, so no dots are added.
        initAttributes(null);
    }

    public IndicatorDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public IndicatorDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void addDots() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8156, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Example: 3 dots of width 20 with spacing 10 span 20 + 30 + 30 = 80 pixels, because only
        // dots after the first get a left margin.
        for (int i = 0; i < dotCount; i++) {
            ImageView imageView = new ImageView(getContext());
            // A resource id of 0 means none was given, so the ImageView gets no background.
            if (dotBackgroundRes != 0) {
                imageView.setBackgroundResource(dotBackgroundRes);
            }
            imageView.setEnabled(i == selectedPosition);
            LayoutParams params = new LayoutParams((int) dotWidth, (int) dotHeight);
            if (i > 0) {
                params.leftMargin = (int) dotSpacing;
            }
            imageView.setLayoutParams(params);
            addView(imageView);
        }
    }

    private void initAttributes(AttributeSet attrs) {
        if (PatchProxy.proxy(new Object[]{attrs}, this, changeQuickRedirect, false, 8155, new Class[]{AttributeSet.class}, Void.TYPE).isSupported) {
            return;
        }
        if (attrs != null) {
            TypedArray indicator = getContext().obtainStyledAttributes(attrs, ViewIds.MainTabViewStyleable.IndicatorDotView);
            // Indices follow the styleable array order; defaults are 0 dots, 20 by 20 pixels and a
            // 10 pixel gap.
            this.dotCount = indicator.getInt(0, 0);
            this.dotBackgroundRes = indicator.getResourceId(4, 0);
            this.selectedPosition = indicator.getInt(3, 0);
            this.dotWidth = indicator.getDimension(5, 20.0f);
            this.dotHeight = indicator.getDimension(1, 20.0f);
            this.dotSpacing = indicator.getDimension(2, 10.0f);
            indicator.recycle();
        }
        // 0 is LinearLayout.HORIZONTAL and 17 is Gravity.CENTER.
        setOrientation(0);
        setGravity(17);
        addDots();
    }

    public void setSelectPosition(int selectPosition) {
        // The update is skipped when selectPosition is past the last dot. With dotCount 0, any
        // value is stored but no child is touched. A negative position passes the check and leaves
        // every dot disabled.
        if (!PatchProxy.proxy(new Object[]{new Integer(selectPosition)}, this, changeQuickRedirect, false, 8157, new Class[]{Integer.TYPE}, Void.TYPE).isSupported && (this.dotCount <= 0 || selectPosition <= this.dotCount - 1)) {
            this.selectedPosition = selectPosition;
            for (int i = 0; i < this.dotCount; i++) {
                getChildAt(i).setEnabled(i == this.selectedPosition);
            }
        }
    }

    public void resetDots(int dotCount, int selectedPosition) {
        if (PatchProxy.proxy(new Object[]{new Integer(dotCount), new Integer(selectedPosition)}, this, changeQuickRedirect, false, 8158, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Negative counts and positions are raised to 0. A position at or beyond the new count is
        // kept and leaves no dot enabled.
        if (dotCount < 0) {
            dotCount = 0;
        }
        this.dotCount = dotCount;
        if (selectedPosition < 0) {
            selectedPosition = 0;
        }
        this.selectedPosition = selectedPosition;
        // Old dots are removed first, so addDots starts from an empty layout and each child index
        // matches its dot index.
        removeAllViews();
        addDots();
    }
}

/*
 * Draws divider lines between RecyclerView items and reserves room for them. Lines come from the
 * theme's listDivider drawable. With the four-argument constructor, a filled color paint is also
 * drawn over the same band afterwards, so the color covers the theme line. onDraw picks one of two
 * loops by orientation, and getItemOffsets adds dividerSize of space below every item.
 */
package com.garlavo.liudao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvafen.adapter.recyclerview.wrapper.WrapperAdapter;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * Item decoration that draws a line after each visible child; the constructor's orientation is the
 * line's direction (callers pass HORIZONTAL for a vertical list), not the list's scroll direction.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final int[] DIVIDER_ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Paint dividerPaint;
    private Drawable divider;
    /**
     * Line thickness in pixels, 1 unless the four-argument constructor sets it. It sizes both the
     * drawn band and the gap getItemOffsets leaves below each item.
     */
    private int dividerSize = 1;
    /**
     * Inset from both list edges, used only by the lines drawVertical draws; drawHorizontal
     * ignores it. Stays 0 until setMargin is called.
     */
    private int margin;

    private int orientation;

    public DividerDecoration(Context context, int orientation) {
        if (orientation != RecyclerView.VERTICAL && orientation != RecyclerView.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }

        this.orientation = orientation;

        final TypedArray a = context.obtainStyledAttributes(DIVIDER_ATTRS);
        // getDrawable returns null when the theme defines no listDivider; the draw loops then
        // paint only the color rectangle, and only if a paint was created.
        divider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * 自定制分割线
     *
     * @param size        分割线的尺寸
     * @param color       分割线的颜色
     */
    public DividerDecoration(Context context, int orientation, int size, int color) {
        this(context, orientation);

        dividerSize = size;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(color);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (PatchProxy.proxy(new Object[]{c, parent, state}, this, changeQuickRedirect, false, 8232,
                new Class[]{Canvas.class, RecyclerView.class, RecyclerView.State.class}, void.class).isSupported) {
            return;
        }
        super.onDraw(c, parent, state);
        // HORIZONTAL (a vertical list's separators) draws lines below each child; VERTICAL draws
        // them to the right of each child.
        if (orientation == RecyclerView.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        if (PatchProxy.proxy(new Object[]{c, parent}, this, changeQuickRedirect, false, 8233,
                new Class[]{Canvas.class, RecyclerView.class}, void.class).isSupported) {
            return;
        }
        // Draws horizontal bands spanning the list's padded width, shrunk by margin on both sides:
        // width 1080, no padding and margin 30 give x from 30 to 1050.
        final int left = parent.getPaddingLeft() + margin;
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight() - margin;
        final int childCount = parent.getChildCount();
        final RecyclerView.Adapter adapter = parent.getAdapter();
        for (int i = 0; i < childCount; i++) {
            // The last visible child is skipped only when the adapter is a WrapperAdapter; with
            // any other adapter every visible child, including the last, gets a line.
            if (i == childCount - 1 && adapter instanceof WrapperAdapter) {
                //最后一项不需要绘制
                continue;
            }
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The band starts just past the child's bottom margin and is dividerSize tall, so it
            // lands in the gap getItemOffsets reserves below the item.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        if (PatchProxy.proxy(new Object[]{c, parent}, this, changeQuickRedirect, false, 8234,
                new Class[]{Canvas.class, RecyclerView.class}, void.class).isSupported) {
            return;
        }
        // Draws vertical bands to the right of each child, spanning the list's padded height;
        // margin is not applied here.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Starts after the child's right margin: child right 300, rightMargin 8 and
            // dividerSize 2 give x from 308 to 310.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (PatchProxy.proxy(new Object[]{outRect, view, parent, state}, this, changeQuickRedirect, false, 8231,
                new Class[]{Rect.class, View.class, RecyclerView.class, RecyclerView.State.class}, void.class).isSupported) {
            return;
        }
        super.getItemOffsets(outRect, view, parent, state);
        // Replaces super's result with a bottom gap of dividerSize only, whichever orientation was
        // chosen.
        outRect.set(0, 0, 0, dividerSize);
    }

    /**
     * 设置边距
     */
    public void setMargin(int margin) {
        // No redraw is requested; the new inset shows on the next draw pass.
        this.margin = margin;
    }
}

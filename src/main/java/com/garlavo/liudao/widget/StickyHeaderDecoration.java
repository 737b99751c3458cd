/*
 * getItemOffsets reserves headerHeight above each row where startsGroup is true. onDrawOver paints
 * each group's header into that gap and then pins the top row's header over them. Group starts are
 * found by comparing getHeaderTitle at a position and at the one before, so a subclass's titles
 * must be stable across calls. currentTitle remembers the pinned title, so onCurrentHeaderChanged
 * runs only when it changes.
 */
package com.garlavo.liudao.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Group headers over a list: each row whose header title differs from the row before it starts a group
 * and gets room for a header above it; the header of the group at the top stays pinned (pushed up by the
 * next group's header). Subclasses give each position's title (null: no header).
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In pixels, as is the default text size of 30 set in the constructor.
     */
    private int headerHeight = 60;
    private int textPaddingLeft;
    private String currentTitle;

    public StickyHeaderDecoration() {
        textPaint.setTextSize(30);
    }

    /** The header title of the row at a position, or null. */
    public String getHeaderTitle(int position) {
        return null;
    }

    /** Called when the pinned header's title changes. */
    public void onCurrentHeaderChanged(String currentTitle) {
    }

    /** Forgets the pinned header, so the next draw reports it again. */
    public void reset() {
        currentTitle = null;
    }

    private boolean startsGroup(int position) {
        String title = getHeaderTitle(position);
        if (title == null) return false;
        // Equal titles on neighbouring rows form one group; a null title never starts one.
        return position == 0 || !title.equals(getHeaderTitle(position - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Rows not yet bound to an adapter position get no gap.
        outRect.top = position != RecyclerView.NO_POSITION && startsGroup(position) ? headerHeight : 0;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft(), right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
                // Drawn in the gap that getItemOffsets left above the row.
                drawHeader(c, getHeaderTitle(position), left, right, child.getTop() - headerHeight);
            }
        }
        if (parent.getChildCount() == 0) return;
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        // The pinned title is the first visible row's own title, so a row inside a group still
        // shows its group's header.
        String title = position == RecyclerView.NO_POSITION ? null : getHeaderTitle(position);
        if (title == null) return;
        int top = 0;
        if (parent.getChildCount() > 1) {
            View next = parent.getChildAt(1);
            int nextPosition = parent.getChildAdapterPosition(next);
            if (nextPosition != RecyclerView.NO_POSITION && startsGroup(nextPosition)) {
                // Pushes the pinned header up as the next header nears. Example: with headerHeight
                // 60 and the next row's top at 100, top is -20; the pinned header spans -20 to 40,
                // meeting the next header drawn from 40. From a top of 120 onward it stays at 0.
                top = Math.min(0, next.getTop() - 2 * headerHeight);
            }
        }
        drawHeader(c, title, left, right, top);
        if (!title.equals(currentTitle)) {
            currentTitle = title;
            onCurrentHeaderChanged(title);
        }
    }

    private void drawHeader(Canvas c, String title, int left, int right, int top) {
        c.drawRect(left, top, right, top + headerHeight, backgroundPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centres the text box vertically. Example: with font top -32 and bottom 8, the baseline
        // is top plus (60 - 8 + 32) / 2, which is 42.
        float baseline = top + (headerHeight - fm.bottom - fm.top) / 2f;
        c.drawText(title, left + textPaddingLeft, baseline, textPaint);
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public int getBackgroundColor() {
        return backgroundPaint.getColor();
    }

    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
    }

    public int getTextSize() {
        return (int) textPaint.getTextSize();
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public boolean getTextFakeBold() {
        return textPaint.isFakeBoldText();
    }

    public void setTextFakeBold(boolean bold) {
        textPaint.setFakeBoldText(bold);
    }

    public int getTextPaddingLeft() {
        return textPaddingLeft;
    }

    public void setTextPaddingLeft(int padding) {
        this.textPaddingLeft = padding;
    }
}

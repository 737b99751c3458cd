/*
 * onMeasure and onLayout walk the children in the same order with the same wrap rule, so the rows
 * that are laid out match the size that was measured. Children need MarginLayoutParams, and the
 * generate and check overrides ensure every added view gets them. The selected-title set outlives
 * the views: refresh, called by setAdapter and notifyDataSetChanged2, recreates every view and
 * marks it from the set. A tap changes only the view's state, not the set.
 */
package com.garlavo.liudao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lays its item views out in rows, wrapping to a new row when one is full. The views come from a
 * BaseListAdapter; each view's tag is its item's title. A tap toggles the view's selected state and
 * then tells the listener. The layout keeps a set of selected titles (addItem/addSelectedItem add,
 * removeItem removes) and marks those items selected each time it rebuilds its views (refresh).
 */
public class AutoFlowLayout<T> extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private BaseListAdapter<T> adapter;
    private OnItemClickListener listener;
    /**
     * A LinkedHashSet, so a title is held once; only refresh reads it.
     */
    private final Set<String> selectedTitles = new LinkedHashSet<>();

    public AutoFlowLayout(Context context) {
        this(context, null);
    }

    public AutoFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseListAdapter<T> getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseListAdapter<T> adapter) {
        this.adapter = adapter;
        refresh();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect at the next refresh; views already shown are not changed.
     */
    public void addSelectedItem(String title) {
        selectedTitles.add(title);
    }

    public void addItem(String title) {
        selectedTitles.add(title);
    }

    /**
     * A view already selected stays selected until the next refresh.
     */
    public void removeItem(String title) {
        selectedTitles.remove(title);
    }

    /** The item views that are selected now, in order. */
    public List<View> getCheckedViews() {
        // Reads the views' own selected state, so it reflects taps that the title set does not.
        List<View> views = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) views.add(getChildAt(i));
        }
        return views;
    }

    /** Unselects every item view. */
    public void clearCheckedViews() {
        // Both the set and the views are cleared, so a later refresh does not re-select anything.
        selectedTitles.clear();
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(false);
    }

    /** Drops the adapter and its item views. */
    public void clear() {
        // The selected titles are kept, so they apply to the next adapter's items.
        adapter = null;
        removeAllViews();
    }

    /** Rebuilds the item views from the adapter's list. */
    public void refresh() {
        removeAllViews();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied to a final local so each click lambda reports its own position.
            final int position = i;
            View view = adapter.getView(i);
            String title = adapter.getTitle(i);
            view.setTag(title);
            // An item with a null title is never shown as selected.
            view.setSelected(title != null && selectedTitles.contains(title));
            view.setOnClickListener(v -> {
                // Toggled before the listener runs, so the listener sees the new state.
                v.setSelected(!v.isSelected());
                if (listener != null) listener.onItemClick(position, v);
            });
            addView(view);
        }
    }

    public void notifyDataSetChanged2() {
        refresh();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Returning false here makes addView convert other params through generateLayoutParams(p),
        // which keeps the casts below valid.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit, every child goes on one row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int rowWidth = 0, rowHeight = 0, width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // rowWidth > 0 keeps a child wider than maxWidth on a row of its own instead of
            // leaving an empty row. Example: with maxWidth 300 and widths 120, 120, 120, the third
            // gives 360 > 300 and wraps; the rows are 240 and 120, so the width is 240 plus
            // padding.
            if (!unbounded && rowWidth > 0 && rowWidth + w > maxWidth) {
                width = Math.max(width, rowWidth);
                height += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // The last row is never closed inside the loop, so it is added here.
        width = Math.max(width, rowWidth) + getPaddingLeft() + getPaddingRight();
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed in this view's own coordinates, hence r - l rather than r.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The same rule as onMeasure: x beyond the left padding matches rowWidth > 0.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
                    y + lp.topMargin + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}

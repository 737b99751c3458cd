/*
 * Gives wrapper rows the full width in grid lists. For a GridLayoutManager, the caller's lookup
 * decides every position's span. In a staggered grid, a row being attached is set to span all
 * columns. Both methods act only when the layout manager or the row's layout params are of the
 * grid type and leave other layouts untouched.
 */
package com.renvafen.adapter.recycler.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

/**
 * Lets wrapper rows (header, footer, empty, load-more) span the whole width of grid lists.
 */
public class GridSpanHelper {
    public interface SpanSizeLookup {
        int getSpanSize(GridLayoutManager layoutManager, int position);
    }

    /** Makes a grid list ask {@code lookup} for the span of each position. */
    public static void onAttachedToRecyclerView(RecyclerView recyclerView, final SpanSizeLookup lookup) {
        // The layout manager is read once, at this call, so it must already be set; a manager set
        // later does not get the lookup.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Each call hands the lookup the grid itself, so it can return
                    // grid.getSpanCount() for a full-width row or 1 for a normal cell.
                    return lookup.getSpanSize(grid, position);
                }
            });
            grid.setSpanCount(grid.getSpanCount());
        }
    }

    /** In a staggered grid, the holder's row takes the full width. */
    public static void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }
}

/*
 * Shifts the wrapped adapter's positions by one when a header is set and adds one footer position
 * after them, so wrapped position p shows at p + headerCount(). Counts, view types, binds and the
 * wrapped adapter's ranged change notices are all translated through that offset. Header and
 * footer rows use the stored Views directly as their holders' item views. Setting or clearing
 * either one refreshes the whole list, since every later position moves.
 */
package com.renvafen.recycler;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renvafen.adapter.recycler.utils.GridSpanHelper;
import com.renvafen.ui.holder.ItemViewHolder;

/**
 * Wraps another adapter with an optional header row before its items and an optional footer row
 * after them. Subclasses fill those rows in the bind hooks.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class HeaderFooterAdapter extends RecyclerView.Adapter {
    // Both values must differ from every view type the wrapped adapter returns, since
    // onCreateViewHolder routes on them before asking the wrapped adapter.
    public static final int TYPE_HEADER = 10006;
    public static final int TYPE_FOOTER = 10007;

    protected final Context context;
    public final RecyclerView.Adapter innerAdapter;
    private View headerView;
    private View footerView;

    public HeaderFooterAdapter(Context context, RecyclerView.Adapter innerAdapter) {
        this.context = context;
        this.innerAdapter = innerAdapter;
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Example: with a header set, a change at wrapped position 2 is reported at
                // adapter position 3; without one it stays at 2.
                notifyItemRangeChanged(positionStart + headerCount(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headerCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headerCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Moves are not translated into adapter positions; the whole list is rebound
                // instead.
                notifyDataSetChanged();
            }
        });
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // The count and all wrapped positions shift by one, so the whole list is refreshed;
        // passing null removes the row.
        notifyDataSetChanged();
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headerView != null ? 1 : 0;
    }

    public boolean isHeader(int position) {
        // With no header, position 0 is a wrapped row.
        return headerView != null && position == 0;
    }

    public boolean isFooter(int position) {
        // Example: with a header, a footer and 3 wrapped items the count is 5, so 0 is the header,
        // 1 to 3 are wrapped 0 to 2, and 4 is the footer; with only a footer and no wrapped items,
        // position 0 is the footer.
        return footerView != null && position == getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        return headerCount() + innerAdapter.getItemCount() + (footerView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Header and footer are tested first so the subtraction below only ever sees wrapped rows.
        if (isHeader(position)) return TYPE_HEADER;
        if (isFooter(position)) return TYPE_FOOTER;
        return innerAdapter.getItemViewType(position - headerCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null header or footer never reaches here, because isHeader and isFooter return false
        // for it, so no row of that type is ever requested.
        if (viewType == TYPE_HEADER) return ItemViewHolder.create(context, headerView);
        if (viewType == TYPE_FOOTER) return ItemViewHolder.create(context, footerView);
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position)) {
            bindHeaderView(holder.itemView);
        } else if (isFooter(position)) {
            // Footer binding runs onBindFooter, then onBindFooterView, on the same view.
            onBindFooter(holder.itemView);
            onBindFooterView(holder.itemView);
        } else {
            // Shift back by the header so the wrapped adapter receives its own index.
            innerAdapter.onBindViewHolder(holder, position - headerCount());
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onAttachedToRecyclerView(recyclerView);
        GridSpanHelper.onAttachedToRecyclerView(recyclerView, new GridSpanHelper.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager layoutManager, int position) {
                // Header and footer take the whole grid row; wrapped rows get span 1.
                return isHeader(position) || isFooter(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        int type = holder.getItemViewType();
        // Header and footer holders go to GridSpanHelper; only wrapped holders are forwarded.
        if (type == TYPE_HEADER || type == TYPE_FOOTER) GridSpanHelper.onViewAttachedToWindow(holder);
        else innerAdapter.onViewAttachedToWindow(holder);
    }

    public void bindHeaderView(View headerView) {
    }

    public void onBindFooter(View footerView) {
    }

    public void onBindFooterView(View footerView) {
    }
}

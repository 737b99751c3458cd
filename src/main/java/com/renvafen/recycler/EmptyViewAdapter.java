/*
 * Stands between a RecyclerView and the wrapped adapter. While the wrapped adapter has items,
 * every count, type, id, holder and bind call passes through unchanged. While it has none and an
 * empty layout or view is set, all of them are replaced by one full-width empty row. isEmpty
 * decides this afresh from the wrapped count on every call, so any change the wrapped adapter
 * reports is answered with a full refresh. The empty row's holder wraps either the given View or a
 * layout inflated into the parent, and binding it runs every hook in a fixed order.
 */
package com.renvafen.recycler;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvafen.adapter.recycler.utils.GridSpanHelper;
import com.renvafen.ui.holder.ItemViewHolder;

/**
 * Wraps another adapter and, while that one has no items, shows a single empty view instead
 * (once an empty layout or view is set). Subclasses fill the empty view in one of the bind hooks.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class EmptyViewAdapter extends RecyclerView.Adapter {
    // View type of the empty row; onCreateViewHolder and onViewAttachedToWindow route on it, so
    // the wrapped adapter must not use this value for its own rows.
    public static final int TYPE_EMPTY = 10001;

    protected final Context context;
    public final RecyclerView.Adapter innerAdapter;
    private int emptyLayoutId;
    // When set, this wins over emptyLayoutId in onCreateViewHolder, and this same instance becomes
    // the row's view rather than a fresh inflation.
    private View emptyView;

    public EmptyViewAdapter(Context context, RecyclerView.Adapter innerAdapter) {
        this.context = context;
        this.innerAdapter = innerAdapter;
        // Every kind of change becomes a full refresh, because crossing zero items swaps the whole
        // list for the empty row or back; e.g. inserting 2 rows into an empty wrapped adapter
        // turns a count of 1 (the empty row) into 2, which a ranged insert of 2 at position 0
        // would misreport.
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    // Stores the id only, with no refresh; isEmpty treats 0 as no layout.
    public void setEmptyLayout(@LayoutRes int layoutId) {
        this.emptyLayoutId = layoutId;
    }

    public void setEmptyView(@LayoutRes int layoutId) {
        setEmptyLayout(layoutId);
    }

    public void setEmptyView(View view) {
        this.emptyView = view;
    }

    /** True while the wrapped adapter has no items and there is an empty view to show. */
    public boolean isEmpty() {
        return innerAdapter.getItemCount() == 0 && (emptyView != null || emptyLayoutId != 0);
    }

    @Override
    public int getItemCount() {
        // Example: wrapped count 0 with a layout set gives 1; wrapped count 0 with neither a
        // layout nor a view gives 0; wrapped count 5 gives 5.
        return isEmpty() ? 1 : innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Position is ignored in the empty case because the only row is position 0.
        return isEmpty() ? TYPE_EMPTY : innerAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // The empty row has no stable id of its own, so it reports RecyclerView.NO_ID.
        return isEmpty() ? RecyclerView.NO_ID : innerAdapter.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_EMPTY) return innerAdapter.onCreateViewHolder(parent, viewType);
        // Inflated with attachToRoot false so the parent's layout params apply while RecyclerView
        // adds the view itself.
        View view = emptyView != null ? emptyView : LayoutInflater.from(context).inflate(emptyLayoutId, parent, false);
        return ItemViewHolder.create(context, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions go to the wrapped adapter unshifted, since outside the empty state the rows
        // are exactly its rows.
        if (getItemViewType(position) != TYPE_EMPTY) {
            innerAdapter.onBindViewHolder(holder, position);
            return;
        }
        View view = holder.itemView;
        // All ten hooks run in this order on the same view; a subclass overrides whichever it
        // uses, and overriding several binds the view several times.
        onBindEmptyView(view);
        bindEmptyView(view);
        onEmptyViewCreated(view);
        initEmptyView(view);
        convertEmptyView(view);
        onInflateEmpty(view);
        onBind(view);
        onEmptyView(view);
        onBindEmptyHolder(view);
        onEmptyViewBind(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onAttachedToRecyclerView(recyclerView);
        // The empty row fills the whole grid row; every other position gets span 1 from this
        // lookup.
        GridSpanHelper.onAttachedToRecyclerView(recyclerView, new GridSpanHelper.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager layoutManager, int position) {
                return isEmpty() ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Only the empty row goes to GridSpanHelper; the wrapped adapter sees only its own
        // holders.
        if (holder.getItemViewType() == TYPE_EMPTY) GridSpanHelper.onViewAttachedToWindow(holder);
        else innerAdapter.onViewAttachedToWindow(holder);
    }

    // the empty view's bind hooks, one per spelling that subclasses use

    public void onBindEmptyView(View emptyView) {
    }

    public void bindEmptyView(View emptyView) {
    }

    public void onEmptyViewCreated(View emptyView) {
    }

    public void initEmptyView(View emptyView) {
    }

    public void convertEmptyView(View emptyView) {
    }

    public void onInflateEmpty(View emptyView) {
    }

    public void onBind(View emptyView) {
    }

    public void onEmptyView(View emptyView) {
    }

    public void onBindEmptyHolder(View emptyView) {
    }

    public void onEmptyViewBind(View emptyView) {
    }
}

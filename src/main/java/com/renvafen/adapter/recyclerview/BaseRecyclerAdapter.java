/*
 * Turns each data item into a view type by asking the delegates, from the last added backwards,
 * which one claims it. The view type is that delegate's index, so onCreateViewHolder inflates and
 * onBindViewHolder binds through the same delegate. Rows are built by createViewHolder, which
 * subclasses override to change the holder class. Each new row gets a click listener that reports
 * its current position, and then three empty hooks run. Adding a delegate appends it, so view
 * types already handed out keep their index.
 */
package com.renvafen.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvafen.adapter.recyclerview.base.ItemViewDelegate;
import com.renvafen.adapter.recyclerview.base.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a data list whose item types are {@link ItemViewDelegate}s: the first
 * delegate (the one added last first) that takes an item lays it out and binds it. A click on a row goes to the item click
 * listener with the row's position.
 */
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {
    /**
     * mContext and context are the same object, and so are dataList and mData. Inflation reads
     * mContext, while counting and binding read dataList, so a subclass that reassigns only
     * context or mData is not seen by them.
     */
    protected Context mContext;
    protected Context context;
    protected List<T> dataList;
    protected List<T> mData;
    private final List<ItemViewDelegate<T>> delegates = new ArrayList<>();
    private com.renvafen.adapter.recyclerview.listener.OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context, List<T> data) {
        this.mContext = this.context = context;
        // A null list becomes a new empty ArrayList; otherwise the caller's own list is kept, so
        // the caller's edits to it show after a notify call.
        this.dataList = this.mData = data != null ? data : new ArrayList<T>();
    }

    public BaseRecyclerAdapter addItemViewDelegate(ItemViewDelegate<T> delegate) {
        delegates.add(delegate);
        return this;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public T getItem(int position) {
        return dataList.get(position);
    }

    public void removeItem(int position) {
        dataList.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one shift up by one and are rebound to get their new positions.
        // Removing position 2 from 5 items leaves 4 and rebinds positions 2 and 3, a count of 4 -
        // 2.
        notifyItemRangeChanged(position, dataList.size() - position);
    }

    public void clearItems() {
        dataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        T item = dataList.get(position);
        // the delegate added last is asked first, so added types win over a default one
        for (int i = delegates.size() - 1; i >= 0; i--) {
            // CommonRecyclerAdapter's claim-all delegate is index 0. Add one that claims headers
            // and it becomes index 1, so headers get type 1 and every other item gets type 0.
            if (delegates.get(i).isForViewType(item, position)) return i;
        }
        throw new IllegalArgumentException("no ItemViewDelegate takes the item at position " + position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewDelegate<T> delegate = delegates.get(viewType);
        int layoutId = delegate.getItemViewLayoutId();
        if (layoutId == 0) layoutId = delegate.getLayoutId();
        // The three layout hooks are tried in order and the first nonzero id wins; a delegate
        // implementing none leaves 0, and inflating id 0 throws.
        if (layoutId == 0) layoutId = delegate.getItemLayoutId();
        final ItemViewHolder holder = createViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so inserts
                // and removals since binding are counted; NO_POSITION during a removal drops the
                // click.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        // These run once per new holder, after the row listener is set, in this order.
        onViewHolderCreated(holder);
        setClickListeners(holder);
        bindClickListeners(holder);
        return holder;
    }

    protected ItemViewHolder createViewHolder(View itemView) {
        return new ItemViewHolder(mContext, itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The holder's view type is the delegate index from getItemViewType, so the delegate that
        // laid the row out also binds it.
        delegates.get(holder.getItemViewType()).convert(holder, dataList.get(position), position);
    }

    /** Runs once for each new holder, to set up listeners that read the position on click. */
    public void onViewHolderCreated(ItemViewHolder holder) {
    }

    public void setClickListeners(ItemViewHolder holder) {
    }

    public void bindClickListeners(ItemViewHolder holder) {
    }

    public void setOnItemClickListener(com.renvafen.adapter.recyclerview.listener.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public com.renvafen.adapter.recyclerview.listener.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setItemClickListener(com.renvafen.adapter.recyclerview.listener.OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    public com.renvafen.adapter.recyclerview.listener.OnItemClickListener getItemClickListener() {
        return onItemClickListener;
    }

    public interface OnItemClickListener extends com.renvafen.adapter.recyclerview.listener.OnItemClickListener {
    }

    /** A click on a view inside a row, reported with the row's current position. */
    public abstract static class HolderClickListener implements View.OnClickListener {
        private final RecyclerView.ViewHolder holder;

        public HolderClickListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The row listener's rule applies: the position is read on each click and the click is
            // dropped at NO_POSITION.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) onItemClick(v, position);
        }

        public abstract void onItemClick(View view, int position);
    }

    public abstract static class ViewHolderClickListener extends HolderClickListener {
        public ViewHolderClickListener(RecyclerView.ViewHolder holder) {
            super(holder);
        }
    }

    public abstract static class ViewClickListener extends HolderClickListener {
        public ViewClickListener(RecyclerView.ViewHolder holder) {
            super(holder);
        }
    }

    public abstract static class OnViewClickListener extends HolderClickListener {
        public OnViewClickListener(RecyclerView.ViewHolder holder) {
            super(holder);
        }

        /**
         * final, so subclasses implement only onViewClick.
         */
        @Override
        public final void onItemClick(View view, int position) {
            onViewClick(view, position);
        }

        public abstract void onViewClick(View view, int position);
    }
}

/*
 * Bridges the base adapter's convert to a typed overload: the final override casts the holder to
 * this package's ItemViewHolder and calls the abstract convert that subclasses implement.
 */
package com.renvafen.ui.holder;

import android.content.Context;

import java.util.List;

/**
 * The one-layout list adapter for rows bound through this package's {@link ItemViewHolder}.
 */
public abstract class CommonRecyclerAdapter<T> extends com.renvafen.adapter.recyclerview.CommonRecyclerAdapter<T> {
    public CommonRecyclerAdapter(Context context, List<T> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public final void convert(com.renvafen.adapter.recyclerview.base.ItemViewHolder holder, T item, int position) {
        convert((ItemViewHolder) holder, item, position);
    }

    public abstract void convert(ItemViewHolder holder, T item, int position);
}

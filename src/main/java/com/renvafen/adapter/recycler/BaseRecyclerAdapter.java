/*
 * Re-exports the recyclerview package's multi-type adapter and its listener types under this
 * package; each constructor only passes its arguments on.
 */
package com.renvafen.adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * The multi-type list adapter under this package's name, with its listener types.
 */
public class BaseRecyclerAdapter<T> extends com.renvafen.adapter.recyclerview.BaseRecyclerAdapter<T> {
    public BaseRecyclerAdapter(Context context, List<T> data) {
        super(context, data);
    }

    /**
     * Because it extends the base interface, a listener of this type can be given to the base
     * setOnItemClickListener.
     */
    public interface OnItemClickListener extends com.renvafen.adapter.recyclerview.listener.OnItemClickListener {
    }

    public abstract static class HolderClickListener extends com.renvafen.adapter.recyclerview.BaseRecyclerAdapter.HolderClickListener {
        public HolderClickListener(RecyclerView.ViewHolder holder) {
            super(holder);
        }
    }
}

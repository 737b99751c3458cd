/*
 * Re-exports the multi-type adapter under a shorter name; the constructor passes context and data
 * through, and a null list still becomes empty.
 */
package com.renvafen.adapter.recyclerview;

import android.content.Context;

import java.util.List;

/**
 * The multi-type list adapter under its short name, with its click listener type.
 */
public class RecyclerAdapter<T> extends BaseRecyclerAdapter<T> {
    public RecyclerAdapter(Context context, List<T> data) {
        super(context, data);
    }

    public interface OnItemClickListener extends com.renvafen.adapter.recyclerview.listener.OnItemClickListener {
    }
}

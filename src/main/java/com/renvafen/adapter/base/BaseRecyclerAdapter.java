/*
 * A holder that cannot be instantiated; its empty sub-interface lets listeners of this type pass
 * wherever the recyclerview listener type is expected.
 */
package com.renvafen.adapter.base;

/**
 * The click listener type of the recycler adapters, under this package's name.
 */
public final class BaseRecyclerAdapter {
    private BaseRecyclerAdapter() {
    }

    public interface OnItemClickListener extends com.renvafen.adapter.recyclerview.listener.OnItemClickListener {
    }
}

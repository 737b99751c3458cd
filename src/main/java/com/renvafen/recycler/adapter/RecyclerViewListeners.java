/*
 * A holder for one nested type: the private constructor prevents instances, and
 * OnItemClickListener adds nothing to its parent.
 */
package com.renvafen.recycler.adapter;

/**
 * Listener types of the recycler adapters, under this package's name.
 */
public final class RecyclerViewListeners {
    private RecyclerViewListeners() {
    }

    public interface OnItemClickListener extends com.renvafen.adapter.recyclerview.listener.OnItemClickListener {
    }
}

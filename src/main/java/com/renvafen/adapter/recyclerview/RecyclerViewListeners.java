/*
 * Groups the item click listener type; the private constructor prevents instances.
 */
package com.renvafen.adapter.recyclerview;

/**
 * Listener types of the recycler adapters.
 */
public final class RecyclerViewListeners {
    private RecyclerViewListeners() {
    }

    public interface OnItemClickListener extends com.renvafen.adapter.recyclerview.listener.OnItemClickListener {
    }
}

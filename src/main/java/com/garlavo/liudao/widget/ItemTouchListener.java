package com.garlavo.liudao.widget;

import android.support.v7.widget.RecyclerView;

/**
 * Receives drag and swipe events from {@link ReorderTouchCallback}.
 */
public interface ItemTouchListener {
    /**
     * Called when an item has been dismissed by a swipe.
     * @param position The position of the item dismissed.
     */

    void onItemDismiss(int position);

    /**
     * Called when an item has been dragged over another item of the same view type.
     *
     * @param fromPosition The start position of the moved item.
     * @param toPosition   The target position of the moved item.
     * @see RecyclerView.ViewHolder#getAdapterPosition()
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * Called when the user interaction with the item is over.
     *
     * @param mHolder The {@link RecyclerView.ViewHolder} that was interacted with.
     */
    void onItemClear(RecyclerView.ViewHolder mHolder);

    /**
     * Called when a drag starts on an item. The callback only calls this for non-idle action
     * states, so the holder is never the null passed on idle.
     */
    void onItemSelect(RecyclerView.ViewHolder mHolder);

}

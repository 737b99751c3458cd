/*
 * Turns RecyclerView drag gestures from ItemTouchHelper into calls on an ItemTouchListener. A long
 * press starts a drag unless that has been turned off. Swiping is disabled, and the allowed drag
 * directions depend on whether the layout manager is a grid. A move is reported only between items
 * of the same view type, a selection is reported while a gesture is active, and clearView reports
 * when the interaction ends. Every overridden method except the two flag getters first calls
 * PatchProxy.proxy, and when that result is supported its value is used instead of the body.
 */
package com.garlavo.liudao.widget;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class ReorderTouchCallback extends ItemTouchHelper.Callback {
    /**
     * Static, so it is shared by all instances and passed to each PatchProxy.proxy call below.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private ItemTouchListener listener;
    /**
     * Defaults to true, so a long press starts a drag until setLongPressDragEnabled(false) is
     * called.
     */
    private boolean longPressDragEnabled = true;

    public ReorderTouchCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swipe stays off here and swipeFlags is 0 in getMovementFlags, so onSwiped is reached
        // only if one of these changes.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        PatchProxyResult result = PatchProxy.proxy(new Object[]{recyclerView, viewHolder}, this, changeQuickRedirect, false, 8171, new Class[]{RecyclerView.class, RecyclerView.ViewHolder.class}, Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result);
        } else {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            final int dragFlags;

            // Grid layouts allow drags in all four directions, so an item can move into the cell
            // to its left or right. A plain list allows only up and down.
            if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                        ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }

            final int swipeFlags = 0;

            // Packs the drag flags with zero swipe flags, so no swipe direction is enabled.
            return makeMovementFlags(dragFlags, swipeFlags);

        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {

        PatchProxyResult result = PatchProxy.proxy(new Object[]{recyclerView, source, target}, this, changeQuickRedirect, false, 8172, new Class[]{RecyclerView.class, RecyclerView.ViewHolder.class, RecyclerView.ViewHolder.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result);
        } else if (source.getItemViewType() == target.getItemViewType()) {
            // Passes the adapter positions as they are at this moment. For example, dragging the
            // item at 2 over the one at 3 reports (2, 3).
            listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (!PatchProxy.proxy(new Object[]{viewHolder, new Integer(direction)}, this, changeQuickRedirect, false, 8173, new Class[]{RecyclerView.ViewHolder.class, Integer.TYPE}, Void.TYPE).isSupported) {
            listener.onItemDismiss(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (!PatchProxy.proxy(new Object[]{viewHolder, new Integer(actionState)}, this, changeQuickRedirect, false, 8174, new Class[]{RecyclerView.ViewHolder.class, Integer.TYPE}, Void.TYPE).isSupported) {
            // Calls super before notifying, so ItemTouchHelper's default selection handling runs
            // before the listener.
            super.onSelectedChanged(viewHolder, actionState);

            // Only notify while an item is being dragged or swiped
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                // Skipping IDLE also keeps the listener from receiving the null holder that
                // ItemTouchHelper passes when a gesture ends.
                listener.onItemSelect(viewHolder);
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        if (!PatchProxy.proxy(new Object[]{recyclerView, viewHolder}, this, changeQuickRedirect, false, 8175, new Class[]{RecyclerView.class, RecyclerView.ViewHolder.class}, Void.TYPE).isSupported) {
            super.clearView(recyclerView, viewHolder);
            // Notifies the listener only after super has reset the item view, so the listener sees
            // the holder in its cleared state.
            listener.onItemClear(viewHolder);
        }
    }

}

/*
 * Registers in the constructor a delegate that claims every item, inflates layoutId and binds
 * through convert, which calls bindItem. That delegate is index 0, and the last added delegate is
 * asked first. So delegates added later take the items they claim, and the rest fall to the common
 * layout.
 */
package com.renvafen.adapter.recyclerview;

import android.content.Context;
import android.support.annotation.LayoutRes;

import com.renvafen.adapter.recyclerview.base.ItemViewDelegate;
import com.renvafen.adapter.recyclerview.base.ItemViewHolder;

import java.util.List;

/**
 * A list adapter whose rows all use one layout and are bound in {@link #convert}; item types
 * added with addItemViewDelegate take the items they claim.
 */
public class CommonRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {
    @LayoutRes
    protected int layoutId;

    public CommonRecyclerAdapter(Context context, List<T> data, @LayoutRes final int layoutId) {
        super(context, data);
        this.layoutId = layoutId;
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                // Returns the constructor argument captured in the closure, so assigning the
                // layoutId field afterwards does not change which layout is inflated.
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ItemViewHolder holder, T item, int position) {
                CommonRecyclerAdapter.this.convert(holder, item, position);
            }
        });
    }

    /** Binds one row of the common layout. */
    public void convert(ItemViewHolder holder, T item, int position) {
        bindItem(holder, item, position);
    }

    public void bindItem(ItemViewHolder holder, T item, int position) {
    }
}

/*
 * Hands each row to bindThumbnail as a ViewHolder. Every holder of this adapter is made by the
 * createViewHolder override below, which is what lets convert cast the holder without a check.
 * Rows of delegates added later come from the same factory.
 */
package com.renvafen.adapter.recyclerview;

import android.content.Context;
import android.view.View;

import com.renvafen.adapter.recyclerview.base.ItemViewHolder;
import com.renvafen.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * A one-layout list adapter whose rows are bound in {@link #bindThumbnail}.
 */
public abstract class CommonAdapter<T> extends CommonRecyclerAdapter<T> {
    public CommonAdapter(Context context, List<T> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    protected ItemViewHolder createViewHolder(View itemView) {
        return new ViewHolder(mContext, itemView);
    }

    @Override
    public void convert(ItemViewHolder holder, T item, int position) {
        bindThumbnail((ViewHolder) holder, item, position);
    }

    public abstract void bindThumbnail(ViewHolder holder, T item, int position);
}

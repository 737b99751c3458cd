/*
 * Lets a delegate give its layout through any one of three default methods. Each returns 0 unless
 * overridden, and the adapter tries them in order and takes the first nonzero id.
 */
package com.renvafen.adapter.recyclerview.base;

/**
 * One item type of a multi-type adapter: its layout, which items it shows and how it binds them.
 * The layout comes from whichever of the layout hooks the delegate implements.
 */
public interface ItemViewDelegate<T> {
    default int getItemViewLayoutId() {
        return 0;
    }

    default int getLayoutId() {
        return 0;
    }

    default int getItemLayoutId() {
        return 0;
    }

    boolean isForViewType(T item, int position);

    void convert(ItemViewHolder holder, T item, int position);
}

/*
 * WheelView asks for the count and, for each drawn row, one item.
 */
package com.renvafen.pickerview.adapter;

/**
 * Items of a {@link com.renvafen.pickerview.lib.WheelView}.
 */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T item);
}

/*
 * Serves a list to WheelView, which asks for the count and one item per drawn row.
 */
package com.renvafen.pickerview.adapter;

import java.util.List;

/**
 * Items from a list; a {@link com.renvafen.pickerview.model.IPickerViewData} item shows its
 * getPickerViewText(), any other item its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {
    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        // Out-of-range indexes give null, which WheelView draws as empty text.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public int indexOf(T item) {
        // List.indexOf gives -1 when the item is absent and the first match when it is repeated.
        return items.indexOf(item);
    }
}

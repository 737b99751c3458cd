package com.renvafen.adapter.recyclerview.base;

/**
 * An item type of a multi-type adapter, under its shorter name.
 */
public interface ItemDelegate<T> extends ItemViewDelegate<T> {
}

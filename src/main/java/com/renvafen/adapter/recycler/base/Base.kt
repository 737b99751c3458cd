/*
 * Names the recyclerview package's row holder and item type here; both are aliases, not new types.
 */
package com.renvafen.adapter.recycler.base

/** The recycler row holder and item type under this package's names. */
typealias ItemViewHolder = com.renvafen.adapter.recyclerview.base.ItemViewHolder
typealias ItemViewDelegate<T> = com.renvafen.adapter.recyclerview.base.ItemViewDelegate<T>

/*
 * Gives the row holder two names here; both alias ItemViewHolder, not its ViewHolder subclass.
 */
package com.renvafen.adapter.recyclerview.holder

/** The recycler row holder under the names this package gives it. */
typealias ItemViewHolder = com.renvafen.adapter.recyclerview.base.ItemViewHolder
typealias ViewHolder = com.renvafen.adapter.recyclerview.base.ItemViewHolder

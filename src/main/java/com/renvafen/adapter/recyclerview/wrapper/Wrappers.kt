/*
 * Extra names for the two recycler wrapper classes in com.renvafen.recycler. Each alias is the
 * same type as its target, so code using any of these names builds against, and passes instances
 * of, just those two classes.
 */
package com.renvafen.adapter.recyclerview.wrapper

/** The empty-view wrapper (shows a view while the wrapped adapter has no items). */
typealias EmptyViewAdapter = com.renvafen.recycler.EmptyViewAdapter
typealias EmptyStateAdapter = com.renvafen.recycler.EmptyViewAdapter
typealias EmptyWrapper = com.renvafen.recycler.EmptyViewAdapter

/** The header and footer wrapper. */
typealias HeaderFooterAdapter = com.renvafen.recycler.HeaderFooterAdapter
typealias HeaderAdapter = com.renvafen.recycler.HeaderFooterAdapter
typealias FooterAdapter = com.renvafen.recycler.HeaderFooterAdapter
typealias FooterViewAdapter = com.renvafen.recycler.HeaderFooterAdapter
typealias FooterWrapper = com.renvafen.recycler.HeaderFooterAdapter
typealias AdapterWrapper = com.renvafen.recycler.HeaderFooterAdapter

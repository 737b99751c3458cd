/*
 * Names the empty-view adapter twice and the header-footer adapter once; each alias is the same
 * class as its target.
 */
package com.renvafen.adapter.recycler.wrapper

/** The empty-view and footer wrappers under this package's names. */
typealias EmptyViewAdapter = com.renvafen.recycler.EmptyViewAdapter
typealias EmptyStateAdapter = com.renvafen.recycler.EmptyViewAdapter
typealias FooterWrapper = com.renvafen.recycler.HeaderFooterAdapter

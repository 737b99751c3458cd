package com.renvafen.recycler.adapter.wrapper

/** The empty-view wrapper under this package's name. */
typealias EmptyStateAdapter = com.renvafen.recycler.EmptyViewAdapter

package com.renvafen.adapter.base.wrapper

/** The empty-view wrapper under this package's name. */
typealias EmptyViewAdapter = com.renvafen.recycler.EmptyViewAdapter

package com.renvafen.adapter.base

/** The page-caching pager adapter under this package's name. */
typealias BreakPagerAdapter = com.renvafen.adapter.pager.BreakPagerAdapter

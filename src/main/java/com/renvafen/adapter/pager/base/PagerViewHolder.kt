package com.renvafen.adapter.pager.base

/** The pager page holder under this package's name. */
typealias PagerViewHolder = com.renvafen.adapter.pager.holder.PagerViewHolder

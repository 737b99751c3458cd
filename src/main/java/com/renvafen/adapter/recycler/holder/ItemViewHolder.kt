package com.renvafen.adapter.recycler.holder

/** The recycler row holder under this package's name. */
typealias ItemViewHolder = com.renvafen.adapter.recyclerview.base.ItemViewHolder

/*
 * Feeds AutoFlowLayout: refresh reads count, then getView and getTitle for each position. count
 * and getItem read the list directly, so a position outside 0 until count throws.
 */
package com.garlavo.liudao.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View

/**
 * Adapter of an AutoFlowLayout: one view per item of the list it was given (the same list instance,
 * so callers refill it and refresh the layout), and a title per item by which the layout keeps the
 * selected items.
 */
abstract class BaseListAdapter<T>(val context: Context, val data: List<T>, val layoutId: Int) {
    val mContext: Context get() = context
    val mLayoutId: Int get() = layoutId
    val inflater: LayoutInflater = LayoutInflater.from(context)

    val count: Int get() = data.size

    fun getItem(position: Int): T = data[position]

    abstract fun getView(position: Int): View

    abstract fun getTitle(position: Int): String?
}

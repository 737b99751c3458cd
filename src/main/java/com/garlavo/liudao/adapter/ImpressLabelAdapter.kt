/*
 * Supplies string labels to the flow layout, one inflated tv_impression_name view per entry.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.widget.BaseListAdapter

class ImpressLabelAdapter(context: Context, data: ArrayList<String>, layoutId: Int) :
        BaseListAdapter<String>(context, data, layoutId) {

    override fun getTitle(position: Int): String {
        // A null entry gives an empty title.
        return getItem(position) ?: ""
    }

    override fun getView(position: Int): View {
        // Inflates a fresh view with no parent on every call, so no view is reused.
        val view = inflater.inflate(layoutId, null)
        val tvImpressionName = view.findViewById<TextView>(R.id.tv_impression_name)
        tvImpressionName.text = getItem(position)
        return view
    }
}

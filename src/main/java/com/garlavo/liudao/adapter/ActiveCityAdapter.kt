/*
 * Shows each active city by inflating the row layout and filling in its city name; the title for a
 * position is the city's id as text, not its name.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.ActiveCityEntity
import com.garlavo.liudao.widget.BaseListAdapter

class ActiveCityAdapter(context: Context, data: ArrayList<ActiveCityEntity>, layoutId: Int) :
    BaseListAdapter<ActiveCityEntity>(context, data, layoutId) {

    override fun getView(position: Int): View {
        // A new view is inflated with no parent on every call, so nothing is reused between
        // positions.
        val view = inflater.inflate(layoutId, null)
        val tvCityName = view.findViewById<TextView>(R.id.tv_city_name)
        tvCityName.text = getItem(position).city_name
        return view
    }

    override fun getTitle(position: Int): String {
        return getItem(position).city_id.toString()
    }
}

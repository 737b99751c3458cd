/*
 * Binds ActiveCityEntity rows into an adapter typed as Any: each row shows the city name, and a
 * tap on its delete icon passes that entity to the setAction callback.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.ActiveCityEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.holder.ItemViewHolder
import java.util.ArrayList

/**
 * @description 活跃城市适配器
 */
class ActiveCityAdapter2(context: Context, data: ArrayList<ActiveCityEntity>, itemResId: Int)
    : CommonRecyclerAdapter<Any>(context, data as List<Any>, itemResId) {
    /**
     * Null until setAction is called; taps before then are ignored through the safe call.
     */
    private var action: ((ActiveCityEntity) -> Unit)? = null

    fun bindCity(viewHolder: ItemViewHolder, item: ActiveCityEntity, position: Int) {
        viewHolder.setText(R.id.tv_city_name, item.city_name)
        viewHolder.setOnClickListener(R.id.iv_check_delete, View.OnClickListener {
            action?.invoke(item)
        })
    }

    override fun convert(viewHolder: ItemViewHolder?, item: Any?, position: Int) {
        // A null holder, or an item that isn't an ActiveCityEntity, throws here.
        bindCity(viewHolder!!, item as ActiveCityEntity, position)
    }

    fun setAction(action: ((ActiveCityEntity) -> Unit)) {
        this.action = action
    }
}

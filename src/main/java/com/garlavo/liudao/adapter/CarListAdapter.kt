/*
 * Binds each car entry by writing its car name into the model text view; the layout and the rest
 * of the list handling come from CommonRecyclerAdapter.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.CarListEntity
import com.renvafen.ui.holder.CommonRecyclerAdapter
import com.renvafen.ui.holder.ItemViewHolder

class CarListAdapter(context: Context, data: List<CarListEntity>, layoutId: Int) :
        CommonRecyclerAdapter<CarListEntity>(context, data, layoutId) {

    override fun convert(viewHolder: ItemViewHolder, item: CarListEntity, position: Int) {
        viewHolder.setText2(R.id.tv_car_model, item.car_name)
    }
}

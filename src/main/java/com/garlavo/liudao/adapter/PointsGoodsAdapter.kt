/*
 * Renders points-store goods as rows with image, title, description, a points price with a smaller
 * unit suffix and an exchange count. Taps on each row's exchange button go to the one callback
 * registered through setOnItemClick, and the button is enabled only when available is 1.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.PointsGoodsEntity
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.holder.ItemViewHolder

class PointsGoodsAdapter(context: Context, list: ArrayList<PointsGoodsEntity>?, layoutId: Int) :
        CommonRecyclerAdapter<PointsGoodsEntity>(context, list, layoutId) {

    /**
     * Null until setOnItemClick runs, so taps before then do nothing.
     */
    private var onItemClick: ((PointsGoodsEntity) -> Unit)? = null

    override fun convert(viewHolder: ItemViewHolder, t: PointsGoodsEntity, position: Int) {
        // The image is rounded with a radius argument of 16, and the placeholder shows while it
        // loads.
        viewHolder.loadImage(R.id.iv_goods_avatar, t.image, R.drawable.list_item_place_photo, 16)
        viewHolder.setText(R.id.tv_goods_name, t.title)
        viewHolder.setText(R.id.tv_goods_spec, t.desc)
        val string = SpannableString("${t.integral}积分")
        // The span covers the last two characters, the unit suffix, scaling them to 80%, so in
        // "120积分" the number stays full size.
        string.setSpan(RelativeSizeSpan(0.8f), string.length - 2, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        viewHolder.setText(R.id.tv_goods_price, string)
        viewHolder.setText(R.id.tv_exchange_amount, "${t.exchange_num}人兑换")
        viewHolder.setEnabled(R.id.btn_points_exchange, t.available == 1)
        // The listener captures this row's item, and each rebind installs a new one, so a recycled
        // holder reports the item it currently shows.
        viewHolder.setOnClickListener(R.id.btn_points_exchange, View.OnClickListener {
            onItemClick?.invoke(t)
        })
    }

    fun setOnItemClick(action: (PointsGoodsEntity) -> Unit) {
        onItemClick = action
    }

}

/*
 * Shows the city tree and marks a city with an unlock icon when the user has a switch-city
 * privilege for it that has not expired. The privileges are read once, at construction, into a map
 * keyed by city id. Each bind then looks up the item's id and checks the expiry.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.CityListEntity
import com.garlavo.liudao.model.entity.PrivilegeUseEntity
import com.garlavo.liudao.widget.CenteredImageSpan
import com.renvafen.ui.holder.CommonRecyclerAdapter
import com.renvafen.ui.holder.ItemViewHolder

class CityTreeAdapter(context: Context, data: ArrayList<CityListEntity>, layoutId: Int) :
        CommonRecyclerAdapter<CityListEntity>(context, data, layoutId) {

    private val validCities = mutableMapOf<String, PrivilegeUseEntity.Amount.City>()
    /**
     * This is fixed when the adapter is created, so expiry is checked against creation time, not
     * bind time.
     */
    private val nowSeconds = System.currentTimeMillis() / 1000

    init {
        LiuDaoApplication.instance.privilegeInfo?.privileges?.switch_city?.valid_switch_city?.forEach { city ->
            validCities[city.city_id ?: ""] = city
        }
    }

    override fun convert(viewHolder: ItemViewHolder, item: CityListEntity, position: Int) {
        viewHolder.setEnabled2(R.id.tv_tree_name, item.isSelected)
        val validCity = validCities[item.id.toString()]
        val cityName = item.name ?: ""
        var spannableName: CharSequence = cityName
        // 城市ID一致 && 有效期>当前时间
        if (validCity != null && validCity.expire_time > nowSeconds) {
            // The two placeholder characters after the two spaces are covered by the icon span.
            // For "上海" (length 2), the text is "上海  标签" and the span covers 4 to 6.
            spannableName = SpannableStringBuilder("$cityName  标签").apply {
                setSpan(
                        CenteredImageSpan(context, R.drawable.ic_city_unlock_dark), cityName.length + 2, cityName.length + 4,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
        }
        viewHolder.setText2(R.id.tv_tree_name, spannableName)
    }
}

/*
 * Lists cities by name and appends an unlock icon to each city that still holds an unexpired
 * switch-city privilege. The privileges are read once from the application's privilege info when
 * the adapter is built and indexed by city id, so each bind needs only a map lookup.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.text.SpannableStringBuilder
import android.text.Spanned
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.CityListEntity
import com.garlavo.liudao.model.entity.PrivilegeInfoEntity
import com.garlavo.liudao.model.entity.PrivilegeUseEntity
import com.garlavo.liudao.widget.CenteredImageSpan
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder
import java.util.ArrayList

class CityListAdapter(context: Context, data: ArrayList<CityListEntity>, @LayoutRes layoutId: Int)
    : CommonRecyclerAdapter<CityListEntity>(context, data, layoutId) {

    /**
     * Keyed by city_id as a string so it can be matched against item.id.toString().
     */
    private val validCities = mutableMapOf<String, PrivilegeUseEntity.Amount.City>()

    /**
     * Fixed at construction, so a privilege that expires while the list is open keeps its icon
     * until a new adapter is made.
     */
    private val nowSeconds = System.currentTimeMillis() / 1000

    init {
        val privilegeInfo: PrivilegeInfoEntity? = LiuDaoApplication.instance.privilegeInfo
        val amountCityList = privilegeInfo?.privileges?.switch_city?.valid_switch_city
        amountCityList?.forEach {
            // A null city_id is stored under the empty key, and a later entry with the same id
            // replaces an earlier one.
            validCities[it.city_id ?: ""] = it
        }
    }

    override fun bindItem(viewHolder: ItemViewHolder, item: CityListEntity, position: Int) {
        val city = validCities[item.id.toString()]
        val name = item.name.orEmpty()
        // expire_time is compared in seconds, matching nowSeconds.
        val desc = if (city != null && city.expire_time > nowSeconds) {
            // The span covers the two characters after the two spaces: for a name of length 2 the
            // text has length 6 and the icon replaces indices 4 to 6.
            val sb = SpannableStringBuilder("$name  标签")
            // the text after the two spaces is drawn as the unlock icon
            sb.setSpan(CenteredImageSpan(context, R.drawable.ic_city_unlock_dark), name.length + 2, name.length + 4,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            sb
        } else {
            name
        }
        viewHolder.setText(R.id.tv_city_name, desc)
    }
}

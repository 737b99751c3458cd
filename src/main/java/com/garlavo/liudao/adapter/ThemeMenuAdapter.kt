/*
 * Binds each theme menu item's icon, with a placeholder drawable, and its name into one grid cell.
 * ThemeAdapter creates one of these adapters for each theme row's nested grid.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.TeamThemeEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder

class ThemeMenuAdapter(context: Context, data: ArrayList<TeamThemeEntity.Menu>, layoutId: Int) : CommonRecyclerAdapter<TeamThemeEntity.Menu>(context, data, layoutId) {
    override fun convert(holder: ItemViewHolder, menu: TeamThemeEntity.Menu, position: Int) {
        holder.setImage(R.id.iv_menu_image, menu.icon, R.drawable.list_item_place_photo)
        holder.setText(R.id.tv_menu_title, menu.name)
    }
}

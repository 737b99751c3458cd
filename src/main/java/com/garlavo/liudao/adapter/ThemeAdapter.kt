/*
 * Renders a list of themes, where each row holds the theme name and a nested four-column grid of
 * its menu items. Clicks in any nested grid go to the one listener stored by
 * setOnThemeMenuClickListener. The click lambda reads that field at click time, so the listener
 * may be set after rows are bound.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.TeamThemeEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder

class ThemeAdapter(context: Context, data: ArrayList<TeamThemeEntity>, layoutId: Int) : CommonRecyclerAdapter<TeamThemeEntity>(context, data, layoutId) {
    private var listener: ThemeClickListener? = null

    fun setOnThemeMenuClickListener(listener: ThemeClickListener) {
        this.listener = listener
    }

    override fun convert(holder: ItemViewHolder, entity: TeamThemeEntity, position: Int) {
        // 最后一项铺满剩余高度
        holder.convertView.layoutParams.height = if (position == mData.size - 1) LinearLayout.LayoutParams.MATCH_PARENT else LinearLayout.LayoutParams.WRAP_CONTENT
        holder.setText(R.id.tv_theme_name, entity.name)
        val list = entity.list
        val themeMenuList = holder.getView<RecyclerView>(R.id.rv_theme_menu)
        // A null or empty menu list hides the grid entirely.
        if (list != null && list.size > 0) {
            themeMenuList.visibility = View.VISIBLE
            themeMenuList.isNestedScrollingEnabled = false
            // A new inner adapter and layout manager are built on every bind, so a recycled row
            // never keeps the menus of the previous theme.
            val menuAdapter = ThemeMenuAdapter(context, list, R.layout.recycler_item_team_theme_menu)
            themeMenuList.layoutManager = GridLayoutManager(context, 4)
            themeMenuList.adapter = menuAdapter
            // Here, position is the index within the inner grid and shadows the outer row
            // position.
            menuAdapter.setOnItemClickListener { itemView, position ->
                val menu = menuAdapter.getItem(position)
                listener?.onThemeMenuClick(menu)
            }
        } else themeMenuList.visibility = View.GONE
    }

    interface ThemeClickListener {
        fun onThemeMenuClick(menu: TeamThemeEntity.Menu)
    }
}

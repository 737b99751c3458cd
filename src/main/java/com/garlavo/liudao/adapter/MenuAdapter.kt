/*
 * Binds each action sheet menu item into a list row by showing its image resource and its title.
 * The row layout passed to the constructor must contain iv_menu_image and tv_menu_title.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.widget.ActionSheetDialog
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.base.ItemViewHolder
import java.util.ArrayList

class MenuAdapter: CommonRecyclerAdapter<ActionSheetDialog.MenuItem> {

    constructor(context: Context, data: ArrayList<ActionSheetDialog.MenuItem>, layoutResId: Int) : super(context, data, layoutResId)

    override fun convert(viewHolder: ItemViewHolder, item: ActionSheetDialog.MenuItem, position: Int) {
        viewHolder.setImageResource(R.id.iv_menu_image, item.image)
        viewHolder.setText(R.id.tv_menu_title, item.title)
    }
}

/*
 * Shows one privilege per row as a drawable resource taken from the entity's image field, with its
 * title text.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.AuthPrivilegeEntity
import com.renvafen.adapter.recyclerview.base.ItemViewHolder
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter

class AuthPrivilegeAdapter(context: Context, data: List<AuthPrivilegeEntity>, layoutId: Int)
    : CommonRecyclerAdapter<AuthPrivilegeEntity>(context, data, layoutId) {

    override fun convert(holder: ItemViewHolder, entity: AuthPrivilegeEntity, position: Int) {

        // The image field is used as a drawable resource id, not a URL.
        holder.setImageResource(R.id.iv_privilege_image, entity.image)
        holder.setText(R.id.tv_privilege_title, entity.title)

    }

}

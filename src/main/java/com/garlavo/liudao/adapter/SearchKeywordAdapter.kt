/*
 * Extends the user list rows by recolouring the first occurrence of the current search keyword
 * inside each nickname, after the parent has bound the rest of the row.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.UserListEntity
import com.renvafen.adapter.recyclerview.base.ItemViewHolder

class SearchKeywordAdapter(context: Context, data: ArrayList<UserListEntity>?, layoutRes: Int)
    : UserListAdapter(context, data, layoutRes) {

    /**
     * Read at bind time, so a change affects only rows bound afterwards.
     */
    var keyword: String = ""
        @JvmName("assignKeyword") set

    override fun convert(holder: ItemViewHolder, item: UserListEntity, position: Int) {
        super.convert(holder, item, position)
        val nameTextView = holder.getView(R.id.tv_user_name) as TextView
        val nickname = item.nickname ?: ""
        // A null nickname is treated as empty. An empty keyword matches every name and gives a
        // zero-length span at 0, so nothing is recoloured. Only the first match gets the colour.
        if (nickname.contains(keyword)) {
            val spb = SpannableStringBuilder(nickname)
            spb.setSpan(
                ForegroundColorSpan(mContext.resources.getColor(R.color.colorPrimary)),
                nickname.indexOf(keyword),
                nickname.indexOf(keyword) + keyword.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            nameTextView.text = spb
        } else nameTextView.text = nickname
    }

    fun setKeyword(keyword: String) {
        this.keyword = keyword
    }
}

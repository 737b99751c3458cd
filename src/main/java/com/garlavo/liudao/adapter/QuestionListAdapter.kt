/*
 * Binds each question list entry into a list row by setting its question text on tv_question_name.
 * The row layout given to the constructor must contain that view.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.QuestionListEntity
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.base.ItemViewHolder
import java.util.ArrayList

class QuestionListAdapter: CommonRecyclerAdapter<QuestionListEntity> {

    constructor(context: Context, data: ArrayList<QuestionListEntity>, layoutResId: Int) : super(context, data, layoutResId)

    override fun convert(viewHolder: ItemViewHolder, item: QuestionListEntity, position: Int) {
        viewHolder.setText(R.id.tv_question_name, item.question)
    }

}

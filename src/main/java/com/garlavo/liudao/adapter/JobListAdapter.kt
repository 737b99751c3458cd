/*
 * Binds job entries to list rows, putting job_name into one text view whose selected state mirrors
 * the entity's isSelected flag.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.JobListEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder

class JobListAdapter(context: Context, data: ArrayList<JobListEntity>, layoutId: Int) : CommonRecyclerAdapter<JobListEntity>(context, data, layoutId) {

    override fun convert(viewHolder: ItemViewHolder, entity: JobListEntity, position: Int) {
        // Applied on every bind, so a recycled row never keeps another job's highlight.
        viewHolder.setSelected(R.id.tv_job_name, entity.isSelected)
        viewHolder.setText(R.id.tv_job_name, entity.job_name)
    }
}

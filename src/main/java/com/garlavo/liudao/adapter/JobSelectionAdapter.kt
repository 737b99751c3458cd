/*
 * Fills a job selection list: each row's single text view gets the entity's job_name and a
 * selected state taken from isSelected.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.JobListEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder

class JobSelectionAdapter(context: Context, data: ArrayList<JobListEntity>, layoutId: Int) : CommonRecyclerAdapter<JobListEntity>(context, data, layoutId) {

    override fun convert(viewHolder: ItemViewHolder, entity: JobListEntity, position: Int) {
        // The flag is read only here, so toggling isSelected shows once this row is bound again.
        viewHolder.setSelected(R.id.tv_job_name, entity.isSelected)
        viewHolder.setText(R.id.tv_job_name, entity.job_name)
    }
}

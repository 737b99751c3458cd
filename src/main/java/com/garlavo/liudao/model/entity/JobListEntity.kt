/*
 * Holds a job entry with an optional list of nested child entries, and copies it into an Android
 * Parcel and back. writeToParcel and Creator.createFromParcel must use the same sequence: a 0/1
 * presence flag before each nullable int and before the child list, then the name string, then the
 * selection flag. Children are written and read one after another through the same code.
 */
package com.garlavo.liudao.model.entity

import android.os.Parcel
import android.os.Parcelable
import com.meituan.robust.ChangeQuickRedirect

data class JobListEntity(
        val job_id : Int?,
        val job_name : String? ,
        val pid : Int? ,
        val children : ArrayList<JobListEntity>?,
        var isSelected:Boolean
//job_id	数据id
//job_name	行业名称
//pid	父级数据id
//children	二级行业
) : Parcelable {

    /**
     * The order must match createFromParcel field by field; job_id=5 writes 1 then 5, while a null
     * job_id writes only 0, so the reader knows whether a second int follows.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (job_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(job_id)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(job_name)
        if (pid != null) {
            parcel.writeInt(1)
            parcel.writeInt(pid)
        } else {
            parcel.writeInt(0)
        }
        if (children != null) {
            parcel.writeInt(1)
            // The size goes first so the reader knows how many nested entries follow; each child
            // then writes its own children in place, depth first.
            parcel.writeInt(children.size)
            children.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // The boolean is stored as 1 or 0 and read back as any non-zero value.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<JobListEntity> {
        override fun createFromParcel(parcel: Parcel): JobListEntity {
            // each nullable value is preceded by a presence flag
            val jobId = if (parcel.readInt() != 0) parcel.readInt() else null
            val jobName = parcel.readString()
            val parentId = if (parcel.readInt() != 0) parcel.readInt() else null
            val list: ArrayList<JobListEntity>?
            if (parcel.readInt() != 0) {
                // Counting down from the written size means a size of 0 gives an empty, non-null
                // list, unlike the null case.
                var count = parcel.readInt()
                list = ArrayList(count)
                while (count != 0) {
                    list.add(JobListEntity.CREATOR.createFromParcel(parcel))
                    count--
                }
            } else {
                list = null
            }
            val selected = parcel.readInt() != 0
            return JobListEntity(jobId, jobName, parentId, list, selected)
        }

        override fun newArray(size: Int): Array<JobListEntity?> {
            return arrayOfNulls(size)
        }

        companion object {
            @JvmField
            var changeQuickRedirect:ChangeQuickRedirect? = null
        }
    }

    companion object {

        @JvmField
        var changeQuickRedirect:ChangeQuickRedirect? = null

        @JvmField
        val CREATOR: Parcelable.Creator<JobListEntity> = Creator()
    }


}

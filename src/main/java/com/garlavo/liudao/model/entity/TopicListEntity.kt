/*
 * Describes a topic whose identity is its topic_id, and lets it travel through an Android Parcel.
 * equals and hashCode both look only at topic_id, so sets and maps treat topics with equal ids as
 * one even when name, pic or the counts differ. writeToParcel and Creator.createFromParcel share a
 * fixed field order in which each nullable Int is preceded by a presence flag. Each method defers
 * to PatchProxy.accessDispatch when changeQuickRedirect is set and PatchProxy.isSupport accepts
 * the call.
 */
package com.garlavo.liudao.model.entity

import android.os.Parcel
import android.os.Parcelable
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

data class TopicListEntity(val topic_id: String?, val name: String?, val bubble_num: Int?, val pic: String?, val type: Int?) : Parcelable {
    companion object {
        // Hot-patch hook filled in by Robust at runtime
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        @JvmField
        val CREATOR: Parcelable.Creator<TopicListEntity> = TopicListEntity.Creator()
    }

    class Creator : Parcelable.Creator<TopicListEntity> {
        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        override fun createFromParcel(parcel: Parcel): TopicListEntity {
            if (changeQuickRedirect != null && PatchProxy.isSupport(arrayOf<Any>(parcel), this, changeQuickRedirect, false, 2218, arrayOf<Class<*>>(Parcel::class.java), Any::class.java)) {
                return PatchProxy.accessDispatch(arrayOf<Any>(parcel), this, changeQuickRedirect, false, 2218, arrayOf<Class<*>>(Parcel::class.java), Any::class.java) as TopicListEntity
            } else {
                // Arguments are evaluated left to right, so the flag for bubble_num is read before
                // its value; for example a stored 1, 5 gives bubble_num 5, while a stored 0 gives
                // null and no value is read.
                return TopicListEntity(parcel.readString(), parcel.readString(), if (parcel.readInt() != 0) parcel.readInt() else null, parcel.readString(), if (parcel.readInt() != 0) parcel.readInt() else null)
            }
        }

        override fun newArray(size: Int): Array<TopicListEntity?> {
            return arrayOfNulls(size)
        }
    }


    override fun equals(other: Any?): Boolean {
        if (changeQuickRedirect != null && PatchProxy.isSupport(arrayOf<Any?>(other), this, changeQuickRedirect, false, 2212, arrayOf<Class<*>>(Any::class.java), Boolean::class.java)) {
            return PatchProxy.accessDispatch(arrayOf<Any?>(other), this, changeQuickRedirect, false, 2212, arrayOf<Class<*>>(Any::class.java), Boolean::class.java) as Boolean
        } else if (other is TopicListEntity) {
            return topic_id == other.topic_id
        }
        return super.equals(other)
    }


    override fun hashCode(): Int {
        if (changeQuickRedirect != null && PatchProxy.isSupport(arrayOf<Any>(), this, changeQuickRedirect, false, 2213, arrayOf<Class<*>>(), Int::class.java)) {
            return PatchProxy.accessDispatch(arrayOf<Any>(), this, changeQuickRedirect, false, 2213, arrayOf<Class<*>>(), Int::class.java) as Int
        }
        // Must agree with equals, which compares topic_id only
        return topic_id?.hashCode() ?: 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(arrayOf<Any>(parcel, flag), this, changeQuickRedirect, false, 2217, arrayOf<Class<*>>(Parcel::class.java, Int::class.java), Void.TYPE)) {
            PatchProxy.accessDispatch(arrayOf<Any>(parcel, flag), this, changeQuickRedirect, false, 2217, arrayOf<Class<*>>(Parcel::class.java, Int::class.java), Void.TYPE)
            return
        }
        parcel.writeString(topic_id)
        parcel.writeString(name)
        // Writes a presence flag of 1 before the value, or a lone 0 for null, matching the reads
        // in createFromParcel.
        if (bubble_num != null) {
            parcel.writeInt(1)
            parcel.writeInt(bubble_num)
        } else {
            parcel.writeInt(0)
        }
        // pic sits between the two flagged Ints, so its position must stay in step with the read
        // order.
        parcel.writeString(pic)
        if (type != null) {
            parcel.writeInt(1)
            parcel.writeInt(type)
        } else {
            parcel.writeInt(0)
        }
    }
}

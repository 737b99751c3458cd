/*
 * Carries a label id and text with optional num and percent, and turns them into an Android Parcel
 * and back through Creator.
 */
package com.garlavo.liudao.model.entity

import android.os.Parcel
import android.os.Parcelable

data class UserLabelEntity(val label_id: Int, val label: String?, val num: Int = 0, val percent: String? = null) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(label_id)
        parcel.writeString(label)
        parcel.writeInt(num)
        parcel.writeString(percent)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserLabelEntity> = Creator()
    }

    class Creator : Parcelable.Creator<UserLabelEntity> {
        override fun createFromParcel(parcel: Parcel): UserLabelEntity {
            // Reads values in the exact order writeToParcel writes them (Int, String, Int,
            // String); changing either side alone shifts every later value.
            return UserLabelEntity(parcel.readInt(), parcel.readString(), parcel.readInt(), parcel.readString())
        }

        override fun newArray(size: Int): Array<UserLabelEntity?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Carries a label id and optional label text as a Parcelable; writeToParcel writes the int and
 * then the string, and CREATOR reads them back in that same order.
 */
package com.garlavo.liudao.model

import android.os.Parcel
import android.os.Parcelable

data class UserLabelEntity(
    val label_id: Int,
    val label: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(label_id)
        parcel.writeString(label)
    }

    companion object CREATOR : Parcelable.Creator<UserLabelEntity> {
        override fun createFromParcel(parcel: Parcel): UserLabelEntity {
            // A null label round-trips as null.
            return UserLabelEntity(parcel.readInt(), parcel.readString())
        }

        override fun newArray(size: Int): Array<UserLabelEntity?> {
            return arrayOfNulls(size)
        }
    }
}

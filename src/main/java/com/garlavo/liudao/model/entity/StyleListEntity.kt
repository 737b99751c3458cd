/*
 * Holds one style option (numeric id, name and a mutable selection flag) and implements Parcelable
 * so it can be passed between Android components.
 */
package com.garlavo.liudao.model.entity

import android.os.Parcel
import android.os.Parcelable

data class StyleListEntity(
    val style_id: Int,
    val name: String?,
    var isSelected: Boolean) : Parcelable {

    /**
     * Written as int, string, int, and createFromParcel reads them in the same order, so the two
     * must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(style_id)
        parcel.writeString(name)
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents() = 0
    companion object CREATOR : Parcelable.Creator<StyleListEntity> {
        override fun createFromParcel(parcel: Parcel) = StyleListEntity(
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt() != 0)

        override fun newArray(size: Int): Array<StyleListEntity?> = arrayOfNulls(size)
    }
}

/*
 * Parcelable holder for a post's text content and its list of album entries. The list is written
 * as a presence flag, then a count, then each entry through AlbumAddEntity's own writeToParcel.
 * The content string comes after the list. The Parcel constructor reads the same layout in the
 * same order.
 */
package com.garlavo.liudao.model

import android.os.Parcel
import android.os.Parcelable
import com.garlavo.liudao.model.entity.AlbumAddEntity

data class DynamicPublishData(
        val sourceList: ArrayList<AlbumAddEntity>?,
        val content: String?
) : Parcelable {
    /**
     * Example: a list of two entries reads as flag 1, size 2, then two entries, then the content;
     * a null list leaves only flag 0 before the content.
     */
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) {
                // entries are written back to back without a per-entry flag
                val size = parcel.readInt()
                val list = ArrayList<AlbumAddEntity>(size)
                repeat(size) {
                    list.add(AlbumAddEntity.CREATOR.createFromParcel(parcel))
                }
                list
            } else null,
            parcel.readString())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        sourceList.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                for (entity in it) {
                    // Each entry is written with flags 0, whatever flags were passed in.
                    entity.writeToParcel(parcel, 0)
                }
            } else {
                parcel.writeInt(0)
            }
        }
        parcel.writeString(content)
    }

    companion object CREATOR : Parcelable.Creator<DynamicPublishData> {
        override fun createFromParcel(parcel: Parcel): DynamicPublishData {
            return DynamicPublishData(parcel)
        }

        override fun newArray(size: Int): Array<DynamicPublishData?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Describes one album item (source type, paths, URLs, cover data, size and show type) and moves it
 * through an Android Parcel. writeToParcel and the Creator must list all eleven fields in the same
 * order and with the same types, because a Parcel carries no field names.
 */
package com.garlavo.liudao.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * show_type is the only mutable field, and it defaults to 1 where the other Ints default to 0;
 * writeToParcel records whatever value it holds at that moment.
 */
data class AlbumAddEntity(
        val source_type: Int = 0,
        val source_path: String? = null,
        val source_url: String? = null,
        val source_url2: String? = null,
        val cover_path: String? = null,
        val cover: String? = null,
        val cover_url: String? = null,
        val origin_head: String? = null,
        val width: Int = 0,
        val height: Int = 0,
        var show_type: Int = 1
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlbumAddEntity> = Creator()
    }

    class Creator : Parcelable.Creator<AlbumAddEntity> {
        /**
         * Each nullable string is read back with readString, so a null that was written comes back
         * as null, and the read order must match writeToParcel exactly.
         */
        override fun createFromParcel(source: Parcel): AlbumAddEntity = AlbumAddEntity(
                source.readInt(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt(),
                source.readInt(),
                source.readInt()
        )

        override fun newArray(size: Int): Array<out AlbumAddEntity?> {
            return arrayOfNulls(size)
        }
    }


    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.source_type)
        dest.writeString(this.source_path)
        dest.writeString(this.source_url)
        dest.writeString(this.source_url2)
        dest.writeString(this.cover_path)
        dest.writeString(this.cover)
        dest.writeString(this.cover_url)
        dest.writeString(this.origin_head)
        dest.writeInt(this.width)
        dest.writeInt(this.height)
        dest.writeInt(this.show_type)
    }
}

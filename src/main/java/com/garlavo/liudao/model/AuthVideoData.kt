/*
 * Video record that can be passed between Android components as a Parcelable. Each nullable Int is
 * written as a presence flag (1 or 0), followed by the value only when present. The Parcel
 * constructor reads the fields back in the same order, so the write and read sequences must stay
 * aligned field by field.
 */
package com.garlavo.liudao.model

import android.os.Parcel
import android.os.Parcelable

data class AuthVideoData(
        val url: String?,
        val cover: String?,
        val `public`: Int?,
        var status: Int?,
        val watermark: Int?
) : Parcelable {

    /**
     * Arguments are evaluated left to right, so each flag is read just before its value; a zero
     * flag yields null and consumes no value.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(cover)
        if (`public` != null) {
            parcel.writeInt(1)
            parcel.writeInt(`public`)
        } else {
            parcel.writeInt(0)
        }
        if (status != null) {
            parcel.writeInt(1)
            // The !! is needed because status is a var, so the null check does not smart-cast it.
            parcel.writeInt(status!!)
        } else {
            parcel.writeInt(0)
        }
        if (watermark != null) {
            parcel.writeInt(1)
            parcel.writeInt(watermark)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<AuthVideoData> {
        override fun createFromParcel(parcel: Parcel): AuthVideoData {
            return AuthVideoData(parcel)
        }

        override fun newArray(size: Int): Array<AuthVideoData?> {
            return arrayOfNulls(size)
        }
    }
}

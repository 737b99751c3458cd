/*
 * A city id and name that can be passed through a Parcel.
 */
package com.garlavo.liudao.model

import android.os.Parcel
import android.os.Parcelable

data class ActiveCityEntity(
    val city_id: Int?,
    val city_name: String?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes a flag before the nullable id: null becomes 0 alone, and 5 becomes 1 then 5.
        if (city_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(city_id)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(city_name)
    }

    class Creator : Parcelable.Creator<ActiveCityEntity> {
        override fun createFromParcel(source: Parcel): ActiveCityEntity {
            // Reads in the same order as writeToParcel.
            return ActiveCityEntity(if (source.readInt() != 0) source.readInt() else null, source.readString())
        }

        override fun newArray(size: Int): Array<ActiveCityEntity?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        /**
         * Parcelable needs CREATOR as a static field.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ActiveCityEntity> = Creator()
    }
}

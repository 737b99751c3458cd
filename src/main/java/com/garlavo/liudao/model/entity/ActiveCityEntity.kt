/*
 * Holds a city's id and name and passes them through an Android Parcel. writeToParcel puts a
 * presence flag before the nullable id and then writes the name, and the Creator reads them back
 * in that same order.
 */
package com.garlavo.liudao.model.entity

import android.os.Parcel
import android.os.Parcelable

data class ActiveCityEntity(
        val city_id: Int?,
        val city_name: String?
): Parcelable {
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcelable lookup
         * expects to find it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ActiveCityEntity> = Creator()
    }

    class Creator : Parcelable.Creator<ActiveCityEntity> {
        // A leading flag tells whether city_id was written
        override fun createFromParcel(source: Parcel): ActiveCityEntity = ActiveCityEntity(
                if (source.readInt() != 0) Integer.valueOf(source.readInt()) else null,
                source.readString()
        )

        override fun newArray(size: Int): Array<out ActiveCityEntity?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val city_id = this.city_id
        if (city_id != null) {
            dest.writeInt(1)
            dest.writeInt(city_id)
        } else {
            // Only the zero flag is written here, with no id int after it, so the reader goes
            // straight on to the name.
            dest.writeInt(0)
        }
        dest.writeString(this.city_name)
    }
}

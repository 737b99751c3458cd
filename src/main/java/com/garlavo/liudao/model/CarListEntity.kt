/*
 * Carries a car id and an optional name across Android Parcel boundaries. writeToParcel and the
 * nested Creator must read and write the fields in the same order.
 */
package com.garlavo.liudao.model

import android.os.Parcel
import android.os.Parcelable

data class CarListEntity(val car_id: Int, val car_name: String?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(car_id)
        parcel.writeString(car_name)
    }

    class Creator : Parcelable.Creator<CarListEntity> {
        override fun createFromParcel(source: Parcel): CarListEntity {
            // Reads the int and then the string, matching writeToParcel, so that each value lands
            // in the right field.
            return CarListEntity(source.readInt(), source.readString())

        }

        override fun newArray(size: Int): Array<CarListEntity?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CarListEntity> = Creator()
    }
}

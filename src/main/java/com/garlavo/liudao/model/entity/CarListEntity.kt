/*
 * Carries a car id and nullable name across Android components by flattening them into a Parcel.
 * CREATOR rebuilds instances through the private Parcel constructor.
 */
package com.garlavo.liudao.model.entity

import android.os.Parcel
import android.os.Parcelable

data class CarListEntity(val car_id: Int, val car_name: String?) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CarListEntity> = object : Parcelable.Creator<CarListEntity> {
            override fun createFromParcel(parcel: Parcel) =
                    CarListEntity(parcel)
            override fun newArray(size: Int) =
                    arrayOfNulls<CarListEntity?>(size)
        }
    }

    /**
     * Reads the int, then the string, matching the order writeToParcel writes them; reordering
     * either side corrupts the fields.
     */
    private constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString())

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(car_id)
        writeString(car_name)
    }
}

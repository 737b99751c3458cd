/*
 * Holds one place search result (city id and name, place name, detail text, latitude, longitude
 * and a mutable selection flag) and implements Parcelable so Android can pass it between
 * components.
 */
package com.garlavo.liudao.model.entity

import android.os.Parcel
import android.os.Parcelable

data class SearchPoiEntity(
    val cityId: String?,
    val cityName: String?,
    val name: String?,
    val detail: String?,
    val latitude: Double,
    val longitude: Double,
    var isSelected: Boolean) : Parcelable {

    /**
     * Values are written in constructor order, and createFromParcel reads them back in that same
     * order because Parcel reads are positional; reordering either side corrupts every later
     * field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cityId)
        parcel.writeString(cityName)
        parcel.writeString(name)
        parcel.writeString(detail)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        // Stored as an int: 1 for true, 0 for false. On reading, any nonzero value becomes true.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents() = 0
    companion object CREATOR : Parcelable.Creator<SearchPoiEntity> {
        override fun createFromParcel(parcel: Parcel) = SearchPoiEntity(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<SearchPoiEntity?> = arrayOfNulls(size)
    }
}

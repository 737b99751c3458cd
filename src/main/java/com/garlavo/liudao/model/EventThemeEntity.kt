/*
 * Models a named group of theme menu entries; each entry holds an id, icon and name and can travel
 * between Android components through a Parcel, though the group itself cannot.
 */
package com.garlavo.liudao.model

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

data class EventThemeEntity(val name: String?, val list: ArrayList<ThemeMenu>?){
    data class ThemeMenu(val id: Int,
                         val icon: String?,
                         val name: String?) : Parcelable{
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(icon)
            parcel.writeString(name)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ThemeMenu> = object :
                Parcelable.Creator<ThemeMenu> {
                override fun createFromParcel(source: Parcel): ThemeMenu {
                    // Reads id, icon, then name, matching the write order in writeToParcel;
                    // reordering either side swaps the values.
                    return ThemeMenu(source.readInt(),source.readString(),source.readString())
                }

                override fun newArray(size: Int): Array<ThemeMenu?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

}

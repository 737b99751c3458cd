/*
 * Holds a theme name with an optional list of Menu entries, of which only Menu can be written to
 * and read back from an Android Parcel. Menu.writeToParcel writes id, icon and name in that order,
 * and Menu.Creator rebuilds a Menu by reading them back in the same order. Each parcel method
 * first checks its own class's changeQuickRedirect; when it is set and PatchProxy.isSupport
 * agrees, the result comes from PatchProxy.accessDispatch and the local body is skipped.
 */
package com.garlavo.liudao.model.entity

import android.os.Parcel
import android.os.Parcelable
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

data class TeamThemeEntity(val name: String?, val list: ArrayList<Menu>?) {

    companion object {
        // Hot-patch hook filled in by Robust at runtime
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    data class Menu(val id: Int, val icon: String?, val name: String?) : Parcelable {
        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null

            @JvmField
            val CREATOR: Parcelable.Creator<Menu> = Menu.Creator()
        }

        class Creator : Parcelable.Creator<Menu> {
            companion object {
                @JvmField
                var changeQuickRedirect: ChangeQuickRedirect? = null
            }

            /**
             * Inside Creator, changeQuickRedirect means Creator's own companion field, which is
             * separate from the one on Menu.
             */
            override fun createFromParcel(parcel: Parcel): Menu {
                if (changeQuickRedirect != null && PatchProxy.isSupport(arrayOf<Any>(parcel), this, changeQuickRedirect, false, 2211, arrayOf<Class<*>>(Parcel::class.java), Any::class.java)) {
                    return PatchProxy.accessDispatch(arrayOf<Any>(parcel), this, changeQuickRedirect, false, 2211, arrayOf<Class<*>>(Parcel::class.java), Any::class.java) as Menu
                } else {
                    // Reads must mirror writeToParcel: one int, then icon, then name; swapping the
                    // two string reads would put the icon value into name.
                    return Menu(parcel.readInt(), parcel.readString(), parcel.readString())
                }
            }

            override fun newArray(size: Int): Array<Menu?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (changeQuickRedirect != null && PatchProxy.isSupport(arrayOf<Any>(parcel, flags), this, changeQuickRedirect, false, 2210, arrayOf<Class<*>>(Parcel::class.java, Int::class.java), Void.TYPE)) {
                PatchProxy.accessDispatch(arrayOf<Any>(parcel, flags), this, changeQuickRedirect, false, 2210, arrayOf<Class<*>>(Parcel::class.java, Int::class.java), Void.TYPE)
                return
            }
            parcel.writeInt(id)
            parcel.writeString(icon)
            parcel.writeString(name)
        }
    }
}

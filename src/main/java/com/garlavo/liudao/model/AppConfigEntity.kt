/*
 * Models a configuration value made of a nullable city_hash string and an optional nested Display
 * of seven ints, and makes both types Parcelable. Most overridden methods first ask Robust's
 * PatchProxy whether a loaded patch replaces them. When the result is supported, they return the
 * patch's result; otherwise they run the regular data-class logic. Reading must mirror writing:
 * writeToParcel emits the string, then a 0/1 presence flag, then Display's seven ints, and the
 * Creator classes consume them in exactly that sequence. Each of the four classes keeps its own
 * changeQuickRedirect in a companion object.
 */
package com.garlavo.liudao.model

import android.os.Parcel
import android.os.Parcelable
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

data class AppConfigEntity(
        val city_hash: String?,
        val display: Display?
) : Parcelable {
    /**
     * Zero means the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun hashCode(): Int {
        // The empty argument and type arrays match this no-argument method, and Integer.TYPE gives
        // the proxy the expected return type.
        val proxyResult: PatchProxyResult = PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                changeQuickRedirect,
                false, 1258,
                arrayOfNulls<Class<*>>(0),
                Integer.TYPE
        )
        return if (proxyResult.isSupported) proxyResult.result as Int else {
            // Null parts count as 0, so a config with both fields null hashes to 0, and city_hash
            // null with a display hashing to 5 gives 31*0+5 = 5.
            var result = city_hash?.hashCode() ?: 0
            result = 31 * result + (display?.hashCode() ?: 0)
            result
        }
    }

    override fun equals(other: Any?): Boolean {
        val proxyResult: PatchProxyResult = PatchProxy.proxy(
                arrayOf(other),
                this,
                changeQuickRedirect,
                false, 1259,
                arrayOf(Object::class.java),
                java.lang.Boolean.TYPE
        )
        return if (proxyResult.isSupported) proxyResult.result as Boolean else {
            if (this === other) true
            else {
                if (other !is AppConfigEntity) false
                else {
                    // Display is compared through its own equals, so two configs match only when
                    // the city_hash strings and all seven Display ints are equal; two nulls count
                    // as equal.
                    city_hash == other.city_hash && display == other.display
                }
            }
        }
    }


    override fun toString(): String {
        val proxyResult: PatchProxyResult = PatchProxy.proxy(
                arrayOfNulls<Any>(0),
                this,
                changeQuickRedirect,
                false, 1257,
                arrayOfNulls<Class<*>>(0),
                String::class.java
        )
        return if (proxyResult.isSupported) proxyResult.result as String else {
            "AppConfigEntity(city_hash=$city_hash, display=$display)"
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The default layout below is written only when the patch did not take over.
        if (!PatchProxy.proxy(
                        arrayOf(parcel, flags),
                        this,
                        changeQuickRedirect,
                        false, 1260,
                        arrayOf(Parcel::class.java, Integer.TYPE),
                        Void.TYPE
                ).isSupported
        ) {
            parcel.writeString(city_hash)
            // let returns Unit after writing, and Unit is non-null, so the elvis branch writes 0
            // only when display itself is null; the flag tells createFromParcel whether Display
            // ints follow.
            display?.let {
                parcel.writeInt(1)
                it.writeToParcel(parcel, 0)
            } ?: parcel.writeInt(0)
        }
    }

    /**
     * Holds seven plain int fields; unlike the outer class, its hashCode and equals run without a
     * PatchProxy check, while toString, writeToParcel and its Creator still consult one.
     */
    data class Display(
            val distance: Int,
            val newer: Int,
            val active: Int,
            val ice: Int,
            val team: Int,
            val teamp2p: Int,
            val reply: Int
    ) : Parcelable {
        override fun hashCode(): Int {
            // Int arithmetic wraps on overflow; for example distance=1 with the other six at 0
            // gives 31^6 = 887503681, while reply=1 with the rest at 0 gives 1.
            var result = distance
            result = 31 * result + newer
            result = 31 * result + active
            result = 31 * result + ice
            result = 31 * result + team
            result = 31 * result + teamp2p
            result = 31 * result + reply
            return result
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (!PatchProxy.proxy(
                            arrayOf(parcel, flags),
                            this,
                            changeQuickRedirect,
                            false, 1265,
                            arrayOf(Parcel::class.java, Integer.TYPE),
                            Void.TYPE
                    ).isSupported
            ) {
                // This write order is the read order in Display.Creator.createFromParcel, so
                // changing one without the other shifts every field.
                parcel.writeInt(distance)
                parcel.writeInt(newer)
                parcel.writeInt(active)
                parcel.writeInt(ice)
                parcel.writeInt(team)
                parcel.writeInt(teamp2p)
                parcel.writeInt(reply)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun toString(): String {
            val proxyResult: PatchProxyResult = PatchProxy.proxy(
                    arrayOfNulls<Any>(0),
                    this,
                    changeQuickRedirect,
                    false, 1264,
                    arrayOfNulls<Class<*>>(0),
                    String::class.java
            )
            return if (proxyResult.isSupported) proxyResult.result as String else {
                "Display(distance=$distance, newer=$newer, active=$active, ice=$ice, team=$team, teamp2p=$teamp2p, reply=$reply)"
            }
        }

        override fun equals(other: Any?): Boolean {
            return if (this === other) true
            else {
                if (other !is Display) false
                else {
                    distance == other.distance &&
                            newer == other.newer &&
                            active == other.active &&
                            ice == other.ice &&
                            team == other.team &&
                            teamp2p == other.teamp2p &&
                            reply == other.reply
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Display> = Creator()

            // Assigned by the Robust runtime when a hot patch is loaded.
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        /**
         * Inside this class the name changeQuickRedirect resolves to Creator's own companion field
         * rather than Display's, so the two are patched independently.
         */
        class Creator : Parcelable.Creator<Display> {
            override fun createFromParcel(parcel: Parcel): Display {
                val proxyResult: PatchProxyResult = PatchProxy.proxy(
                        arrayOf(parcel),
                        this,
                        changeQuickRedirect,
                        false, 1266,
                        arrayOf(Parcel::class.java),
                        Object::class.java
                )
                return if (proxyResult.isSupported) proxyResult.result as Display else {
                    // Kotlin evaluates arguments left to right, so the seven readInt calls fill
                    // distance through reply in the order writeToParcel wrote them.
                    Display(
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt()
                    )
                }
            }

            /**
             * Returns an array of nulls for the Parcelable framework to fill; a negative size
             * throws.
             */
            override fun newArray(size: Int): Array<Display?> {
                return arrayOfNulls(size)
            }

            companion object {
                @JvmField
                var changeQuickRedirect: ChangeQuickRedirect? = null
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppConfigEntity> = Creator()

        // Assigned by the Robust runtime when a hot patch is loaded.
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Uses its own companion changeQuickRedirect, separate from the one on AppConfigEntity, for
     * the proxy check in createFromParcel.
     */
    class Creator : Parcelable.Creator<AppConfigEntity> {
        override fun createFromParcel(parcel: Parcel): AppConfigEntity {
            val proxyResult: PatchProxyResult = PatchProxy.proxy(
                    arrayOf(parcel),
                    this,
                    changeQuickRedirect,
                    false, 1261,
                    arrayOf(Parcel::class.java),
                    Object::class.java
            )
            return if (proxyResult.isSupported) proxyResult.result as AppConfigEntity else {
                // readString runs first and then the presence flag is read; any nonzero flag makes
                // Display.CREATOR consume the next seven ints, and 0 leaves display null without
                // reading further.
                AppConfigEntity(
                        parcel.readString(),
                        if (parcel.readInt() != 0) Display.CREATOR.createFromParcel(parcel) else null
                )
            }
        }

        /**
         * Returns an array of nulls of the requested size, as the Parcelable contract expects.
         */
        override fun newArray(size: Int): Array<AppConfigEntity?> {
            return arrayOfNulls(size)
        }

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }
}

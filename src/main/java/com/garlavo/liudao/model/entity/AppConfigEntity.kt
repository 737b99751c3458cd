/*
 * Holds an app configuration record of two nullable strings and three optional nested groups, and
 * flattens it to and from an Android Parcel. Each type writes its fields in a fixed order in
 * writeToParcel, and its CREATOR reads them back in that same order, so both sides must change
 * together. The outer record writes a 1 or 0 int for each nested group before handing off to that
 * group's own writeToParcel or CREATOR. Every write and create method first asks the Robust
 * PatchProxy whether an installed redirect handles the call, and if so returns or uses the
 * redirect's result instead.
 */
package com.garlavo.liudao.model.entity

import android.os.Parcel
import android.os.Parcelable
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

/**
 * The nested groups are nullable, and the parcel records whether each one is present rather than
 * just leaving it out.
 */
data class AppConfigEntity(
        val city_hash: String?,
        val share_img: String?,
        val display: Display?,
        val invite_button: Invite?,
        val img_view_config: Image?
) : Parcelable {
    /**
     * Returns 0 because no field is a file descriptor, so no special content flags apply.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Written layout is city_hash, share_img, then for each of display, invite_button and
     * img_view_config a presence int followed by that group's fields when present. Example:
     * display null, invite set and image null gives string, string, 0, 1, eight Invite values, 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // When the patch proxy reports the call as supported, the redirect has handled the write
        // and nothing is written here. changeQuickRedirect starts null, so the normal path runs
        // until something assigns it.
        if (PatchProxy.proxy(arrayOf(parcel, flags), this, changeQuickRedirect, false, 1785, arrayOf(Parcel::class.java, Integer.TYPE), Void.TYPE).isSupported) return

        parcel.writeString(city_hash)
        parcel.writeString(share_img)
        // The marker must come before the nested data because createFromParcel reads it to decide
        // whether a nested CREATOR consumes the next values.
        if (display != null) {
            parcel.writeInt(1)
            // Nested groups receive flags 0 rather than the caller's flags.
            display.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (invite_button != null) {
            parcel.writeInt(1)
            invite_button.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (img_view_config != null) {
            parcel.writeInt(1)
            img_view_config.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable mechanism looks
         * up by that exact name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AppConfigEntity> = object : Parcelable.Creator<AppConfigEntity> {
            override fun createFromParcel(parcel: Parcel): AppConfigEntity {
                // A supported patch result replaces the whole read, and its value is cast to
                // AppConfigEntity.
                val result: PatchProxyResult = PatchProxy.proxy(arrayOf(parcel), this, changeQuickRedirect, false, 1786, arrayOf(Parcel::class.java), Any::class.java)
                // Kotlin evaluates constructor arguments left to right, so the reads happen in
                // exactly the write order. A marker of 0 yields null and reads no further data for
                // that group.
                return if (result.isSupported) {
                    result.result as AppConfigEntity
                } else AppConfigEntity(parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() != 0) Display.CREATOR.createFromParcel(parcel) else null,
                        if (parcel.readInt() != 0) Invite.CREATOR.createFromParcel(parcel) else null,
                        if (parcel.readInt() != 0) Image.CREATOR.createFromParcel(parcel) else null)
            }

            // Allocates a null-filled array of size i for the framework to fill.
            override fun newArray(i: Int): Array<AppConfigEntity?> {
                return arrayOfNulls(i)
            }
        }
        /**
         * Hook slot for the Robust patch library. While it stays null, the proxy calls in the
         * outer class fall through to the normal code.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Twenty-eight Int settings with no nullable fields, so the group is parcelled as a flat run
     * of 28 ints with no presence markers.
     */
    data class Display(
        val distance: Int,
        val newer: Int,
        val active: Int,
        val bubble: Int,
        val ice: Int,
        val team: Int,
        val teamp2p: Int,
        val reply: Int,
        val select_bubble: Int,
        val select_ice: Int,
        val select_team: Int,
        val city_bubble: Int,
        val city_ice: Int,
        val city_team: Int,
        val team_setting_pop: Int,
        val bubble_list: Int,
        val see_male: Int,
        val impression: Int,
        val watermark: Int,
        val cup_size: Int,
        val topic_jump: Int,
        val home_destroy: Int,
        val sand_default_type: Int,
        val must_vip: Int,
        val home_b: Int,
        val home_b_hide_360: Int,
        val home_b_hide_wechat: Int,
        val female_greet: Int
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes fields in declaration order. This order is the wire format that CREATOR must
         * mirror, so adding or reordering a field needs the same change in createFromParcel.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (PatchProxy.proxy(arrayOf(parcel, flags), this, changeQuickRedirect, false, 1790, arrayOf(Parcel::class.java, Integer.TYPE), Void.TYPE).isSupported) return

            parcel.writeInt(distance)
            parcel.writeInt(newer)
            parcel.writeInt(active)
            parcel.writeInt(bubble)
            parcel.writeInt(ice)
            parcel.writeInt(team)
            parcel.writeInt(teamp2p)
            parcel.writeInt(reply)
            parcel.writeInt(select_bubble)
            parcel.writeInt(select_ice)
            parcel.writeInt(select_team)
            parcel.writeInt(city_bubble)
            parcel.writeInt(city_ice)
            parcel.writeInt(city_team)
            parcel.writeInt(team_setting_pop)
            parcel.writeInt(bubble_list)
            parcel.writeInt(see_male)
            parcel.writeInt(impression)
            parcel.writeInt(watermark)
            parcel.writeInt(cup_size)
            parcel.writeInt(topic_jump)
            parcel.writeInt(home_destroy)
            parcel.writeInt(sand_default_type)
            parcel.writeInt(must_vip)
            parcel.writeInt(home_b)
            parcel.writeInt(home_b_hide_360)
            parcel.writeInt(home_b_hide_wechat)
            parcel.writeInt(female_greet)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Display> = object : Parcelable.Creator<Display> {
                override fun createFromParcel(parcel: Parcel): Display {
                    // The reads map by position onto the constructor parameters: the first int
                    // becomes distance and the 28th becomes female_greet. A count mismatch would
                    // shift every later field.
                    val result: PatchProxyResult = PatchProxy.proxy(arrayOf(parcel), this, changeQuickRedirect, false, 1791, arrayOf(Parcel::class.java), Any::class.java)
                    return if (result.isSupported) {
                        result.result as Display
                    } else Display(parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt())
                }

                override fun newArray(i: Int): Array<Display?> {
                    return arrayOfNulls(i)
                }
            }
            /**
             * A separate hook slot from the outer class's, so Display's parcel methods can be
             * redirected on their own.
             */
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    /**
     * Invite settings that mix ints and nullable strings. Parcel's writeString and readString
     * carry null through, so the strings need no presence markers.
     */
    data class Invite(
            val button_display: Int,
            val tips_display: Int,
            val invite_tips_img: String?,
            val type: Int,
            val link: String?,
            val msg_text: String?,
            val is_vip: Int,
            val is_auth: Int
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The order is int, int, string, int, string, string, int, int, and createFromParcel reads
         * it back with matching readInt and readString calls. Using the wrong read type at any
         * position would misread the rest of the stream.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (PatchProxy.proxy(arrayOf(parcel, flags), this, changeQuickRedirect, false, 1804, arrayOf(Parcel::class.java, Integer.TYPE), Void.TYPE).isSupported) return

            parcel.writeInt(button_display)
            parcel.writeInt(tips_display)
            parcel.writeString(invite_tips_img)
            parcel.writeInt(type)
            parcel.writeString(link)
            parcel.writeString(msg_text)
            parcel.writeInt(is_vip)
            parcel.writeInt(is_auth)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Invite> = object : Parcelable.Creator<Invite> {
                override fun createFromParcel(parcel: Parcel): Invite {
                    // A supported patch result is used as it is, without reading the parcel.
                    val result: PatchProxyResult = PatchProxy.proxy(arrayOf(parcel), this, changeQuickRedirect, false, 1805, arrayOf(Parcel::class.java), Any::class.java)
                    return if (result.isSupported) {
                        result.result as Invite
                    } else Invite(parcel.readInt(),
                            parcel.readInt(),
                            parcel.readString(),
                            parcel.readInt(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readInt(),
                            parcel.readInt())
                }

                override fun newArray(i: Int): Array<Invite?> {
                    return arrayOfNulls(i)
                }
            }
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    /**
     * Paired before/after alpha strings and radius ints, in a normal and a big variant. The alpha
     * values are stored as nullable strings, not numbers.
     */
    data class Image(
            val android_before_view_alpha: String?,
            val android_after_view_alpha: String?,
            val android_before_view_radius: Int,
            val android_after_view_radius: Int,
            val android_before_view_alpha_big: String?,
            val android_after_view_alpha_big: String?,
            val android_before_view_radius_big: Int,
            val android_after_view_radius_big: Int
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The layout is two alpha strings and two radius ints, then the same pattern for the big
         * variant. That makes eight values, read back in the same order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (PatchProxy.proxy(arrayOf(parcel, flags), this, changeQuickRedirect, false, 1797, arrayOf(Parcel::class.java, Integer.TYPE), Void.TYPE).isSupported) return

            parcel.writeString(android_before_view_alpha)
            parcel.writeString(android_after_view_alpha)
            parcel.writeInt(android_before_view_radius)
            parcel.writeInt(android_after_view_radius)
            parcel.writeString(android_before_view_alpha_big)
            parcel.writeString(android_after_view_alpha_big)
            parcel.writeInt(android_before_view_radius_big)
            parcel.writeInt(android_after_view_radius_big)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Image> = object : Parcelable.Creator<Image> {
                override fun createFromParcel(parcel: Parcel): Image {
                    // As in the other creators, a supported patch result short-circuits the read;
                    // otherwise the eight values are read by position.
                    val result: PatchProxyResult = PatchProxy.proxy(arrayOf(parcel), this, changeQuickRedirect, false, 1798, arrayOf(Parcel::class.java), Any::class.java)
                    return if (result.isSupported) {
                        result.result as Image
                    } else Image(parcel.readString(),
                            parcel.readString(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readInt(),
                            parcel.readInt())
                }

                // Used by the framework when unparcelling arrays of Image. The elements start as
                // null.
                override fun newArray(i: Int): Array<Image?> {
                    return arrayOfNulls(i)
                }
            }
            /**
             * Lives in the companion, so a single slot covers every Image instance.
             */
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }
}

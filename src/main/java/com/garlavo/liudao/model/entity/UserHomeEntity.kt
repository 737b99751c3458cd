/*
 * Holds the data for a user's home page as parsed by Gson, grouping profile details, four album
 * slots and several lists under one UserHomeEntity. Only AlbumInfo can travel through a Parcel.
 * Its writeToParcel and its Parcel constructor handle the same fields in the same order. Each
 * nullable value is preceded by an int flag, 1 when present and 0 when null, which tells the
 * reader whether to read the value.
 */
package com.garlavo.liudao.model.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by their names, and the JSON key base_info lands in user. The access and
 * is_click_float fields are var, so they can be replaced after parsing.
 */
data class UserHomeEntity(
    @SerializedName("base_info") val user: User?,
    var access: UserAccessEntity?,
    val album: Album?,
    val bubbles: ArrayList<DynamicListEntity>?,
    val icebreak: ArrayList<BreakListEntity>?,
    val team: ArrayList<TeamListEntity>?,
    val account_status: Int,

    val album_tips: String?,
    val album_tips_button: String?,

    var is_click_float: Int
) {
    data class User(
        val headimg: String?,
        val headimg_big: String?,
        val headimg_original: String?,
        val bg_img: String?,
        val head_auth: Int,
        val album_auth: Int,
        val wechat_auth: Int,
        val video_auth: Int,
        val video_cover: String?,
        val video: String?,
        var video_status: Int,
        val watermark_video: Int,
        val car_auth :Int,
        val car_brand_name :String?,//汽车品牌
        val car_brand_icon :String?,//汽车图标
        val car_name :String?,//汽车型
        val register_type: Int,
        val show_headimg: Int,
        val nickname: String?,
        val sex: Int,
        val age: Int,
        val year: String?,
        val constellation: String?,
        val job_name: String?,
        val job2_name: String?,
        val is_online: Int,
        val active_status: String?,
        val distance: Double,
        val height: String?,
        val weight: String?,
        val cup_size: String?,
        val style: String?,
        val degree: String?,
        val city: String?,
        val wechat: String?,
        val qq_sn: String?,
        val sentence: String?,
        val appears: ArrayList<ActiveCityEntity>?,
        val about_me: ArrayList<UserLabelEntity>?,
        val impression: ArrayList<UserLabelEntity>?,

        val is_vip: Int,
        var is_focus: Int,
        val grade: Int = 0
    ) {
        /**
         * Has no backing field and just returns headimg, so it always reflects the current value.
         */
        val headImage: String? get() = headimg

        /**
         * Returns about_me only; impression is not part of this list.
         */
        val labelList: ArrayList<UserLabelEntity>? get() = about_me
    }

    /**
     * Each of the four slots can be null independently of the others.
     */
    data class Album(
        val album_1: AlbumInfo?,
        val album_2: AlbumInfo?,
        val album_3: AlbumInfo?,
        val album_4: AlbumInfo?
    )

    data class AlbumInfo(
        val album_name: String?,
        val album_type: Int,
        val cover: String?,
        val cover_default: String?,

        val photo_num: Int,
        val video_num: Int,
        val content: ArrayList<AlbumListEntity>?,
        val praise: Int,
        val access: Int,
        var pay_money: Double?
    ) : Parcelable {
        /**
         * Reads in exactly the order writeToParcel writes. A change on one side must be mirrored
         * on the other, or every later field is read from the wrong position.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            if (parcel.readInt() != 0) {
                // items are written back to back after the count, without per-item null flags
                val size = parcel.readInt()
                // The read size serves as the initial capacity, and then exactly that many items
                // are read.
                ArrayList<AlbumListEntity>(size).apply {
                    repeat(size) { add(AlbumListEntity.CREATOR.createFromParcel(parcel) as AlbumListEntity) }
                }
            } else null,
            parcel.readInt(),
            parcel.readInt(),
            if (parcel.readInt() != 0) {
                parcel.readDouble()
            } else null
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(album_name)
            parcel.writeInt(album_type)
            parcel.writeString(cover)
            parcel.writeString(cover_default)

            parcel.writeInt(photo_num)
            parcel.writeInt(video_num)
            // With two items the parcel gets 1, then 2, then both items. With null it gets only 0,
            // and the constructor then skips reading a size.
            if (content != null) {
                parcel.writeInt(1)
                parcel.writeInt(content.size)
                for (entity in content) {
                    // Each item writes itself, so the format must match what
                    // AlbumListEntity.CREATOR reads back in the constructor.
                    entity.writeToParcel(parcel, 0)
                }
            } else {
                parcel.writeInt(0)
            }
            parcel.writeInt(praise)
            parcel.writeInt(access)

            if (pay_money != null) {
                parcel.writeInt(1)
                // The !! is needed because pay_money is a var, so Kotlin cannot smart-cast it
                // after the null check. For 12.5 the parcel receives 1 and then 12.5.
                parcel.writeDouble(pay_money!!)
            } else {
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR exposes the static CREATOR field that Android's Parcelable
         * mechanism looks up.
         */
        companion object CREATOR : Parcelable.Creator<AlbumInfo> {
            override fun createFromParcel(parcel: Parcel): AlbumInfo {
                return AlbumInfo(parcel)
            }

            override fun newArray(size: Int): Array<AlbumInfo?> {
                // Returns an array of nulls for the parcel machinery to fill.
                return arrayOfNulls(size)
            }
        }
    }
}

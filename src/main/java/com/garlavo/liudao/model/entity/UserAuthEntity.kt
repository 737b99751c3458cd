/*
 * Holds authentication status codes, sample media strings, an optional authentication video, car
 * and WeChat details, and carries them between Android components as a Parcelable. writeToParcel
 * flattens the fields into a fixed sequence of ints and strings. CREATOR.createFromParcel reads
 * that sequence back by position, so the two lists must stay in the same order. The nested
 * AuthVideo is written inline in the outer parcel, after an int flag that tells the reader whether
 * it is present.
 */
package com.garlavo.liudao.model.entity

import android.os.Parcel
import android.os.Parcelable

data class UserAuthEntity(
    var is_auth_head: Boolean,
    //头像认证状态
    val head_auth_status: Int,
    //相册认证
    val album_auth_status: Int,
    var video_auth_status: Int,
    val album_sample: String?,
    val example_steering_wheel: String?,
    val example_video_cover: String?,
    val example_video: String?,
    val auth_text: String?,
    val auth_video: AuthVideo?,
    //是否有真人标记
    var has_face: Int,
    val car_auth_status: Int,
    //车辆品牌名
    val car_name: String?,
    val wechat_public: String?,
    val wechat_auth_status: Int
) : Parcelable {
    /**
     * Stores video, cover and then is_public. The outer entity calls this type's writeToParcel and
     * createFromParcel directly, so these three values sit inline in the parent parcel.
     */
    data class AuthVideo(
        val video: String?, val cover: String?,
        val is_public: Int
    ) : Parcelable {
        companion object CREATOR : Parcelable.Creator<AuthVideo> {
            override fun createFromParcel(parcel: Parcel): AuthVideo {
                return AuthVideo(parcel.readString(), parcel.readString(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<AuthVideo?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.run {
                writeString(video)
                writeString(cover)
                writeInt(is_public)
            }

        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            // The Boolean is stored as an int: true becomes 1 and false becomes 0. When reading,
            // createFromParcel treats any nonzero value as true.
            writeInt(if (is_auth_head) 1 else 0)
            writeInt(head_auth_status)
            writeInt(album_auth_status)
            writeInt(video_auth_status)
            writeString(album_sample)
            writeString(example_steering_wheel)
            writeString(example_video_cover)
            writeString(example_video)
            writeString(auth_text)
            // presence flag followed by the nested video data
            if (auth_video != null) {
                // If a video is present, the parcel holds 1 followed by video, cover and
                // is_public. If it is null, only 0 is written, so the reader checks this flag
                // before reading the nested fields.
                writeInt(1)
                auth_video.writeToParcel(parcel, 0)
            } else {
                writeInt(0)
            }
            writeInt(has_face)
            writeInt(car_auth_status)
            writeString(car_name)
            writeString(wechat_public)
            writeInt(wechat_auth_status)
        }
    }

    companion object CREATOR : Parcelable.Creator<UserAuthEntity> {
        override fun createFromParcel(parcel: Parcel): UserAuthEntity {
            // Values are read strictly in write order and passed to the constructor by position.
            // Adding or reordering a field on only one side makes every later read pick up the
            // wrong value.
            return UserAuthEntity(
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else AuthVideo.createFromParcel(parcel),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<UserAuthEntity?> {
            return arrayOfNulls(size)
        }
    }
}

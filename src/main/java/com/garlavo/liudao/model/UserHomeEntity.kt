/*
 * Holds a user's home-page data as data classes that Gson fills by JSON key. UserHomeEntity is the
 * top level and nests a User profile, an Album made of AlbumInfo slots, and lists of entity types
 * from the entity package. @SerializedName supplies the JSON key where it differs from the Kotlin
 * name. Every string, list and object field is nullable, so readers must handle absent sections.
 */
package com.garlavo.liudao.model

import com.google.gson.annotations.SerializedName
import com.garlavo.liudao.model.entity.ActiveCityEntity
import com.garlavo.liudao.model.entity.DynamicListEntity
import com.garlavo.liudao.model.entity.UserAccessEntity
import com.garlavo.liudao.model.entity.UserLabelEntity
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.BreakListEntity

/**
 * access is the only var at this level, so it can be replaced after parsing; the JSON key
 * base_info fills user.
 */
data class UserHomeEntity(
    @SerializedName("base_info") val user: User?,
    var access: UserAccessEntity?,
    val album: Album?,
    val bubbles: ArrayList<DynamicListEntity>?,
    val icebreak: ArrayList<BreakListEntity>?,
    val team: ArrayList<TeamEventEntity>?
) {
    /**
     * The profile block read from base_info. is_focus is its only var, so the follow state can
     * change in place without copying the object.
     */
    data class User(
        // 基本信息
        @SerializedName("headimg") val headImage: String?,
        val bg_img: String?,
        // 认证
        val head_auth: Int,
        val album_auth: Int,
        val wechat_auth: Int,
        val video_auth: Int,
        val video_cover: String?,
        val video: String?,
        val car_auth: Int,
        val car_brand_name: String?,
        val car_brand_icon: String?,
        val car_name: String?,
        val register_type: Int,
        val show_headimg: Int,
        val nickname: String?,
        val sex: Int,
        val age: Int,
        val year: String?,
        val constellation: String?,
        val job_name: String?,
        val job2_name: String?,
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
        @SerializedName("about_me") val labelList: ArrayList<UserLabelEntity>?,
        val impression: ArrayList<ImpressionEntity>?,
        val is_vip: Int,
        val grade: Int,
        var is_focus: Int
    )

    /**
     * Four fixed album slots, album_1 to album_4, that are read separately rather than as a list,
     * and any of them may be null.
     */
    data class Album(
        val album_1: AlbumInfo?,
        val album_2: AlbumInfo?,
        val album_3: AlbumInfo?,
        val album_4: AlbumInfo?
    )

    /**
     * One album slot. photo_num and video_num are counts held apart from content, which is the
     * list of items itself.
     */
    data class AlbumInfo(
        val album_name: String?,
        val album_type: Int,
        val cover: String?,
        val photo_num: Int,
        val video_num: Int,
        val content: ArrayList<AlbumListEntity>?,
        val praise: Int
    )
}

/*
 * Holds one team event record parsed from JSON by Gson, with the headimg key mapped to headImage
 * and each other property named after its key.
 */
package com.garlavo.liudao.model

import com.google.gson.annotations.SerializedName

/**
 * left_time, is_praise and status are var, so they can change after parsing.
 */
data class TeamEventEntity(
    val team_id: String?,
    val create_time: String?,
    val user_id: String?,
    val nickname: String?,
    @SerializedName("headimg") val headImage: String?,
    val album_auth: Int,
    val is_vip: Int,
    val sex: Int,
    val date: String?,
    val time_block: String?,
    val city_name: String?,
    val distance: Double,
    val theme_id: Int,
    val theme_name: String?,
    val theme_pic: String?,
    val member_num: String?,
    val remark: String?,
    val info_desc: String?,
    var left_time: Long,
    val is_self: Int,
    var is_praise: Int,
    val is_join: Int,
    var status: Int
)

/*
 * Holds one team join request as read by Gson. Property names serve as JSON keys, except
 * headImage, which reads the "headimg" key.
 */
package com.garlavo.liudao.model.entity

import com.google.gson.annotations.SerializedName

/**
 * Only status is a var, so it can be changed after parsing.
 */
data class TeamJoinEntity(
    val join_id: String?,   // 申请入队id
    val create_time: String?,   // 申请入队时间
    val user_id: String?,
    val nickname: String?,
    @SerializedName(value = "headimg")
    val headImage: String?,
    val album_auth: Int,
    val is_vip: Int,
    val sex: Int,
    val year: String?,
    val job_name: String?,
    val distance: Double,
    val text: String?,
    val media: ArrayList<AlbumListEntity>?,
    var status: Int
)

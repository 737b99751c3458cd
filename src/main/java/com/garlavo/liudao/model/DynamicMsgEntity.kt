/*
 * Carries one message record parsed by Gson; property names match the JSON keys as written, except
 * headImage, which reads the "headimg" key.
 */
package com.garlavo.liudao.model

import com.google.gson.annotations.SerializedName

/**
 * Of the Int fields, only privacy_type can be null.
 */
data class DynamicMsgEntity(
    val bubble_id: String?,
    val comment_id: String?,
    val create_time: String?,
    val user_id: String?,
    val nickname: String?,
    @SerializedName("headimg")
    val headImage: String?,
    val album_auth: Int,
    val is_vip: Int,
    val is_author: Int,
    val sex: Int,
    val city: String?,
    val content: String?,
    val album_id: String?,
    val album_type: Int,
    val related_pic: String?,
    val source_type: Int,
    val privacy_type: Int?,
    val sub_type: Int
)

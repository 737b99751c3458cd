/*
 * Holds one comment or reply as read by Gson, whose field names match the JSON keys except
 * headImage, which is read from the "headimg" key.
 */
package com.garlavo.liudao.model

import com.google.gson.annotations.SerializedName

/**
 * follows holds replies of this same type, so one entry can carry a nested tree; privacy_type is
 * the only field that can change after construction.
 */
data class CommentReplyEntity(
    val id: String?,
    val create_time: String?,
    val user_id: String?,
    val bubble_id: String?,
    val nickname: String?,
    @SerializedName(value = "headimg")
    val headImage: String?,
    val album_auth: Int,
    val is_vip: Int,
    val sex: Int,
    val age: Int,
    val year: String?,
    val job_name: String?,
    val distance: Double,
    val city: String?,
    val content: String?,
    val reply_user_id: String?,
    val reply_to_nickname: String?,
    val reply_to_headimg: String?,
    val is_reply_to_self: Int,      // 是否回复对我自己的评论
    val is_reply_to_author: Int,   // 是否回复的是泡主
    val level: Int,
    val follows_count: Int,
    val follows: ArrayList<CommentReplyEntity>?,
    val is_self: Int,
    val is_author: Int,    //楼主
    var privacy_type: Int,
    val privacy_message: Int,
    val lock_status: Int
)

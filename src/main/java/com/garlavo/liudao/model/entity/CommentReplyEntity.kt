/*
 * Holds one comment or reply as Gson parses it from JSON. It carries the writer's profile fields,
 * fields naming whom the reply targets, and nested follow-up replies of the same type, so one
 * entity can hold a whole thread. Each nullable field may be missing in the data.
 */
package com.garlavo.liudao.model.entity

import com.google.gson.annotations.SerializedName
import com.meituan.robust.ChangeQuickRedirect

data class CommentReplyEntity(
    val id: String?,
    val create_time: String?,
    val user_id: String?,
    val bubble_id: String?,
    val comment_id: String?,
    val nickname: String?,
    @SerializedName("headimg")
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
    val is_reply_to_self: Int,
    val is_reply_to_author: Int,
    val level: Int,
    var follows_count: Int,
    val follows: ArrayList<CommentReplyEntity>?,
    val is_self: Int,
    val is_author: Int,
    var privacy_type: Int,
    val privacy_message: Int,
    var lock_status: Int,

) {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

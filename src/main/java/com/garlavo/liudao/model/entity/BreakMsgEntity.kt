/*
 * Holds one task-linked message and its sender's profile fields; Gson fills headImage from the
 * JSON key headimg, other fields by name.
 */
package com.garlavo.liudao.model.entity

import com.google.gson.annotations.SerializedName

data class BreakMsgEntity(
    val id: String?,
    //任务ID
    val task_id: String?,
    val create_time: String?,
    val user_id: String?,
    val nickname: String?,
    @SerializedName("headimg") val headImage: String?,
    val album_auth: Int,
    val is_vip: Int,
    val sex: Int,
    val content: String?,
    val sub_type: Int

)

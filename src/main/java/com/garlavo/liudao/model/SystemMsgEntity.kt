/*
 * Holds one system message as Gson maps it from JSON.
 */
package com.garlavo.liudao.model

import com.google.gson.annotations.SerializedName

data class SystemMsgEntity(
    val id: String?,
    val task_id: String?,
    val create_time: String?,
    val user_id: String?,
    val nickname: String?,
    @SerializedName("headimg")
    val headImage: String?,
    val title: String?,
    val image: String?,
    val content: String?,
    val link: String?,
    val link_title: String?,
    val sub_type: Int
)

package com.garlavo.liudao.model.entity

import com.google.gson.annotations.SerializedName

/**
 * 消息-系统消息
 */
data class SystemMsgEntity (
        val id:String?,
        val task_id:String?,
        val create_time:String?,
        val user_id:String?,
        val nickname:String?,
        @SerializedName("headimg")
        val headImage:String?,
        val title:String?,
        val image:String?,
        val content:String?,
        val link:String?,
        val link_title:String?,
        val sub_type:Int
)

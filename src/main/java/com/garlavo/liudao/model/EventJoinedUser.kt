package com.garlavo.liudao.model

import com.google.gson.annotations.SerializedName

// 报名
data class EventJoinedUser(val user_id: String?,
                           @SerializedName("headimg")
                           val headImage: String?)

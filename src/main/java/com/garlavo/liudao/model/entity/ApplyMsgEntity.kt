/*
 * Application record for Gson mapping: each JSON key matches its property name, except headimg,
 * which is read into headImage.
 */
package com.garlavo.liudao.model.entity

import com.google.gson.annotations.SerializedName

/**
 * Only status is a var, so it can change after parsing.
 */
data class ApplyMsgEntity(
    val id: String?,
    val create_time:String?,
    val user_id:String?,
    val nickname: String?,
    @SerializedName(value = "headimg")
    val headImage: String?,
    val album_auth:Int,
    val is_vip:Int,
    val sex: Int,
    val wechat: String?,
    val album_type: Int,
    val valid_days: Int,
    val sub_type: Int,
    var status: Int
)

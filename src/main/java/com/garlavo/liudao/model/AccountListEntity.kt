package com.garlavo.liudao.model

import com.google.gson.annotations.SerializedName

/**
 * Gson matches these field names to the JSON keys directly; only headimg is renamed. The sex field
 * uses 0 for unset, 1 for male and 2 for female.
 */
data class AccountListEntity(
        val v_user_id: String?, //": "string", 用户id_唯一标识
        @SerializedName("headimg") val headImage: String?, //": "string",头像
        val nickname: String?, //": "string", 昵称
        val sex: Int, //": 0 性别 1: 男 2：女	0 性别 1: 男 2：女
        val job_name: String?, //": "string", 职业信息
        val city_name: String?, //": "string",城市
        val message_num: Int, //: 0,				会话模块
        val is_dynamic: Int //       1有更新动态，0没有更新动态
)

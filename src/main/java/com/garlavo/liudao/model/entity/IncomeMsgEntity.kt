package com.garlavo.liudao.model.entity

import com.google.gson.annotations.SerializedName
import com.meituan.robust.ChangeQuickRedirect

/**
 * Gson maps the JSON key "headimg" to headImage; other fields keep their wire names, so renaming
 * them changes the mapping.
 */
data class IncomeMsgEntity(
        val id: String?,
        val create_time: String?,
        val user_id: String?,
        val nickname: String?,
        @SerializedName(value = "headimg")
        val headImage: String?,
        val album_auth : Int ,
        val is_vip : Int,
        val sex : Int ,
        val content: String?,
        val status: Int

//id 消息id
//create_time 最后聊天时间
//user_id 聊天对象id
//nickname 昵称
//headimg 头像
//album_auth 相册是否授权
//is_vip 是否认证
//sex 性别
//content 聊天内容
//status 状态

) {
    companion object {
        @JvmField
        var changeQuickRedirect:ChangeQuickRedirect? = null
    }
}

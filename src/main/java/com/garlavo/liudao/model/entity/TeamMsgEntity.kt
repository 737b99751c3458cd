package com.garlavo.liudao.model.entity

//聊天消息列表 数据
data class TeamMsgEntity(
        val id: String?,
        val team_id: String?, // 组队id
        val create_time: String?,
        val user_id: String?,
        val nickname: String?,
        val headimg: String?,
        val album_auth: Int, //相册照片认证（0：没有认证，1：已認證）
        val is_vip: Int,  //vip会员
        val sex: Int,// 1-男，2-女
        val content: String?,
        val sub_type: Int//消息类型（1:进队，2退队 ，3发送消息[默认]， 4解散）
)

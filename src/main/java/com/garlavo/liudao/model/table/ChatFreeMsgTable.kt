package com.garlavo.liudao.model.table

import com.renvafen.litedao.crud.DataSupport

/**
 * 聊天 免费消息
 */
data class ChatFreeMsgTable(
        val create_time: Long, // 创建时间
        val session_id: String?,
        var msg_num: Int // 消息条数
) : DataSupport()

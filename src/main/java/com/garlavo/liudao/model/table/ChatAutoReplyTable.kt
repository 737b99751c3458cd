package com.garlavo.liudao.model.table

import com.renvafen.litedao.crud.DataSupport

/**
 * 聊天 - 自动回复
 */
data class ChatAutoReplyTable(
        val create_time: Long, // 创建时间
        val session_id: String?
) : DataSupport()

package com.garlavo.liudao.model.table

import com.renvafen.litedao.crud.DataSupport

/**
 * 聊天 等待回复
 */
data class ChatWaitReplyTable(
        val create_time: Long, // 创建时间
        val session_id: String?
) : DataSupport()

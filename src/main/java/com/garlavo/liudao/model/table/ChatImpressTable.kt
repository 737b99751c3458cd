package com.garlavo.liudao.model.table

import com.renvafen.litedao.crud.DataSupport

/**
 * 聊天 弹窗印象
 */

data class ChatImpressTable(
        val create_time: Long, // 创建时间
        val session_id: String?
) : DataSupport()

package com.garlavo.liudao.model.table

import com.renvafen.litedao.crud.DataSupport

/**
 * 聊天 解锁
 */
data class ChatUnlockTable(
        val create_time: Long, // 创建时间
        val session_id: String?,
        val unlock_type: Int, // 解锁类型
        var is_send_tip: Boolean
) : DataSupport()

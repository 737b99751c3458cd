/*
 * Per-session record with uid and unlock type; only is_send_tip can change after construction.
 */
package com.garlavo.liudao.model

import com.renvafen.litedao.crud.DataSupport

data class ChatUnlockRecord(val uid: String?, val create_time: Long, val session_id: String?, val unlock_type: Int, var is_send_tip: Boolean) : DataSupport()

/*
 * Holds a session id and a creation time, inheriting from DataSupport.
 */
package com.garlavo.liudao.model

import com.renvafen.litedao.crud.DataSupport

data class ChatImpressRecord(val create_time: Long, val session_id: String?) : DataSupport()

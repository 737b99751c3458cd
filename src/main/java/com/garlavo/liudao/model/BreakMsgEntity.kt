/*
 * Carries one message record read from JSON by Gson; every text field is nullable, and the integer
 * fields accept any value.
 */
package com.garlavo.liudao.model

import com.google.gson.annotations.SerializedName

/**
 * Only headImage is renamed, to the JSON key headimg; every other key matches its field name.
 */
data class BreakMsgEntity(val id: String?,
                          val task_id: String?,
                          val create_time: String?,
                          val user_id: String?,
                          val nickname: String?,
                          @SerializedName("headimg") val headImage: String?,
                          val album_auth: Int,
                          val is_vip: Int,
                          val sex: Int,
                          val content: String?,
                          val sub_type: Int)

/*
 * Describes one user entry with profile flags and a label list, read from JSON by Gson.
 */
package com.garlavo.liudao.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class ImpressMsgEntity(
    val id: String?,
    val create_time: String?,
    val user_id: String?,
    val nickname: String?,
    @SerializedName(value = "headimg")
    val headImage: String?,
    val album_auth: Int,
    val is_vip: Int,
    val sex: Int,
    val labels: ArrayList<String>?,
    var status: Int
)

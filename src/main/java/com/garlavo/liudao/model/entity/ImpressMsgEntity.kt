/*
 * Holds one record's user details, Int flags and labels, with a mutable status.
 */
package com.garlavo.liudao.model.entity

import com.google.gson.annotations.SerializedName

data class ImpressMsgEntity(
        val id: String?,
        val create_time: String?,
        val user_id: String?,
        val nickname: String?,
        @SerializedName("headimg") val headImage: String?,
        val album_auth: Int,
        val is_vip: Int,
        val sex: Int,
        val labels: ArrayList<String>?,
        var status: Int
)

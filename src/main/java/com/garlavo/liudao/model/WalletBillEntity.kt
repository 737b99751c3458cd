/*
 * One wallet bill entry from Gson; JSON key headimg fills headImage.
 */
package com.garlavo.liudao.model

import com.google.gson.annotations.SerializedName

/**
 * Only cg_type, sex and change are non-nullable.
 */
data class WalletBillEntity(
        val log_id: String?,
        val create_time: String?,
        val cg_type: Int,
        val related_user: String?,
        @SerializedName("headimg")
        val headImage: String?,
        val sex: Int,
        val remark: String?,
        val change: Double
)

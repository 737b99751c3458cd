/*
 * Gson reads the JSON key headimg into headImage, while the other fields keep their own names.
 */
package com.garlavo.liudao.model

import com.google.gson.annotations.SerializedName

data class BlacklistEntity(
    val aim_user: String?,
    val nickname: String?,
    @SerializedName("headimg")
    val headImage: String?
)

/*
 * Holds seven payment fields as nullable strings, which Gson can fill from JSON by key.
 */
package com.garlavo.liudao.model.entity

import com.google.gson.annotations.SerializedName

data class WXPayEntity(
    @SerializedName("package")
    val packageX: String?,
    val appid: String?,
    val sign: String?,
    val partnerid: String?,
    val prepayid: String?,
    val noncestr: String?,
    val timestamp: String?
)

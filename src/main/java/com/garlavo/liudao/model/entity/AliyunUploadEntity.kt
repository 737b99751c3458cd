/*
 * Gson maps upload data here: URL, key and cover lists, a domain and nested credentials, all
 * nullable.
 */
package com.garlavo.liudao.model.entity

import com.google.gson.annotations.SerializedName

data class AliyunUploadEntity(
    val urls: ArrayList<String>?,
    @SerializedName("key")
    val keys: ArrayList<String>?,
    @SerializedName("covers")
    val coverKeys: ArrayList<String>?,
    val domain: String?,
    @SerializedName("credentials")
    val aliyunSts: AliyunStsEntity?
)

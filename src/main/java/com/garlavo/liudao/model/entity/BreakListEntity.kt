/*
 * Holds one task entry parsed by Gson from JSON. Most property names match the JSON keys directly,
 * and a few are renamed through SerializedName. The nested Publish type holds each element of the
 * publishes array.
 */
package com.garlavo.liudao.model.entity

import com.google.gson.annotations.SerializedName

/**
 * Only reward, anonymous, collect, publish_count, is_publish and status are var, so only these can
 * be changed after parsing. String fields are nullable because Gson leaves absent keys null.
 */
data class BreakListEntity(
        val task_id: String?,
        val user_id: String?,
        val nickname: String?,
        @SerializedName("headimg")
        val headImage: String?,
        val album_auth: Int,
        val is_vip: Int,
        val sex: Int,
        val age: Int,
        val job_name: String?,
        val description: String?,
        val color: String?,
        var reward: Double,
        val media_type: Int,
        val sex_limit: Int,
        var anonymous: Int,
        val expire_time: Long,
        @SerializedName("onlook_fee")
        val  lookFee: Double,
        @SerializedName("is_favo")
        var collect: Int,
        val is_self: Int,
        var publish_count: Int,
        val publishes: ArrayList<Publish>?,
        var is_publish: Int,
        var status: Int
)
{
        /**
         * One element of publishes, with headimg mapped to headImage as in the outer class.
         */
        data class Publish(
                val task_id: String?,
                val user_id: String?,
                @SerializedName("headimg")
                val headImage: String?
        )
}

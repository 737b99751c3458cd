/*
 * Holds one event sign-up record parsed by Gson; headImage reads the "headimg" key, while other
 * property names must match their JSON keys.
 */
package com.garlavo.liudao.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import com.garlavo.liudao.model.entity.AlbumListEntity

/**
 * Only status is a var, so it can change after parsing.
 */
data class EventJoinEntity(val join_id: String?, val create_time: String?, val user_id: String?,
                         val nickname: String?,
                         @SerializedName("headimg")
                         val headImage: String?,
                         val album_auth: Int,
                         val is_vip: Int, val sex: Int,
                           val year: String?,
                           val job_name: String?,
                           val distance: Double, val text: String?, val media: ArrayList<AlbumListEntity>?,
                         var status: Int )

/*
 * Holds one event message parsed by Gson, carrying the sender's profile fields alongside the
 * message text.
 */
package com.garlavo.liudao.model

import com.google.gson.annotations.SerializedName

/**
 * headImage takes the "headimg" JSON key and every other property name must match its key exactly;
 * the Int fields are non-null, while the strings may be null.
 */
data class EventMsgEntity(val id: String?, val team_id: String?, val create_time: String?, val user_id: String?,
                                                                                                        val nickname: String?,
                                                                                                        @SerializedName("headimg")
                                                                                                        val headImage: String?,
                                                                                                        val album_auth: Int,
                                                                                                        val is_vip: Int, val sex: Int,
                                                                                                        val content: String?, val sub_type: Int )

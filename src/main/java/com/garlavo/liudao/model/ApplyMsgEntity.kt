/*
 * Holds one application message read from JSON by Gson, describing the applicant and the album or
 * WeChat access they asked for.
 */
package com.garlavo.liudao.model

import com.google.gson.annotations.SerializedName

/**
 * Gson matches fields by JSON key, so the key headimg goes into headImage. Status is the only var,
 * so it can be changed after parsing, for example from 0 for a list entry to 1 or 2 once a card
 * request succeeds.
 */
data class ApplyMsgEntity(val id:String?,
                                val create_time:String?,
                                val user_id:String?,
                                val nickname:String?,
                                @SerializedName("headimg")
                                val  headImage:String?,
                                val album_auth:Int, // 是否申请查看相册 1 拒绝
                                val is_vip : Int,
                                val sex : Int,
                                val wechat : String?,
                                val album_type : Int, // 0.正常查看相册 1.私密相册
                                val valid_days : Int, // 权限有效期
                                val sub_type : Int, // 0 换人申请
                                var status : Int // 状态 0.列表数据 1.相册卡片申请成功 2.微信卡片申请成功
                          )

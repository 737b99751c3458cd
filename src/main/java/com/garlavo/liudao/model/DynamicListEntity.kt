/*
 * Holds one dynamic as a data class: the author's profile, location and start and end cities,
 * text, counters and flags, and nested media, topic and comment lists. Gson's SerializedName maps
 * the JSON key "headimg" to headImage, and other properties match their keys by name. Only
 * private_comment, praise_num and is_praise are var, so just these can be changed in place after
 * parsing.
 */
package com.garlavo.liudao.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import com.garlavo.liudao.model.entity.CityListEntity
import com.garlavo.liudao.model.entity.CommentReplyEntity
import com.garlavo.liudao.model.entity.TopicListEntity
import com.garlavo.liudao.model.entity.AlbumListEntity

/**
 * Numeric fields are non-nullable Int or Double, while text, city and list fields are nullable, so
 * readers must handle null for those.
 */
data class DynamicListEntity(
        val bubble_id: String?,
        val user_id: String?,
        val nickname: String?,
        @SerializedName("headimg")
        val headImage: String?,
        val album_auth: Int, //隐私相册授权
        val is_vip: Int, //vip身份
        val sex: Int,
        val age: Int,
        val year: String?,
        val job: String?,
        val time_desc: String?,
        val city: String?,
        val distance: Double,
        val location: String?,
        val location_lng: Double,
        val location_lat: Double,
        val text: String?,
        //起点与终点
        val origin_city: CityListEntity?,
        val destination_city: CityListEntity?,
        var private_comment: Int, //私密评论
        val anonymous: Int,
        val comment_num: Int,
        var praise_num: Int,
        var is_praise: Int, //是否点赞
        val is_self: Int,  //是否自己的动态
        val is_focus: Int, //是否关注
        val is_hot: Int, //是否热门动态
        val album_access: Int, //动态中的相册访问权限
        val medias: ArrayList<AlbumListEntity>?,
        val topics: ArrayList<TopicListEntity>?,
        val comments: ArrayList<CommentReplyEntity>?,
        val color: String?, //字体颜色
        val type: Int //动态类型
)

package com.garlavo.liudao.model.entity

import com.google.gson.annotations.SerializedName

//拼团列表数据
data class TeamListEntity(
        val team_id: String?,
        val create_time: String?,
        val user_id: String?,
        val nickname: String?,
        @SerializedName("headimg") val headImage: String?,
        val album_auth: Int, //相册照片认证（0：没有认证，1：已認證）
        val is_vip: Int,  //vip会员
        val sex: Int,// 1-男，2-女
        val year: String?,// 年份
        val job_name: String?,//职业
        val owner_city_name: String?, //城市
        val date: String?,//日期
        val time_block: String?,//時間段
        val city_name: String?,// 城市
        val distance: Double,
        val theme_id: Int,
        val theme_name: String?,
        val theme_pic: String?,
        val member_num: String?, // 成員人數
        val remark: String?, // 限制主题（0：無限制，其他數字：足夠年份的條件）
        val info_desc: String?, // 拼团发起方输入的信息
        var left_time: Long,
        val is_self: Int, // 该用户是否设了拼团信息
        var is_praise: Int,// 该用户是否加入点赞提醒（1 已加入 2 未加入）
        var is_join: Int, //是否有资格参与
        var status: Int //1-已報名申請，2-未報名申請，3-未報名未滿，4-已報名已滿
)

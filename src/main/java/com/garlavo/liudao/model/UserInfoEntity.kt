/*
 * A user profile record that Gson fills from JSON and that the litedao library stores as a table
 * row through DataSupport. Properties marked @Column(ignore = true) live only in memory, so
 * follower counts, labels, album data and similar server values are not persisted with the row.
 * setUserInfo merges a newer instance into an existing one, and Album models each entry of
 * album_list.
 */
package com.garlavo.liudao.model

import com.google.gson.annotations.SerializedName
import com.renvafen.litedao.annotation.Column
import com.renvafen.litedao.crud.DataSupport
import java.util.ArrayList
import com.garlavo.liudao.model.entity.ActiveCityEntity
import com.garlavo.liudao.model.entity.UserLabelEntity

/**
 * Only headimg, mobile, qq_sn and about_me use a different JSON key than the property name. Every
 * constructor parameter has a default, so Kotlin also generates a no-argument constructor, and a
 * missing key leaves null, 0 or 0.0.
 */
data class UserInfoEntity(
        @SerializedName("headimg")
        var headImage: String? = null,
        var bg_img: String? = null,              // 专属背景图
        var nickname: String? = null,            // 昵称
        @SerializedName("mobile")
        var phone: String? = null,
        var sex: Int = 0,//性别
        var wechat: String? = null,       // 微信
        @SerializedName("qq_sn")
        var qq: String? = null,           // qq
        var birth: String? = null,        //生日
        var height: String? = null,             // 身高
        var weight: String? = null,
        var city_name: String? = null,          // 城市
        @Column(ignore = true)
        var job_id: Int = 0,
        var job_name: String? = null,
        @Column(ignore = true)
        var degree: String? = null,      //最高学历
        @Column(ignore = true)
        var style_id: Int = 0,
        var style: String? = null,
        @Column(ignore = true)
        var appears: ArrayList<ActiveCityEntity>? = null, //长期待发展城市
        @Column(ignore = true)
        var sentence: String? = null,
        @Column(ignore = true)
        var skin: String? = null,                //皮肤类型
        @Column(ignore = true)
        var shoe_size: String? = null,           //鞋码
        @Column(ignore = true)
        var cup_size: String? = null,    //罩杯

        @Column(ignore = true)
        var clothing_size: String? = null,   //衣服尺码
        @SerializedName("about_me")
        @Column(ignore = true)
        var labelList: ArrayList<UserLabelEntity>? = null,
        var next_step: Int = 0,
        @Column(ignore = true)
        val apply_status: String? = null,
        @Column(ignore = true)
        val apply_remark: String? = null,
        val invite_code: String? = null,
        @Column(ignore = true)
        var focus_me: Int = 0,
        @Column(ignore = true)
        var my_focus: Int = 0,
        @Column(ignore = true)
        var visitors: Int = 0,
        var is_vip: Int = 0,
        @Column(ignore = true)
        var vip_expire: String? = null,
        @Column(ignore = true)
        var sign_type: Int = 0,
        @Column(ignore = true)
        var show_headimg: Int = 0,   // 是否显示真实头像
        var head_auth: Int = 0,
        var album_auth: Int = 0,
        var video_auth: Int = 0,
        val wechat_auth: Int = 0,
        val car_auth: Int = 0,
        var balance: Double = 0.0,
        var money: Double = 0.0,
        var integral: Int = 0,
        @Column(ignore = true)
        var read_destroy_times: Int = 0,       // 私信阅后即焚读取的次数
        @Column(ignore = true)
        var album_list: ArrayList<Album>? = null,  //我的相册
        @Column(ignore = true)
        var album_packet_price: Double = 0.0,   // 私密相册红包参考
        @Column(ignore = true)
        var mute: Int = 0,   //是否被禁言
        @Column(ignore = true)
        var is_internal: Int = 0,
        var has_password: Int = 0, // 0 未设置提现密码，1已设置
        val jpush_alias: String? = null,
        var im_token: String? = null,      // im 登录的token
        var attribute: Int = 0,
        var rank: Int = 0,
        val user_id: String? = null
) : DataSupport() {


    // Overwrites this object's profile fields with those of data, so an existing instance is
    // updated in place. The copy is unconditional: a null or 0 in data replaces a filled value
    // here. Some var properties are not copied and keep their current values: phone, sex,
    // next_step, has_password, im_token and rank. Every val property is also left as it is,
    // including user_id and invite_code. appears, labelList and album_list are assigned by
    // reference, so afterwards both objects share the same list instances. The method does not
    // call save, so any stored row changes only if the caller persists this object afterwards.
    fun setUserInfo(data: UserInfoEntity){
        attribute = data.attribute
        headImage = data.headImage
        bg_img = data.bg_img
        nickname = data.nickname
        wechat = data.wechat
        qq = data.qq
        birth = data.birth
        height = data.height
        weight = data.weight
        city_name = data.city_name
        job_id = data.job_id
        job_name = data.job_name
        degree = data.degree
        style_id = data.style_id
        style = data.style
        appears = data.appears
        sentence = data.sentence
        skin = data.skin
        shoe_size = data.shoe_size
        cup_size = data.cup_size
        clothing_size = data.clothing_size
        labelList = data.labelList
        focus_me = data.focus_me
        my_focus = data.my_focus
        visitors = data.visitors
        head_auth = data.head_auth
        album_auth = data.album_auth
        video_auth = data.video_auth
        is_vip = data.is_vip
        vip_expire = data.vip_expire
        sign_type = data.sign_type
        show_headimg = data.show_headimg
        // balance and money are copied as Double values as they arrive, with no rounding applied
        // here.
        balance = data.balance
        money = data.money
        integral = data.integral
        album_list = data.album_list
        album_packet_price = data.album_packet_price
        read_destroy_times = data.read_destroy_times
        mute = data.mute
        is_internal = data.is_internal

    }

    // One album summary inside album_list. That list is excluded from the table, so Album is not
    // persisted with the row. count and cover have no defaults, unlike the outer class, so every
    // value must be passed when an Album is built in code.
    data class Album(
            // 0=公开 1=私有
            val album_type: Int,
            val count: Int,
            val cover: String?
    )
}

/*
 * Keeps a mutable copy of a user's profile, extending DataSupport, and fills it from two different
 * entities through the setUserInfo overloads. Each overload copies only the fields it names onto
 * this object and leaves the rest unchanged. The login overload sets phone, next_step,
 * has_password, jpush_alias and im_token, and the profile overload sets birth and job_name
 * instead, so running both leaves the object holding both sets.
 */
package com.garlavo.liudao.model.table

import com.garlavo.liudao.model.entity.LoginInfoEntity
import com.garlavo.liudao.model.entity.UserInfoEntity
import com.renvafen.litedao.crud.DataSupport

/**
 * Every field has a default of null or 0, so an empty instance can be built first and filled later
 * by either setUserInfo call.
 */
data class UserInfoTable(var head_image: String? = null,
                         var bg_img: String? = null,
                         var nickname: String? = null,
                         var phone: String? = null,
                         var sex: Int = 0,
                         var birth: String? = null,
                         var job_name: String? = null,
                         var wechat: String? = null,
                         var qq: String? = null,
                         var head_auth: Int = 0,
                         var album_auth: Int = 0,
                         var is_vip: Int = 0,//是否vip
                         var is_internal: Int = 0,//是否员工用户
                         var is_official: Int = 0,//是否官方用户
                         var next_step: Int = 0,
                         var has_password: Int = 0,
                         var jpush_alias: String? = null,
                         var im_token: String? = null,
                         var attribute: Int = 0,//当前用户属性
                         var rank: Int = 0,//等级
                         var user_id: String? = null) : DataSupport() {//备份用户信息

    /**
     * The login source names some fields differently: headimg goes to head_image, mobile to phone
     * and qq_sn to qq. birth and job_name are not touched.
     */
    fun setUserInfo(data: LoginInfoEntity.Info) {
        head_image = data.headimg
        bg_img = data.bg_img
        nickname = data.nickname
        phone = data.mobile
        sex = data.sex
        wechat = data.wechat
        qq = data.qq_sn
        head_auth = data.head_auth
        album_auth = data.album_auth
        is_vip = data.is_vip
        is_internal = data.is_internal
        is_official = data.is_official
        next_step = data.next_step
        has_password = data.has_password
        jpush_alias = data.jpush_alias
        im_token = data.im_token
        attribute = data.attribute
        rank = data.rank
        user_id = data.user_id
    }

    /**
     * phone, next_step, has_password, jpush_alias and im_token are not touched, so values set
     * earlier by the login overload stay in place.
     */
    fun setUserInfo(data: UserInfoEntity) {
        head_image = data.headimg
        bg_img = data.bg_img
        nickname = data.nickname
        birth = data.birth
        job_name = data.job_name
        sex = data.sex
        wechat = data.wechat
        qq = data.qq_sn
        head_auth = data.head_auth
        album_auth = data.album_auth
        is_vip = data.is_vip
        is_internal = data.is_internal
        is_official = data.is_official
        attribute = data.attribute
        rank = data.rank
        user_id = data.user_id
    }
}

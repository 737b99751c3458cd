package com.garlavo.liudao.model.entity

//登录信息
data class LoginInfoEntity(val token: String?, val base_info: Info?) : GlobalFilterEntity() {
    //个人基本信息
    data class Info(
        val headimg: String?,
        val bg_img: String?,
        val nickname: String?,
        val mobile: String?,
        val sex: Int,
        val qq_sn: String?,
        val wechat: String?,
        val head_auth: Int,
        val album_auth: Int,
        val is_vip: Int,
        val is_internal: Int,
        val is_official: Int,
        val next_step: Int,
        val has_password: Int,
        val jpush_alias: String?,
        val im_token: String?,
        val attribute: Int,
        val rank: Int,
        val apply_data: ApplyInviteEntity?,
        val display: AppConfigEntity.Display?,
        val user_id: String?

    )
}

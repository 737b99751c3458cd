package com.garlavo.liudao.model.entity

/**
 * Field names keep the snake_case keys, apart from userId-style renames, so renaming a property
 * changes which data it maps to. Because this is a data class, equals, hashCode and copy cover
 * every field including the var ones, so changing a var field after using the object as a map key
 * or set element makes it unfindable there.
 */
data class UserInfoEntity(

        var headimg: String?, //头像
        val bg_img: String?, // 个人中心背景
        var nickname: String?, // 昵称
        val sex: Int, // 性别
        var qq_sn: String?, // qq
        var wechat: String?, // 微信号
        var birth: String?, // 出生年月
        var height: String?, // 身高
        var weight: String?, // 体重
        val city_id: String?, // 城市ID
        val city_name: String?, // 城市名
        var job_id: Int, // 职业id
        var job_name: String?, // 职业名称
        var degree: String?, // 学历
        var style_id: Int, // 恋爱标识
        var style: String?, // 恋爱标识
        var sentence: String?, // 个性签名
        var skin: String?, // 肤色
        var shoe_size: String?, // 鞋码
        var cup_size: String?, // 罩杯
        var clothing_size: String?, // 衣服尺码
        var appears: ArrayList<ActiveCityEntity>?, // 常出现城市
        var about_me: ArrayList<UserLabelEntity>?, //关于我
        val album_list: ArrayList<Album>?, // 相册列表
        val focus_me: Int, // 关注我的人数
        val my_focus: Int, // 我关注的人数
        val visitors: Int, // 访问量
        val vip_expire: String?, // vip过期时间
        val sign_type: Int, // 文章签名方式0无1地域
        val show_headimg: Int, // 是否显示头像吗1显示0隐藏
        val read_destroy_times: Int, // 查看阅后即焚次数
        val read_destroy_num: Int, // 设置阅后即焚条数
        val album_packet_price: Double, // 付费图片价格
        val mute: Int, // 禁言天数  0直接返回不禁言
        val is_vip: Int, //  是否vip
        val is_internal: Int, // 是否内测用户
        val is_official: Int, // 是否官方用户
        val head_auth: Int, // 头像认证 0未认证，1已认证
        val album_auth: Int, // 纯享认证
        val video_auth: Int, // 视频认证
        val wechat_auth: Int, // 微信认证
        val car_auth: Int, // 行车证认证
        val balance: Double,// 银行账户余额
        val money: Double,// 虚拟货币
        val integral: Int,// 成长值
        val attribute: Int,// 属性
        val rank: Int,// 等级
        val user_id: String?
) {
        // The count means photos or favourites depending on album_type. A null cover is allowed
        // and must be handled by whoever displays the album.
        data class Album(
                val album_type: Int, // 相册类型1个人照片，2视频，3付费相册
                val count: Int, // 相册照片/收藏个数
                val cover: String? // 封面
        )
}

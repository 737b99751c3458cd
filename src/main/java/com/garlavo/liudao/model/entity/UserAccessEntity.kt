package com.garlavo.liudao.model.entity

/**
 * Server access flags for viewing one user's profile, mostly 1/0 Ints (1 = show/yes, 0 = hide/no)
 * rather than Booleans, so any value other than 0 or 1 is not mapped by this class. Snake_case
 * names must match the response keys for field-by-name deserialization; renaming a property breaks
 * that mapping. Nullable Ints such as im_status and have_chat may be absent from the response, and
 * im_status is documented to mean 0 when missing, so callers must default nulls rather than assume
 * a value. Pay amounts of 0.0 mean free. teamp2p_time counts seconds, where 0 means a request can
 * be sent now.
 */
data class UserAccessEntity(
    val user_id: String?,
    val show_homepage: Int,//是否显示首页按钮,1=显示，0=隐藏
    val show_headimg: Int,//是否显示首页主图,1=显示，0=隐藏
    val show_album_1: Int,//相册1权限,1=显示，0=隐藏
    var show_album_2: Int,//相册2权限,1=显示，0=隐藏
    var show_album_3: Int,//相册3权限,1=显示，0=隐藏
    var show_album_4: Int,//相册4权限,1=显示，0=隐藏
    val album_1_pay: Double,//相册1付费金额,0表示免费
    val album_2_pay: Double,//相册2付费金额,0表示免费
    val album_3_pay: Double,//相册3付费金额,0表示免费
    val album_4_pay: Double,//相册4付费金额,0表示免费
    val show_wechat: Int,//是否显示微信权限,1=显示，0=隐藏
    val wechat_money: Double,//微信查看金额,0表示免费
    /**
     * 付费看微信开关
     */
    var show_wechat_pay: Int,
    /**
     * 付费看私信开关
     */
    var show_im_pay: Int,
    val show_distance: Int,//是否显示“详细距离”,1=显示，0=隐藏
    val show_video: Int,//是否显示视频按钮,1=显示，0=隐藏
    val video_public: Int,//征婚视频是否显示在广场,1=显示，0=隐藏
    val have_chat: Int?,//是否打了招呼,1=已打，0=未打
    val have_impression: Int?,//是否有印象标签
    val have_im_unlock: Int?,
    val have_message_me: Int?,//是否对用户有社区粉丝通知权限：0=否
    //1=是,我可以免费和他对话，其他人需要解锁才能对话
    val is_chat: Int,//是否是双向好友,1=是，0=否
    /**
     * 临时（他人）聊天权限：
     * 0->此人不能聊天
     * 1->此人可以和你聊天
     * 没有数据默认为0
     */
    var im_status: Int?,
    val sex: Int,//性别，0未设置，1男，2女
    val grade: Int,
    val wechat: String?,//申请查看用户微信得到的微信号
    val qq_sn: String?,//qq号
    val album_auth: Int,//相册是否设置了查看权限（当前用户是否已设置），0为没有设置，1为已设置
    val is_vip: Int,//是否是vip：0->不是,1->是
    val rank: Int,//我的排序
    val to_attribute: Int,//物种
    val teamp2p_forbid_status: Int?,//发起队聊封禁状态：0->未封禁,1->封禁
    val teamp2p_expire_tips: String?,//发起队聊封禁状态截止时间提示
    val teamp2p_banner_status: Int?,//发起队聊横幅展示权限：0->不展示,1->展示
    val teamp2p_banner_text: String?,//发起队聊横幅文案
    val teamp2p_title_text: String?,//发起队聊标题文案
    val teamp2p_button_text: String?,//发起队聊按钮文案
    val wechat_teamp2p_msg: String?,//发起队聊成功弹窗文案
    val wechat_teamp2p_msg_type: Int,//发起队聊成功弹窗文案中微信对应的文本颜色
//	1：纯黑
    //2：品红
    val button_img: String?,
    val button_type: Int,//聊天按钮类型：1-》免费，2-》聊天币
    val free_im_num: Int,//免费聊天币数量，默认为1
    val now_free_im_num: Int,//剩余的免费聊天币数量
    val e_button_tips: String?,//剩余免费聊天币数不为0时的提示
    val e_im_tips: String?,//剩余聊天币数不为0，但是当前用户的剩余聊天币数不足时的提示
    val wait_tips: String?,//剩余免费聊天币数为0时的提示
    val reply_status: Int?,
    val team_reply_status: Int,
    val teamp2p_status: Int,//是否助力退款：0->不展示,1->展示
    val create_teamp2p_user: Int,//是否允许助力退款：0->未允许,1->允许
    val wechat_must_teamp2p: Int,//是否要去助力退款：0->不要,1->要
    val wechat_apply_status: Int,//查看微信申请状态：0->未申请,1->申请
    val wechat_again_apply: String?,//再次申请查看微信额外解锁费用
    val teamp2p_time: Long,//距离发送下一次助力申请的倒计时秒数：
//		0->可以申请
//		>0->返回秒数
    val team_success_status: Int,//是否展示发起队聊成功弹窗：0->不展示,1->展示
    val history_cancel_teamp2p: Int,//历史是否取消了发起队聊：0->未取消,1->取消了
    val p2p_id: String?,//聊天id
    val im_button_img: String?,//私信按钮图标
    val im_forbid_status: Int, // 是否禁言
)

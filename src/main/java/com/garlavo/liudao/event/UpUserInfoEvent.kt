package com.garlavo.liudao.event

import com.garlavo.liudao.model.entity.UserInfoEntity

/**
 * 更新用户信息事件
 */
data class UpUserInfoEvent(val type: Int, val userInfo: UserInfoEntity?)

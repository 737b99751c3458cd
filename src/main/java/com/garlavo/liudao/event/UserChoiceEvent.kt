package com.garlavo.liudao.event

/**
 * 用户选择男女、在线状态和认证状态
 */
data class UserChoiceEvent(val sex: Int, val online: Int?, val isAuth: Int?)

package com.garlavo.liudao.model.event

/**
 * 搜索条件变更
 */
data class UserChoiceEvent(val sex: Int, val online: Int, val isAuth: Int)

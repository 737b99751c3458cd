package com.garlavo.liudao.model.event

/*
 * 支付宝更新数据通知
 */
data class AlipayUpdateEvent(val account: String?, val name: String?)

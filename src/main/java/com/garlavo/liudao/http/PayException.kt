package com.garlavo.liudao.http

/**
 * 支付结果查询失败，[ResultObserver.onError] 把 message 交给 onFailure
 */
class PayException(message: String?) : Exception(message)

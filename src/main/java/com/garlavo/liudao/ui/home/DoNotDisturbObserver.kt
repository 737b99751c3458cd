/*
 * An observer that only logs whether a request succeeded or failed, adding the error code to the
 * failure message.
 */
package com.garlavo.liudao.ui.home

import com.garlavo.liudao.http.ResultObserver
import com.renvafen.utils.LogHelper

class DoNotDisturbObserver: ResultObserver<Any>() {
    override fun onSuccess(result: Any?) {
        LogHelper.info("勿扰模式开启/关闭成功")
    }

    override fun onFailure(errorCode: String?) {
        LogHelper.error("勿扰模式开启/关闭失败$errorCode")
    }
}

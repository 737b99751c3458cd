/*
 * Consumer for the WeChat ID submit response. On success it writes a non-null ID into the cached
 * user info, then posts refresh_user_access on RxBus.
 */
package com.garlavo.liudao.ui.chat

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.http.HttpResult
import io.reactivex.functions.Consumer

/**
 * @Description 微信号提交回调
 */
class WechatSaveConsumer<T>(private val wechat: String?) : Consumer<Any> {

    override fun accept(o: Any) {
        handleResult(o as HttpResult<Any>)
    }

    fun handleResult(result: HttpResult<Any>) {
        if (result.isSuccess) {
            // A null ID skips the cache write but still posts the refresh event.
            if (wechat != null) {
                LocalDataCache.run {
                    val table = userInfoTable
                    table.wechat = wechat
                    saveUserInfo(table)
                }
            }
            RxBus.getInstance().post("refresh_user_access")
        }
    }
}

/*
 * On a successful save, writes the WeChat id into the cached user entity and the user table,
 * persists the table, and posts UpUserInfoEvent code 3.
 */
package com.garlavo.liudao.ui.person

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.UpUserInfoEvent
import com.garlavo.liudao.http.HttpResult
import io.reactivex.functions.Consumer

class WechatSaveConsumer(private val wechat: String):Consumer<Any> {
    override fun accept(any: Any) {
        handleResult(any as HttpResult<Any>)
    }

    fun handleResult(result: HttpResult<Any>) {
        if (result.isSuccess) {
            val info = LocalDataCache.userInfoEntity?.apply { this.wechat = this@WechatSaveConsumer.wechat }
            val table = LocalDataCache.userInfoTable
            table.wechat = wechat
            LocalDataCache.saveUserInfo(table)
            // The event carries the entity, null if no user is cached.
            RxBus.getDefault().post(UpUserInfoEvent(3, info))
        }
    }
}

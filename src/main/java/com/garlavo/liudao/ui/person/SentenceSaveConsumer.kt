/*
 * Runs as a doOnNext step: after a successful response it writes the saved sentence into the
 * cached user and posts the change on the RxBus.
 */
package com.garlavo.liudao.ui.person

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.UpUserInfoEvent
import com.garlavo.liudao.http.HttpResult
import io.reactivex.functions.Consumer

class SentenceSaveConsumer(private val sentence: String):Consumer<Any> {
    override fun accept(any: Any) {
        handleResult(any as HttpResult<Any>)
    }

    fun handleResult(result: HttpResult<Any>) {
        if (result.isSuccess) {
            val info = LocalDataCache.userInfoEntity?.apply { this.sentence = this@SentenceSaveConsumer.sentence }
            // Posted even with no cached user, carrying null info.
            RxBus.getDefault().post(UpUserInfoEvent(10, info))
        }
    }
}

/*
 * RxJava Consumer that stores the submitted impression text locally, stamped with the current
 * time, when the HttpResult succeeds. Failed results cause no local write.
 */
package com.garlavo.liudao.ui.chat

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.table.ChatImpressTable
import io.reactivex.functions.Consumer

/**
 * @Description 印象提交回调
 */
class ImpressSaveConsumer<T>(private val impress: String) : Consumer<Any> {

    override fun accept(o: Any) {
        handleResult(o as HttpResult<Any>)
    }

    fun handleResult(result: HttpResult<Any>) {
        if (result.isSuccess) {
            LocalDataCache.saveChatImpress(ChatImpressTable(System.currentTimeMillis(), impress))
        }
    }
}

/*
 * Stores an auto-reply text locally once the server reports success. As an RxJava Consumer, it
 * casts each emitted value to HttpResult and passes it to handleResult.
 */
package com.garlavo.liudao.ui.chat

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.table.ChatAutoReplyTable
import io.reactivex.functions.Consumer

/**
 * @Description 自动回复提交回调
 */
class AutoReplySaveConsumer<T>(private val autoReply: String) : Consumer<Any> {

    override fun accept(o: Any) {
        handleResult(o as HttpResult<Any>)
    }

    fun handleResult(result: HttpResult<Any>) {
        if (result.isSuccess) {
            // The current epoch-millisecond time is stored alongside the reply text.
            val autoReplyTable = ChatAutoReplyTable(System.currentTimeMillis(), autoReply)
            LocalDataCache.saveChatAutoReply(autoReplyTable)
        }
    }
}

/*
 * RxJava map step that narrows a response holding a string map to its reply_text value, keeping
 * message and code.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.http.HttpResult
import io.reactivex.functions.Function

object ReplyTextMapper : Function<HttpResult<Map<String, String>>, HttpResult<String>> {

    override fun apply(t: HttpResult<Map<String, String>>): HttpResult<String> {
        return toReplyText(t)
    }

    private fun toReplyText(t: HttpResult<Map<String, String>>): HttpResult<String> {
        // Data becomes null when the map is null or has no reply_text entry.
        return HttpResult(t.message, t.code, t.data?.get("reply_text"))
    }
}

/*
 * Logs the result of a collect or uncollect request: the task id on success, the message on
 * failure.
 */
package com.garlavo.liudao.ui.breaks

import com.garlavo.liudao.http.ResultObserver
import com.renvafen.utils.LogHelper

class CollectObserver(private val taskId: String?) : ResultObserver<Any>() {
    override fun onSuccess(data: Any?) {
        LogHelper.info("收藏/取消收藏成功${taskId}")
    }

    override fun onFailure(message: String?) {
        LogHelper.error("收藏/取消收藏失败$message")
    }
}

/*
 * HTTP result observer that only logs whether an impression comment submission succeeded,
 * including the failure message.
 */
package com.garlavo.liudao.ui.chat

import com.garlavo.liudao.http.ResultObserver
import com.renvafen.utils.LogHelper

/**
 * @Description 印象评价提交结果日志
 */
class ImpressCommentCallback : ResultObserver<Any>() {
    override fun onSuccess(o: Any?) {
        LogHelper.info("触发印象评价提交成功")
    }

    override fun onFailure(s: String?) {
        LogHelper.error("触发印象评价提交失败>>>$s")
    }
}

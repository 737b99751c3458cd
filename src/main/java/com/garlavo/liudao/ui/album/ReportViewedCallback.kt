/*
 * Logs the outcome of reporting an album as viewed, with the failure message appended on error.
 */
package com.garlavo.liudao.ui.album

import com.garlavo.liudao.http.ResultObserver
import com.renvafen.utils.LogHelper

class ReportViewedCallback : ResultObserver<Any>() {

    override fun onSuccess(data: Any?) {
        LogHelper.info("上报已查看成功")
    }

    override fun onFailure(s: String?) {
        LogHelper.info("上报已查看失败>>>$s")
    }
}

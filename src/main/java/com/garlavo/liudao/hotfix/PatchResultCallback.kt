/*
 * Implements the Robust callback by logging each stage (fetching the patch list, downloading the
 * patch, loading it) with the patch id and title it was created with. Nothing is retried and
 * nothing is returned; exceptions only reach the error log.
 */
package com.garlavo.liudao.hotfix

import com.meituan.robust.Patch
import com.meituan.robust.RobustCallBack
import com.renvafen.utils.LogHelper

/**
 * 记录补丁 [patchId]（[title]）的下载与加载结果
 */
class PatchResultCallback(private val patchId: String?, private val title: String?) : RobustCallBack {
    override fun onPatchListFetched(result: Boolean, isNet: Boolean, patches: MutableList<Patch>?) {
        LogHelper.info("补丁列表[$patchId]获取${if (result) "成功" else "失败"}")
    }

    override fun onPatchFetched(result: Boolean, isNet: Boolean, patch: Patch?) {
        LogHelper.info("补丁[$patchId]$title 下载${if (result) "成功" else "失败"}")
    }

    override fun onPatchApplied(result: Boolean, patch: Patch?) {
        LogHelper.info("补丁[$patchId]$title 加载${if (result) "成功" else "失败"}")
    }

    override fun logNotify(log: String?, where: String?) {
        LogHelper.info("补丁[$patchId] $where: $log")
    }

    override fun exceptionNotify(throwable: Throwable?, where: String?) {
        // Only the message is logged, not the stack trace, and a null throwable logs null.
        LogHelper.error("补丁[$patchId] $where: ${throwable?.message}")
    }
}

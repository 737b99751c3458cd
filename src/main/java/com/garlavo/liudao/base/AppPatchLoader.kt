/*
 * Fetches hot-fix patch metadata from AppPatchModel, observing the result through ioToMainThread.
 * On success with a patch file, it starts a Robust PatchExecutor with a PatchLoader and a
 * PatchResultCallback, both keyed by the patch id.
 */
package com.garlavo.liudao.base

import android.content.Context
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.hotfix.PatchLoader
import com.garlavo.liudao.hotfix.PatchResultCallback
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.model.AppPatchModel
import com.garlavo.liudao.model.entity.AppPatchEntity
import com.renvafen.utils.LogHelper
import com.meituan.robust.PatchExecutor

class AppPatchLoader(val context: Context) {

    fun loadAppPatch() {
        requestAppPatch()
    }

    private fun requestAppPatch() {
        // If getAppPatch returns null, the safe-call chain subscribes to nothing, so neither
        // callback runs.
        AppPatchModel().getAppPatch()?.ioToMainThread()?.subscribeWith(object : ResultObserver<AppPatchEntity>() {
            override fun onSuccess(data: AppPatchEntity?) {
                // A response with no data or no file is skipped silently.
                if (data?.file != null) {
                    PatchExecutor(context, PatchLoader(data.id, data.md5, data.file), PatchResultCallback(data.id, data.title)).start()
                }
            }

            override fun onFailure(msg: String?) {
                // Failure is only logged and never retried here.
                LogHelper.error("获取app补丁信息失败>>>$msg")
            }

        })
    }
}

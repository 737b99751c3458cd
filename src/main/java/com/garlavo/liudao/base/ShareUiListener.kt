/*
 * Shows one toast for each QQ share outcome and ignores warnings. It keeps the application
 * context, so the caller's activity is not held.
 */
package com.garlavo.liudao.base

import android.content.Context
import com.renvafen.utils.UiUtils
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

/**
 * QQ 分享结果的回调，以 toast 告知结果
 */
class ShareUiListener(context: Context) : IUiListener {
    private val context: Context = context.applicationContext

    override fun onComplete(o: Any?) = UiUtils.showToast(context, "分享成功")

    override fun onError(e: UiError?) = UiUtils.showToast(context, "分享失败")

    override fun onCancel() = UiUtils.showToast(context, "分享取消")

    override fun onWarning(code: Int) {}
}

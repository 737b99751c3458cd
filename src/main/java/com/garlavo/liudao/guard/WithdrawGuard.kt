/*
 * Lets a withdrawal go on only when an account string is set and the balance is at least 100.
 * Otherwise one toast is shown and the callback is never called.
 */
package com.garlavo.liudao.guard

import android.content.Context
import com.renvafen.router.RouteCallback2
import com.renvafen.router.RouteDialogStep
import com.renvafen.utils.UiUtils

class WithdrawGuard(private val context: Context, private val alipayAccount: String?,
                    private val balance: Double) : RouteDialogStep {
    override fun check(callback: RouteCallback2?) {
        if (alipayAccount.isNullOrEmpty()) {
            UiUtils.showToast(context, "请先绑定支付宝账号")
        } else if (balance < 100) {
            UiUtils.showToast(context, "满100元后才能提现")
        } else {
            callback?.proceed()
        }
    }
}

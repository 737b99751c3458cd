/*
 * Blocks the route with a toast when the cached user's attribute equals 4; otherwise the chain
 * continues through the callback.
 */
package com.garlavo.liudao.guard

import android.content.Context
import com.garlavo.liudao.LocalDataCache
import com.renvafen.router.RouteCallback2
import com.renvafen.router.RouteDialogStep
import com.renvafen.utils.UiUtils

/**
 * 危险气质用户拦截
 */
class DangerAttributeInterceptor(private val context: Context) : RouteDialogStep {

    override fun intercept(callback: RouteCallback2?) {
        val entity = LocalDataCache.userInfoTable
        if (entity.attribute == 4) {
            UiUtils.showToast(context, "INVALID_REQUEST_EXCEPTION")
        } else {
            // The callback is nullable, so a null callback ends the route silently even on
            // success.
            callback?.proceed()
        }
    }

}

/*
 * Gates opening a user's home page. An anonymous target only gets a toast. If the cached sex2 is 1
 * and another user's gender is 1, a different toast is shown. Every other case calls proceed.
 */
package com.garlavo.liudao.guard

import android.content.Context
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.renvafen.router.RouteCallback2
import com.renvafen.router.RouteDialogStep
import com.renvafen.utils.UiUtils

class HomeVisitGuard(private val context: Context, private val userId: String?,
                     private val gender: Int?, private val anonymous: Boolean = false) : RouteDialogStep {
    override fun check(callback: RouteCallback2?) {
        if (anonymous) {
            UiUtils.showToast(context, context.getString(R.string.view_anonymous_user_home_tip))
        } else {
            // isCurrentUser is checked first, so one's own page always proceeds, and a null gender
            // proceeds too. Example: sex2 = 1, gender = 1, another user → toast.
            if (!LocalDataCache.isCurrentUser(userId) && (LocalDataCache.sex2 == 1 && gender != null && gender == 1)) {
                UiUtils.showToast(context, context.getString(R.string.view_males_user_home_tip))
            } else {
                callback?.proceed()
            }
        }
    }
}

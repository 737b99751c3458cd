/*
 * Blocks opening a user home when the target is flagged anonymous, or when a cached sex2 of 1
 * views another user whose sexType is 1. Both cases only show a toast. All other cases proceed,
 * including a null anonymousFlag or sexType.
 */
package com.garlavo.liudao.guard

import android.content.Context
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.renvafen.router.RouteCallback2
import com.renvafen.router.RouteDialogStep
import com.renvafen.utils.UiUtils

/**
 * 进入用户首页前的拦截
 */
class UserHomeInterceptor(private val context: Context,
                          private val targetUserId: String?,
                          private val sexType: Int?, //1.男性；2.女性
                          private val anonymousFlag: Int?//0.否；1.是
) : RouteDialogStep {
    override fun execute(callback: RouteCallback2?) {
        if (anonymousFlag != null && anonymousFlag == 1){
            UiUtils.showToast(context, context.getString(R.string.view_anonymous_user_home_tip))
        } else if (!LocalDataCache.isCurrentUser(targetUserId) && LocalDataCache.sex2 == 1 && sexType != null && sexType == 1){
            // The anonymous check comes first, so an anonymous target shows that toast even when
            // this condition would also hold.
            UiUtils.showToast(context, context.getString(R.string.view_males_user_home_tip))
        } else {
            callback?.proceed()
        }
    }
}

/*
 * Decides whether a user home page may be opened, using the target's flags passed in and the
 * viewer's sex from the cache. Checks run in a fixed order: anonymous target, then the sex rule,
 * then the block flag. The first one that matches shows a toast and returns without calling
 * proceed.
 */
package com.garlavo.liudao.guard

import android.content.Context
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.genderPronoun
import com.renvafen.router.RouteCallback2
import com.renvafen.router.RouteDialogStep
import com.renvafen.utils.UiUtils

/**
 * 主页访问拦截
 */
class HomePageAccessInterceptor(private val context: Context, private val sex: Int?,
                                private val hideFlag: Int?, private val anonymousFlag: Int?,
                                private val blockedFlag: Int?) : RouteDialogStep {

    override fun intercept(callback: RouteCallback2?) {
        if (anonymousFlag == 1) {
            // 匿名者主页
            UiUtils.showToast(context, context.getString(R.string.view_anonymous_user_home_tip))
            return
        }
        // A target hideFlag of 1 skips this rule, so such a target falls straight through to the
        // block check below.
        if (hideFlag != 1 && LocalDataCache.sex2 == 1) {
            // 访客为男性时
            if (sex != null && sex == 1) {
                // 禁用男性主页
                UiUtils.showToast(context, context.getString(R.string.view_males_user_home_tip))
                return
            }
        }
        if (blockedFlag == 1) {
            UiUtils.showToast(context, "无法访问${sex.genderPronoun()}的主页")
        } else {
            callback?.proceed()
        }
    }

}

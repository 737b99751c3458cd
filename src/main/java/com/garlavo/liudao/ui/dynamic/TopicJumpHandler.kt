/*
 * Route interceptor for topic pages: navigation goes on only when the app config's topic_jump is
 * 1; otherwise the callback is never called.
 */
package com.garlavo.liudao.ui.dynamic

import com.garlavo.liudao.LiuDaoApplication
import com.renvafen.router.RouteCallback2
import com.renvafen.router.RouteDialogStep

/**
 * 话题跳转
 */
object TopicJumpHandler : RouteDialogStep {

    override fun intercept(callback: RouteCallback2?) {
        val display = LiuDaoApplication.instance.appConfig?.display
        if (display?.topic_jump == 1) {
            callback?.onResult()
        }
    }
}

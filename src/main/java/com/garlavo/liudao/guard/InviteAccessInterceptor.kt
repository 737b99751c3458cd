/*
 * Gates opening an invite chat by the type of the invite config passed in. Type 1 may demand album
 * auth or VIP through a dialog whose positive button routes to the auth or VIP page. Type 2 shows
 * the config's message as a toast, and type 3 stops silently. A null invite, a null type or any
 * other type falls through to proceed, as does type 1 when the user meets both requirements.
 */
package com.garlavo.liudao.guard

import android.content.Context
import android.view.View
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.AppConfigEntity
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.widget.CommonAlertDialog
import com.renvafen.router.RouteCallback2
import com.renvafen.router.RouteDialogStep
import com.renvafen.router.Router
import com.renvafen.utils.UiUtils

/**
 * 约聊访问拦截
 */
class InviteAccessInterceptor(private val context: Context, private val invite: AppConfigEntity.Invite?) : RouteDialogStep {
    override fun intercept(callback: RouteCallback2?) {
        when (invite?.type) {
            // 授权
            1 -> {
                val entity = LocalDataCache.userInfoTable
                // Auth is checked before VIP, so a user lacking both sees only the auth dialog.
                if (invite.is_auth == 1 && entity.album_auth != 1) {
                    CommonAlertDialog(context)
                            .show2()
                            .setMessage(context.getString(R.string.auth_can_invite_tip))
                            .setPositiveButton(context.getString(R.string.to_auth), InviteAuthListener())
                            .setNegativeButton(context.getString(R.string.cancel))
                            .setCanceledOnTouchOutside(true)
                            .show()
                    return
                }

                if (invite.is_vip == 1 && entity.is_vip != 1) {
                    CommonAlertDialog(context)
                            .show2()
                            .setMessage(context.getString(R.string.vip_can_invite_tip))
                            .setPositiveButton(context.getString(R.string.become_vip), InviteVipListener())
                            .setNegativeButton(context.getString(R.string.cancel))
                            .setCanceledOnTouchOutside(true)
                            .show()
                    return
                }
            }
            // 提示
            2 -> {
                UiUtils.showToast(context, invite.msg_text)
                return
            }
            // 禁用
            3 -> {
                // Returns with no toast or dialog, so the route simply ends.
                return
            }
        }
        callback?.proceed()
    }

    /**
     * Each listener starts a new route to its page with a PostEventRouter callback; neither holds
     * or resumes the blocked route's callback.
     */
    private class InviteAuthListener : View.OnClickListener {
        override fun onClick(v: View?) {
            Router.instance.buildRequest("liudao://auth")
                    .withCallback(PostEventRouter())
                    .navigate()
        }
    }

    private class InviteVipListener : View.OnClickListener {
        override fun onClick(v: View?) {
            Router.instance.buildRequest("liudao://vip")
                    .withCallback(PostEventRouter())
                    .navigate()
        }
    }

}

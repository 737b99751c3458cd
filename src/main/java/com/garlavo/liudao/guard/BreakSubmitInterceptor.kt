/*
 * Decides whether the cached user may submit, branching on the user's sex value. A user with sex 2
 * must have album_auth 1; every other sex value must have is_vip 1. A user who meets that
 * requirement is then refused, with a toast, when requiredSex matches the value excluded for that
 * branch. Only a user who clears both checks proceeds. A failed requirement shows a cancelable
 * dialog whose button routes to the auth or vip page instead of resuming the route.
 */
package com.garlavo.liudao.guard

import android.content.Context
import android.view.View
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.widget.CommonAlertDialog
import com.renvafen.router.RouteCallback2
import com.renvafen.router.RouteDialogStep
import com.renvafen.router.Router
import com.renvafen.utils.UiUtils

/**
 * 投稿前的拦截
 */
class BreakSubmitInterceptor(private val context: Context,
                             private val requiredSex: Int?
) : RouteDialogStep {
    override fun execute(callback: RouteCallback2?) {
        val user_info_table = LocalDataCache.userInfoTable
        // Any value other than 2, including 0 or an unset value, takes the vip branch.
        if (user_info_table.sex == 2){
            if (user_info_table.album_auth != 1){
                // The requirement is checked before requiredSex, so an unverified user gets this
                // dialog whatever requiredSex is.
                CommonAlertDialog(context)
                    .show2()
                    .setMessage(context.getString(R.string.auth_can_break_submit_tip))
                    .setPositiveButton(context.getString(R.string.to_auth), SubmitAuthClickListener)
                    .setNegativeButton(context.getString(R.string.cancel))
                    .setCanceledOnTouchOutside(true)
                    .show()
            } else if (requiredSex != null && requiredSex == 2){
                // Example: a user with sex 2 and album_auth 1, with requiredSex 2, gets this toast
                // and the route stops. A null requiredSex never blocks.
                UiUtils.showToast(context, "仅限男性投稿")
            } else {
                callback?.proceed()
            }
        } else {
            if (user_info_table.is_vip != 1){
                CommonAlertDialog(context)
                    .show2()
                    .setMessage(context.getString(R.string.vip_can_break_submit_tip))
                    .setPositiveButton(context.getString(R.string.become_vip), SubmitVipClickListener)
                    .setNegativeButton(context.getString(R.string.cancel))
                    .setCanceledOnTouchOutside(true)
                    .show()
            } else if (requiredSex != null && requiredSex == 1){
                // Example: a user with sex 1 and is_vip 1, with requiredSex 1, is stopped here. A
                // requiredSex of 2 passes in this branch.
                UiUtils.showToast(context, "仅限女性投稿")
            } else {
                callback?.proceed()
            }
        }
    }

    object SubmitAuthClickListener : View.OnClickListener{
        override fun onClick(view: View?) {
            Router.getInstance().buildRequest("liudao://auth")
                .withCallback(PostEventRouter())
                .navigate()
        }
    }

    object SubmitVipClickListener : View.OnClickListener{
        override fun onClick(view: View?) {
            Router.getInstance().buildRequest("liudao://vip")
                .withCallback(PostEventRouter())
                .navigate()
        }
    }
}

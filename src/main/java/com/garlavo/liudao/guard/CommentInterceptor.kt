/*
 * Gates commenting using the cached user record. Official accounts pass at once. Otherwise a user
 * with sex 2 must have album_auth 1, and a user with sex 1 must have is_vip 1; a failing user gets
 * a cancelable dialog that links to the auth or vip page, and the callback is dropped. Any other
 * sex value passes with no check.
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

/**
 * 评论拦截
 */
class CommentInterceptor(private val context: Context) : RouteDialogStep {
    /**
     * Official accounts skip the checks and proceed straight away.
     */
    override fun execute(callback: RouteCallback2?) {
        val userTable = LocalDataCache.userInfoTable
        if (userTable.is_official == 1){
            //官方
            callback?.proceed()
        } else {
            // Only 2 and 1 are checked here. Unlike the submit check, a user whose sex is neither
            // 1 nor 2 is not asked to become vip.
            if (userTable.sex == 2){
                //女
                if (userTable.album_auth != 1){
                    //未验证
                    CommonAlertDialog(context)
                        .show2()
                        .setMessage(context.getString(R.string.auth_can_comment_tip))
                        .setPositiveButton(context.getString(R.string.to_auth), CommentAuthClickListener)
                        .setNegativeButton(context.getString(R.string.cancel))
                        .setCanceledOnTouchOutside(true)
                        .show()
                } else {
                    // A verified user with sex 2 proceeds whatever their vip status.
                    callback?.proceed()
                }
            } else if (userTable.sex == 1) {
                //男
                if (userTable.is_vip != 1){
                    //未vip
                    CommonAlertDialog(context)
                        .show2()
                        .setMessage(context.getString(R.string.vip_can_comment_tip))
                        .setPositiveButton(context.getString(R.string.become_vip), CommentVipClickListener)
                        .setNegativeButton(context.getString(R.string.cancel))
                        .setCanceledOnTouchOutside(true)
                        .show()
                } else {
                    // A vip user with sex 1 proceeds whatever their album_auth value.
                    callback?.proceed()
                }
            } else {
                // This covers sex values such as 0 or an unset value, which proceed with no
                // requirement.
                callback?.proceed()
            }
        }
    }

    /**
     * The listener only starts a new navigation; it holds no state and does not resume the blocked
     * comment route.
     */
    object CommentAuthClickListener : View.OnClickListener{
        override fun onClick(view: View?) {
            Router.getInstance().buildRequest("liudao://auth")
                .withCallback(PostEventRouter())
                .navigate()
        }
    }

    object CommentVipClickListener : View.OnClickListener{
        override fun onClick(view: View?) {
            Router.getInstance().buildRequest("liudao://vip")
                .withCallback(PostEventRouter())
                .navigate()
        }
    }
}

/*
 * Decides whether a banner's route may go on by checking the banner's flags against the cached
 * user record. When a check fails, it shows a cancelable dialog and never calls the callback. The
 * dialog's positive button starts a separate navigation to the vip page, the auth page or the
 * configured invite web page. Only a banner that passes every check lets the original route
 * proceed. The click listeners are stateless singletons, shared by every interceptor instance.
 */
package com.garlavo.liudao.guard

import android.content.Context
import android.view.View
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.BannerListEntity
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.widget.CommonAlertDialog
import com.renvafen.router.RouteCallback2
import com.renvafen.router.RouteDialogStep
import com.renvafen.router.Router

/**
 * banner拦截层
 */
class BannerInterceptor(private val context: Context,private val banner: BannerListEntity?) : RouteDialogStep {
    /**
     * The checks run in a fixed order (vip, then auth, then partner), and the first failing one
     * wins. For example, a banner with is_vip=1 and is_auth=1, seen by a user with is_vip=0 and
     * album_auth=0, shows only the vip dialog.
     */
    override fun execute(callback: RouteCallback2?) {
        val user_info_table = LocalDataCache.userInfoTable
        // A null banner fails all three conditions and proceeds. For the partner check, any rank
        // of zero or below counts as not qualifying.
        if (banner != null && banner.is_vip == 1 && user_info_table.is_vip != 1){
            //Vip拦截
            CommonAlertDialog(context)
                .show2()
                .setMessage(context.getString(R.string.vip_can_use_tip))
                .setPositiveButton(context.getString(R.string.become_vip), VipClickListener)
                .setNegativeButton(context.getString(R.string.cancel))
                .setCanceledOnTouchOutside(true)
                .show()
        } else if (banner != null && banner.is_auth == 1 && user_info_table.album_auth != 1){
            //验证拦截
            CommonAlertDialog(context)
                .show2()
                .setMessage(context.getString(R.string.auth_can_use_tip))
                .setPositiveButton(context.getString(R.string.to_auth), AuthClickListener)
                .setNegativeButton(context.getString(R.string.cancel))
                .setCanceledOnTouchOutside(true)
                .show()
        } else if (banner != null && banner.is_partne == 1 && user_info_table.rank <= 0){
            //合伙人邀请拦截
            CommonAlertDialog(context)
                .show2()
                .setMessage(context.getString(R.string.join_can_use_tip))
                .setPositiveButton(context.getString(R.string.become_invite), InviteClickListener)
                .setNegativeButton(context.getString(R.string.cancel))
                .setCanceledOnTouchOutside(true)
                .show()
        } else {
            // This is the only path that continues the route. The dialog paths drop the callback,
            // so tapping a dialog button starts a fresh navigation rather than resuming this one.
            callback?.proceed()
        }
    }

    object VipClickListener : View.OnClickListener{
        override fun onClick(view: View?) {
            Router.getInstance().buildRequest("liudao://vip")
                .withCallback(PostEventRouter())
                .navigate()
        }
    }

    object AuthClickListener : View.OnClickListener{
        override fun onClick(view: View?) {
            Router.getInstance().buildRequest("liudao://auth")
                .withCallback(PostEventRouter())
                .navigate()
        }
    }

    object InviteClickListener : View.OnClickListener{
        override fun onClick(view: View?) {
            // The invite link is read from the app config when the button is tapped, not when the
            // dialog is built. If the config or invite_button is null, the url param is passed as
            // null.
            val url = LiuDaoApplication.instance.appConfig?.invite_button
            Router.getInstance().buildBundleRequest("liudao://web")
                .param("url", url?.link)
                .withCallback(PostEventRouter())
                .navigate()
        }
    }
}

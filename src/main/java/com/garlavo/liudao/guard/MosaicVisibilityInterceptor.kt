/*
 * Decides whether a route guarded by mosaic visibility may go on, using only flags the caller
 * passes in. The male restriction is checked first and shows a toast. The VIP-only case shows a
 * dialog leading to the VIP page and logs a click event with the viewer and home user ids.
 * Otherwise the route proceeds.
 */
package com.garlavo.liudao.guard

import android.content.Context
import android.view.View
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.widget.CommonAlertDialog
import com.renvafen.router.RouteCallback2
import com.renvafen.router.RouteDialogStep
import com.renvafen.router.Router
import com.renvafen.utils.UiUtils

/**
 * 马赛克可见性拦截
 */
class MosaicVisibilityInterceptor(private val context: Context, private val maleRestricted: Boolean, private val vipOnly: Boolean?,
                                  private val viewerRank: Int, private val requiredRank: Int?, private val homeUserId: String?) : RouteDialogStep {

    override fun intercept(callback: RouteCallback2?) {
        if (maleRestricted) {// 男性头像或主页受限
            UiUtils.showToast(context, "男士头像和主页仅限认证女性查看")
        } else if (vipOnly == true && viewerRank >= requiredRank ?: 0) {// VIP 等级专属用户
            CommonAlertDialog(context)
                    .show2()
                    .setMessage(context.getString(R.string.vip_user_visible))
                    .setPositiveButton(context.getString(R.string.become_vip), MosaicVipListener())
                    .setNegativeButton(context.getString(R.string.cancel))
                    .setCanceledOnTouchOutside(true)
                    .show()

            // 马赛克点击统计
            StatsTracker.getInstance().newEvent("click_mosaic_user")
                    .addParam("user_id", LocalDataCache.userId)
                    .addParam("homeuser_id", homeUserId)
                    .send()
        } else {
            callback?.proceed()
        }
    }

    private class MosaicVipListener : View.OnClickListener {
        override fun onClick(v: View?) {
            Router.instance.buildRequest("liudao://vip")
                    .withCallback(PostEventRouter())
                    .navigate()
        }
    }

}

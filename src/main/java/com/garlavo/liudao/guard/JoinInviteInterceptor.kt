/*
 * Gates the invite-exclusive feature using the cached user profile. A user whose attribute maps to
 * ATTRIBUTE_DANGER gets a toast. A sex 2 user with rank 0 or below gets a dialog leading to the
 * invite web page, and a sex 1 non-VIP user gets one leading to the VIP page. Everyone else
 * proceeds, and no dialog resumes the route.
 */
package com.garlavo.liudao.guard

import android.content.Context
import android.view.View
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.model.enums.AttributeEnum
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.widget.CustomActionDialog
import com.renvafen.router.RouteCallback2
import com.renvafen.router.RouteDialogStep
import com.renvafen.router.Router
import com.renvafen.utils.UiUtils

/**
 * 约聊专享拦截
 */
class JoinInviteInterceptor(private val context: Context) : RouteDialogStep {

    override fun intercept(callback: RouteCallback2?) {
        val entity = LocalDataCache.userInfoTable
        if (AttributeEnum.getEnumType(entity.attribute) == AttributeEnum.ATTRIBUTE_DANGER) {
            UiUtils.showToast(context, "INVALID_REQUEST_EXCEPTION")
            return
        }

        val sex = entity.sex
        // Rank 0 counts as lacking the right; rank 1 proceeds. A sex value other than 1 or 2 skips
        // both checks and proceeds.
        if (sex == 2 && entity.rank <= 0) {
            // 女性禁用权限
            CustomActionDialog(context)
                    .show3()
                    .setMessage(context.getString(R.string.join_can_use_tip))
                    .setPositiveButton(context.getString(R.string.become_invite), BecomeInviteListener())
                    .setCanceledOnTouchOutside(true)
                    .show()
        } else if (sex == 1 && entity.is_vip != 1) {
            // 男性禁用权限
            CustomActionDialog(context)
                    .show3()
                    .setMessage(context.getString(R.string.vip_can_use_tip))
                    .setPositiveButton(context.getString(R.string.become_vip), JoinVipListener())
                    .setCanceledOnTouchOutside(true)
                    .show()
        } else {
            callback?.proceed()
        }
    }

    private class BecomeInviteListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // The link is null when the app config or its invite button is absent; it is passed to
            // the web route as is.
            val url = LiuDaoApplication.instance.appConfig?.invite_button?.link
            Router.instance.buildBundleRequest("liudao://web")
                    .withParam("url", url)
                    .withCallback(PostEventRouter())
                    .navigate()

            // Two events are sent per click, with the same user id and page name.
            StatsTracker.getInstance().newEvent("click_female_invite")
                    .addParam("user_id", LocalDataCache.userId)
                    .addParam("pagename", "沙滩-换城市")
                    .send()
            StatsTracker.getInstance().newEvent("enter_female_invite")
                    .addParam("user_id", LocalDataCache.userId)
                    .addParam("pagename", "沙滩-换城市")
                    .send()
        }
    }

    private class JoinVipListener : View.OnClickListener {
        override fun onClick(v: View?) {
            Router.instance.buildRequest("liudao://vip")
                    .withCallback(PostEventRouter())
                    .navigate()
        }
    }

}

/*
 * Gates publishing using the cached user profile. Official accounts pass at once. Otherwise a sex
 * 2 user without album auth gets an auth dialog, and a sex 1 non-VIP user gets a VIP dialog unless
 * their attribute resolves to ATTRIBUTE_SPECIAL. Everyone else proceeds.
 */
package com.garlavo.liudao.guard

import android.content.Context
import android.view.View
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.model.enums.AttributeEnum
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.widget.CommonAlertDialog
import com.renvafen.router.RouteCallback2
import com.renvafen.router.RouteDialogStep
import com.renvafen.router.Router

/**
 * 可发布权限拦截
 */
class PublishAccessInterceptor(private val context: Context) : RouteDialogStep {

    override fun intercept(callback: RouteCallback2?) {
        val entityLd = LocalDataCache.userInfoTable
        if (entityLd.is_official == 1) {
            // 官方账号直接放行
            callback?.proceed()
            return
        }

        // Resolved before the branches, although only the sex 1 branch reads it.
        val ae = LocalDataCache.getAttribute(entityLd.attribute)
        // The sex 2 check comes first, so the special attribute only exempts sex 1 users from VIP.
        // For example, sex 1 with is_vip 0 and ATTRIBUTE_SPECIAL proceeds, while sex 2 without
        // album auth is still stopped. Any other sex value skips both checks.
        if (entityLd.sex == 2 && entityLd.album_auth != 1) {
            // 女性禁止发布权限
            CommonAlertDialog(context)
                    .show2()
                    .setMessage(context.getString(R.string.auth_can_publish_tip))
                    .setPositiveButton(context.getString(R.string.to_auth), PublishAuthListener())
                    .setNegativeButton(context.getString(R.string.cancel))
                    .setCanceledOnTouchOutside(true)
                    .show()
        } else if (ae != AttributeEnum.ATTRIBUTE_SPECIAL
                && entityLd.sex == 1 && entityLd.is_vip != 1) {
            // 男性禁止发布权限
            CommonAlertDialog(context)
                    .show2()
                    .setMessage(context.getString(R.string.vip_can_publish_tip))
                    .setPositiveButton(context.getString(R.string.become_vip), PublishVipListener())
                    .setNegativeButton(context.getString(R.string.cancel))
                    .setCanceledOnTouchOutside(true)
                    .show()
        } else {
            callback?.proceed()
        }
    }

    /**
     * Listeners start a separate route with a PostEventRouter callback rather than resuming the
     * blocked one.
     */
    private class PublishAuthListener : View.OnClickListener {
        override fun onClick(v: View?) {
            Router.instance.buildRequest("liudao://auth")
                    .withCallback(PostEventRouter())
                    .navigate()
        }
    }

    private class PublishVipListener : View.OnClickListener {
        override fun onClick(v: View?) {
            Router.instance.buildRequest("liudao://vip")
                    .withCallback(PostEventRouter())
                    .navigate()
        }
    }

}

/*
 * Requires album auth from sex 2 users and VIP from sex 1 users before a route continues. An
 * optional ATTRIBUTE_DANGER check runs first and ends the route with a toast. Then the matching
 * dialog is shown and the route stops, or the callback proceeds. The dialog buttons open the auth
 * or VIP page as a fresh route.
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
import com.renvafen.utils.UiUtils

/**
 * 用户授权拦截
 */
class UserAuthRouteInterceptor(private val context: Context, private val restrictDanger: Boolean = false) : RouteDialogStep {

    override fun intercept(callback: RouteCallback2?) {
        val entity = LocalDataCache.userInfoTable
        // restrictDanger defaults to false, so callers must opt in. Without it, a user whose
        // attribute maps to ATTRIBUTE_DANGER is judged only by sex, auth and VIP.
        if (restrictDanger && AttributeEnum.getEnumType(entity.attribute) == AttributeEnum.ATTRIBUTE_DANGER) {
            UiUtils.showToast(context, "INVALID_REQUEST_EXCEPTION")
            return
        }
        if (entity.sex == 2 && entity.album_auth != 1) {
            // 女性禁用权限
            CommonAlertDialog(context)
                    .show2()
                    .setMessage(context.getString(R.string.auth_can_use_tip))
                    .setPositiveButton(context.getString(R.string.to_auth), NavigateToAuthListener())
                    .setNegativeButton(context.getString(R.string.cancel))
                    .setCanceledOnTouchOutside(true)
                    .show()
        } else if (entity.sex == 1 && entity.is_vip != 1) {
            // 男性禁用权限
            CommonAlertDialog(context)
                    .show2()
                    .setMessage(context.getString(R.string.vip_can_use_tip))
                    .setPositiveButton(context.getString(R.string.become_vip), NavigateToVipListener())
                    .setNegativeButton(context.getString(R.string.cancel))
                    .setCanceledOnTouchOutside(true)
                    .show()
        } else {
            // Reached by authorized sex 2 users, VIP sex 1 users and any other sex value, such as
            // 0.
            callback?.proceed()
        }
    }

    private class NavigateToAuthListener : View.OnClickListener {
        override fun onClick(v: View?) {
            Router.instance.buildRequest("liudao://auth")
                    .withCallback(PostEventRouter())
                    .navigate()
        }
    }

    private class NavigateToVipListener : View.OnClickListener {
        override fun onClick(v: View?) {
            Router.instance.buildRequest("liudao://vip")
                    .withCallback(PostEventRouter())
                    .navigate()
        }
    }

}

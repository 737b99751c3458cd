/*
 * Maps each onboarding step to a route URL and opens it, or opens MainActivity when the step has
 * no route. Both public methods share getRouteUrl. navigate mounts the resulting fragment as the
 * activity's root. navigateInFragment routes through a FragmentRouter on the current fragment with
 * replace enabled.
 */
package com.garlavo.liudao.ui.login

import android.content.Intent
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.model.enums.LoginStepEnum
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.ui.MainActivity
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.Router

/**
 * 引导步骤路由导航器 — 根据 LoginStepEnum 分发到对应页面路由
 */
object LoginStepNavigator {

    /**
     * 将 LoginStepEnum 转换为路由 URL
     * 返回 null 表示跳转到主页面
     */
    private fun getRouteUrl(lse: LoginStepEnum): String? {
        // The else branch returns null for every unlisted step, and both callers treat that as
        // onboarding being finished.
        return when (lse) {
            LoginStepEnum.SELECT_SEX -> "liudao://select/sex"
            LoginStepEnum.INVITE_CODE -> {
                // 根据邀请码申请状态决定跳转
                val applyStatus = LocalDataCache.applyInviteEntity?.apply_status
                when (applyStatus) {
                    "0" -> "liudao://invite/applying"
                    "1" -> "liudao://invite/success"
                    "2" -> "liudao://invite/failed"
                    "3" -> "liudao://invite_code/pay"
                    else -> "liudao://invite_code/input"
                }
            }
            LoginStepEnum.SELECT_BIRTHDAY -> "liudao://select/birthday"
            LoginStepEnum.SELECT_BODY -> "liudao://select/body"
            LoginStepEnum.SELECT_STYLE -> "liudao://select/style"
            LoginStepEnum.SELECT_RANGE -> "liudao://select/range"
            LoginStepEnum.SELECT_JOB -> "liudao://select/job"
            LoginStepEnum.SELECT_LABEL -> "liudao://select/label"
            LoginStepEnum.NAME_WECHAT -> "liudao://name/wechat"
            LoginStepEnum.UPLOAD_AVATAR -> "liudao://upload/avatar"
            LoginStepEnum.UPLOAD_ALBUM -> "liudao://upload/album"
            LoginStepEnum.SELECT_SIZE -> "liudao://select/size"
            else -> null
        }
    }

    /**
     * 跳转到主 Activity
     */
    private fun goToMainActivity(activity: BaseActivity) {
        // Finishing after the start removes this activity from the back stack, so Back cannot
        // return to onboarding.
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.finish()
    }

    /**
     * 根据当前步骤枚举跳转到下一步，页面加载到 Activity 中
     */
    fun navigate(lse: LoginStepEnum, activity: BaseActivity) {
        val url = getRouteUrl(lse)
        if (url == null) {
            goToMainActivity(activity)
        } else {
            // ActivityFragmentCallback receives the fragment the router resolves and loads it as
            // root in fl_content.
            Router.getInstance().buildRequest(url)
                .setCallback(ActivityFragmentCallback(activity))
                .go()
        }
    }

    /**
     * 根据当前步骤枚举在 Fragment 内跳转
     */
    fun navigateInFragment(lse: LoginStepEnum, activity: BaseActivity, fragment: BaseFragment) {
        val url = getRouteUrl(lse)
        if (url == null) {
            goToMainActivity(activity)
        } else {
            val builder = Router.getInstance().buildRequest(url)
            // Unlike navigate, the fragment is handed to a FragmentRouter built on the caller's
            // fragment, with replace set to true.
            builder.setCallback(FragmentRouter(fragment).setReplace(true))
                .go()
        }
    }
}

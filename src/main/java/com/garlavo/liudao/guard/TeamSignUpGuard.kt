/*
 * Checks a team-activity sign-up against rules in a fixed order, showing a toast and returning at
 * the first one that fails. The callback's proceed runs only when every rule passes.
 */
package com.garlavo.liudao.guard

import android.content.Context
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.model.entity.TeamListEntity
import com.renvafen.router.RouteCallback2
import com.renvafen.router.RouteDialogStep
import com.renvafen.utils.UiUtils

class TeamSignUpGuard(private val context: Context, private val entity: TeamListEntity?) : RouteDialogStep {
    override fun check(callback: RouteCallback2?) {
        if (entity?.is_self == 1) {
            UiUtils.showToast(context, "无法报名自己的组队活动")
            return
        }
        // With a null entity the safe calls yield null, so this check and the one above both pass.
        if (entity?.status == 1 || entity?.left_time == 0L) {
            UiUtils.showToast(context, "报名活动已结束")
            return
        }
        val data = LocalDataCache.userInfoTable
        val loginGender = data.sex
        // A matching sex is refused. Below, gender 2 needs album_auth 1 and gender 1 needs is_vip
        // 1.
        if (entity?.sex == loginGender) {
            UiUtils.showToast(context, if (loginGender == 2) "该组队仅限男性报名" else "该组队仅限女性报名")
            return
        }
        if (loginGender == 2 && data.album_auth != 1) {
            UiUtils.showToast(context, "只有已认证用户才能报名组队")
            return
        }
        if (loginGender == 1 && data.is_vip != 1) {
            UiUtils.showToast(context, "只有诚意会员才能报名组队")
            return
        }
        callback?.proceed()
    }
}

/*
 * When the invite web route completes, this logs an enter_female_invite stats event, but only if
 * LocalDataCache.sex2 is 2. MineFragment passes it into PostEventRouter for the invite entry.
 */
package com.garlavo.liudao.ui.home

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.router.FragmentRouter

object FemaleInviteCallback : FragmentRouter.Callback {
    override fun onComplete() {
        if (LocalDataCache.sex2 == 2) StatsTracker.getInstance().newEvent("enter_female_invite")
                .param("user_id", LocalDataCache.userId)
                .param("pagename", "个人中心-邀请好友").send()
    }
}

package com.garlavo.liudao.ui.chat

import android.animation.ObjectAnimator
import android.arch.lifecycle.Observer
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds.ViewId
import com.garlavo.liudao.model.entity.TeamP2PListEntity
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.computationToMainThread
import com.garlavo.liudao.widget.ShadowLayout
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

class TeamInviteObserver<T>(private val homeFragment: ChatHomeFragment) : Observer<T?> {
    override fun onChanged(entity: T?) {
        // The cast is unchecked, so only emissions of TeamP2PListEntity reach this branch; a null
        // value or show_banner other than 1 hides the info panel.
        if (entity != null && (entity as TeamP2PListEntity).show_banner == 1) {
            homeFragment.requireView().findViewById<ShadowLayout>(ViewId.ll_team_invite).setVisible(false)
            homeFragment.requireView().findViewById<LinearLayout>(ViewId.ll_team_info).setVisible(true)

            val status = entity.team_status
            val time = entity.date_time_unix
            // The expiry countdown is only shown for these states and when a time is set
            val showExpire = (status == 101 || status == 221 || status == -211 || status == -112) && time != 0L

            // Both avatars use the same default drawable, a width of 2 and an opaque white value
            // for the two transforms.
            UiUtils.loadImageWithTwoTransforms(
                ChatHomeFragment.contextOf(homeFragment),
                homeFragment.requireView().findViewById<ImageView>(ViewId.iv_from_avatar),
                entity.invitor_headimg,
                           R.drawable.ic_user_avatar_default,
                           2,
                           0xFFFFFFFF.toInt())

            UiUtils.loadImageWithTwoTransforms(
            ChatHomeFragment.contextOf(homeFragment),
            homeFragment.requireView().findViewById<ImageView>(ViewId.iv_to_avatar),
            entity.invitee_headimg,
                           R.drawable.ic_user_avatar_default,
                           2,
                           0xFFFFFFFF.toInt())

            homeFragment.requireView().findViewById<TextView>(ViewId.tv_team_title).text = entity.team_status_action
            homeFragment.requireView().findViewById<TextView>(ViewId.tv_team_summary).text = entity.desc

            homeFragment.requireView().findViewById<TextView>(ViewId.tv_expire_date).setVisible(showExpire)

            // Any countdown from an earlier emission is cleared before a new one may start, so two
            // tickers never update the expiry text at once.
            ChatHomeFragment.resetCountdown(homeFragment)
            if (showExpire) {
                // Ticks once per second, with the first tick at once (initial delay 0), on the
                // computation scheduler; results are delivered on the main thread so the consumer
                // can touch views.
                ChatHomeFragment.bindDisposable(homeFragment, computationToMainThread(Observable.interval(0, 1, TimeUnit.SECONDS)).subscribe(CountdownConsumer(entity, this)))
            }

            homeFragment.requireView().findViewById<TextView>(ViewId.tv_team_status).text = entity.team_status_desc

            // The 600 ms slide from 0 to the adapted 110 px height runs only when the session type
            // panel is expanded.
            if (ChatHomeFragment.getSessionTypeProperties(homeFragment).isExpanded) {
                val displayHeight = ScreenAdapter.adaptHeight(110).toFloat()
                ObjectAnimator.ofFloat(0f, displayHeight).apply {
                    duration = 600
                    interpolator = DecelerateInterpolator()
                    addUpdateListener(InfoSlideListener(displayHeight, this@TeamInviteObserver))
                }.start()
            }
        } else {
            homeFragment.requireView().findViewById<LinearLayout>(ViewId.ll_team_info).setVisible(false)
            val inviteLayout = homeFragment.requireView().findViewById<ShadowLayout>(ViewId.ll_team_invite)
            // Bottom padding is dropped only when the invite layout is also gone, so the list
            // keeps its room while either panel is showing.
            if (inviteLayout.visibility == View.GONE) {
                homeFragment.requireView().findViewById<PullRefreshLayout>(ViewId.pr_layout).setPadding(0, 0, 0, 0)
            }
        }
    }
}

package com.garlavo.liudao.ui.chat

import android.animation.ValueAnimator
import com.garlavo.liudao.RxUtils
import com.garlavo.liudao.ViewIds
import com.renvafen.pullrefresh.PullRefreshLayout
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

/**
 * Sets the pull-refresh top padding from the animated value scaled against startOffset.
 */
class InfoSlideListener(private val startOffset: Float, private val observer: TeamInviteObserver) : ValueAnimator.AnimatorUpdateListener {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun onAnimationUpdate(anim: ValueAnimator) {
        if (!PatchProxy.proxy(arrayOf<Any?>(anim), this, changeQuickRedirect, false, 3846, arrayOf<Class<*>>(ValueAnimator::class.java), Void.TYPE).isSupported) {
            // The animated value is divided by startOffset, which must not be zero.
            val padding = RxUtils.lerp((anim.animatedValue as Float) / startOffset, 0, startOffset).toInt()
            // The layout may be gone mid-animation, and a null view is skipped.
            val layout = observer.fragment.findCachedViewById(ViewIds.ViewId.pr_layout) as PullRefreshLayout?
            if (layout != null) {
                layout.setPadding(0, padding, 0, 0)
            }
        }
    }
}

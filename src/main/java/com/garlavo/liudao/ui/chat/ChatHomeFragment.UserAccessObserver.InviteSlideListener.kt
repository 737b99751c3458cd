package com.garlavo.liudao.ui.chat

import android.animation.ValueAnimator
import com.garlavo.liudao.RxUtils
import com.garlavo.liudao.ViewIds
import com.renvafen.pullrefresh.PullRefreshLayout
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

/**
 * Eases the pull-refresh layout's top padding from 0 to maxPadding as the banner's translationX
 * runs from startOffset down to 0.
 */
class InviteSlideListener(private val startOffset: Float, private val maxPadding: Int, private val observer: UserAccessObserver<*>) : ValueAnimator.AnimatorUpdateListener {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun onAnimationUpdate(anim: ValueAnimator) {
        if (!PatchProxy.proxy(arrayOf<Any?>(anim), this, changeQuickRedirect, false, 3865, arrayOf<Class<*>>(ValueAnimator::class.java), Void.TYPE).isSupported) {
            // Example: with startOffset 1080 and a value of 540, the fraction is 0.5, so the
            // padding is half of maxPadding.
            val padding = RxUtils.lerp(1 - (anim.animatedValue as Float) / startOffset, 0, maxPadding).toInt()
            // The view may already be gone during the animation, so a null layout is skipped.
            val layout = observer.fragment.findCachedViewById(ViewIds.ViewId.pr_layout) as PullRefreshLayout?
            if (layout != null) {
                layout.setPadding(0, padding, 0, 0)
            }
        }
    }
}

/*
 * Base for popups drawn inside the activity's root layout. A subclass builds the content in
 * createView and names the view to animate in getAnimatedView, and inflateView must run before
 * show so that contentView is set. show adds the content and hide takes it out, but only when the
 * context is a BaseActivity.
 */
package com.garlavo.liudao.widget

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.garlavo.liudao.R
import com.renvafen.fragmentation.BaseActivity

abstract class AnimatedPopup(val context: Context) {

    @JvmField protected var listener: OnResultListener? = null
    var contentView: View? = null
        private set

    interface OnResultListener {
        fun onResult(result: Int)
    }

    fun setListener(listener: OnResultListener?): AnimatedPopup {
        this.listener = listener
        return this
    }

    fun getListener(): OnResultListener? = listener

    abstract fun createView(): View

    abstract fun getAnimatedView(): View?

    fun inflateView(): AnimatedPopup {
        contentView = createView()
        return this
    }

    fun show() {
        if (context is BaseActivity) {
            context.getRootLayout().addView(contentView)
        }
        val animation = AnimationUtils.loadAnimation(context, R.anim.dialog_choice_enter)
        // Attaches the enter animation to the view instead of calling startAnimation; a null
        // animated view just gets no animation.
        getAnimatedView()?.animation = animation
    }

    fun hide() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.dialog_choice_exit)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                // Removal waits for the exit animation to end, so the popup stays visible while
                // the animation plays.
                if (context is BaseActivity) {
                    context.getRootLayout().removeView(contentView)
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
        getAnimatedView()?.startAnimation(animation)
    }
}

/*
 * Asks the user to draw a gesture password twice and accepts it only when both drawings match. The
 * first valid drawing is kept in firstCode, and isFirstDraw switches the screen to confirmation.
 * On a match, businessType 1 saves the code in UserPrefs and closes the screen. Any other value
 * sends the code to the secure-gesture route, which replaces this fragment. Param fills
 * businessType from the arguments when initViews calls Router.inject.
 */
package com.garlavo.liudao.ui.setting

import android.os.Bundle
import android.view.animation.AnimationUtils
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.renvafen.utils.UiUtils
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.widget.gesturePwd.widget.GestureCallbacks
import com.garlavo.liudao.widget.gesturePwd.widget.GestureLockView
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegister
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.LogHelper
import kotlinx.android.synthetic.main.fragment_gesture_create.*

class GestureCreateFragment : BaseFragment() {

    private var gestureView: GestureLockView? = null

    // Holds the first accepted drawing until the second drawing confirms it.
    private var firstCode: String? = null

    // True until a drawing of at least four characters has been accepted. The title bar's reset
    // button sets it back to true.
    private var isFirstDraw = true

    // Read only when a drawing is confirmed. The value 1 updates an existing password, and every
    // other value, including the default 0, goes through the secure-gesture route.
    @JvmField
    var businessType: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_gesture_create
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener {
            finish()
        }
        Router.getInstance().inject(this)
        // Reset hides its own label and returns to the first stage. The old firstCode stays until
        // the next valid drawing replaces it.
        title_bar.setRightTitleClickListener {
            title_bar.setRightTitle("")
            isFirstDraw = true
        }
        gestureView = GestureLockView(mContext, false, "", object : GestureCallbacks.GestureCallback {
            override fun onGestureStart() {
            }

            override fun onGestureComplete(inputCode: String) {
                LogHelper.info("手势密码为: ****")

                // Returning early skips the update to isFirstDraw. So a short drawing during the
                // first stage keeps the user in that stage, and one during confirmation keeps them
                // confirming.
                if (inputCode.length < 4) {
                    tv_create_tips.text = "至少穿过4个点"
                    gestureView?.resetWithDelay(0L)
                    return
                }

                if (isFirstDraw) {
                    tv_create_tips.text = "再次绘制以确认"
                    firstCode = inputCode
                    gestureView?.resetWithDelay(0L)

                    title_bar.setRightTitle("重置")
                } else {
                    if (inputCode == firstCode) {
                        gestureView?.resetWithDelay(0L)
                        //设置成功
                        when {
                            // 修改已有手势密码
                            businessType == 1 -> {
                                UserPrefs.instance?.gesturePassword = firstCode
                                UiUtils.showToast(mContext, "修改成功")

                                finish()
                            }

                            else -> {
                                // Replace mode swaps this fragment for the next screen instead of
                                // stacking on top of it.
                                Router.getInstance().buildRequest("liudao://gesture/secure")
                                        .withString("gesture_pwd", firstCode)
                                        .setCallback(FragmentRouter(this@GestureCreateFragment)
                                                .setReplace(true))
                                        .navigate()
                            }
                        }

                    } else {

                        //设置手势失败
                        tv_create_tips.text = "与上一次绘制不一致，请重新绘制"
                        // On a mismatch the tip text shakes and the pad clears after 1300 ms.
                        // firstCode is kept, so the next drawing is again compared with it.
                        val animation = AnimationUtils.loadAnimation(mContext, R.anim.shake)
                        tv_create_tips.startAnimation(animation)
                        gestureView?.resetWithDelay(1300L)
                    }
                }

                // Reached by every drawing of four or more characters, so after the first one the
                // fragment stays in confirmation mode until reset.
                isFirstDraw = false
            }

            override fun onGestureEnd() {
            }
        })

        // Attaches the lock view to the container in the layout so it is displayed.
        gestureView?.parentView = fl_gesture_container
    }

    class Route : RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            with(RouteMeta.of(RouteType.FRAGMENT, GestureCreateFragment::class.java, "liudao://gesture/create")) {
                routeMap[path] = this
            }
        }
    }

    class Param : ParamBinder {
        override fun bindParam(target: Any) {
            val fragment = target as GestureCreateFragment
            // The non-null assertion throws if the fragment has no arguments. A missing key gives
            // 0, which takes the default branch.
            fragment.businessType = fragment.arguments!!.getInt("business_type")
        }
    }
}

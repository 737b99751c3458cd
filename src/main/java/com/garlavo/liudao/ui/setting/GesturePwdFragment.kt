/*
 * Shows the gesture-lock settings page, with rows for the lock switch, changing the pattern and
 * the auto-lock delay, all drawn from UserPrefs values. Clicks on the rows go through Router to
 * the verify, create or lock-setting screens, each with a FragmentRouter callback bound to this
 * fragment. Changes made on those screens come back as RxBus string events, which redraw the
 * matching row. The subscription is keyed by this fragment in initEvent and removed in
 * onDestroyView. The nested Route class registers the fragment under its own path.
 */
package com.garlavo.liudao.ui.setting

import android.os.Bundle
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.router.FragmentRouter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.RouteRegister
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import kotlinx.android.synthetic.main.fragment_gesture_pwd.*

class GesturePwdFragment : BaseFragment(), View.OnClickListener {
    override fun initViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener {
            pop()
        })
        fl_gesture_pwd.setOnClickListener(this)
        fl_gesture_change.setOnClickListener(this)
        fl_gesture_auto.setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        updateGestureViews()

        val appLockType = UserPrefs.instance?.appLockType

        // The lock type maps 1 to one minute, 2 to three minutes, 3 to manual locking, and any
        // other value, null included, to immediate locking.
        tv_lock_type.text = when (appLockType) {
            1 -> "1分钟后上锁"
            2 -> "3分钟后上锁"
            3 -> "手动上锁"
            else -> "立即上锁"
        }
    }

    /**
     * 监听自动上锁间隔及手势密码开关状态变化
     */
    override fun initEvent() {
        super.initEvent()
        // Events pass through ioToMainThread before their handler writes to views, and the
        // subscription is stored under this fragment so that unregister can find it.
        RxBus.getDefault().addSubscription(this, RxBus.getDefault().toObservable(String::class.java)
                .ioToMainThread()
                .subscribeWith(object : RxBusObserver<String>() {
                    override fun onEvent(action: String) {
                        when (action) {
                            "lock_type_change" -> {
                                val appLockType = UserPrefs.instance?.appLockType
                                // This repeats the mapping in initData, so a new lock type must be
                                // added in both places.
                                tv_lock_type.text = when (appLockType) {
                                    1 -> "1分钟后上锁"
                                    2 -> "3分钟后上锁"
                                    3 -> "手动上锁"
                                    else -> "立即上锁"
                                }
                            }
                            "gesture_open_change" -> updateGestureViews()
                        }
                    }
                }))
    }

    override fun getLayoutId(): Int = R.layout.fragment_gesture_pwd

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_gesture_pwd -> {
                // Selected means gesture lock is on. Turning it off first opens verification with
                // business_type 1.
                if (fl_gesture_pwd.isSelected) {
                    Router.instance
                            .buildBundleRequest("liudao://gesture/verify")
                            .put("business_type", 1)
                            .callback(FragmentRouter(this@GesturePwdFragment))
                            .navigate()
                } else {
                    // With no stored pattern, one must be created first. With a stored pattern,
                    // the lock is switched back on at once without verification.
                    if (UserPrefs.instance?.gesturePassword == null) {
                        Router.instance
                                .buildRequest("liudao://gesture/create")
                                .callback(FragmentRouter(this@GesturePwdFragment))
                                .navigate()
                    } else {
                        UserPrefs.instance?.gestureOpen = true
                        updateGestureViews()
                    }
                }
            }
            R.id.fl_gesture_change -> {
                // This row is disabled while gesture lock is off. Changing the pattern verifies
                // the current one with business_type 2.
                Router.instance
                        .buildBundleRequest("liudao://gesture/verify")
                        .put("business_type", 2)
                        .callback(FragmentRouter(this@GesturePwdFragment))
                        .navigate()
            }
            R.id.fl_gesture_auto -> {
                Router.instance
                        .buildRequest("liudao://setting/lock")
                        .callback(FragmentRouter(this@GesturePwdFragment))
                        .navigate()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This removes the subscription added in initEvent, so later events no longer write to
        // views that have been destroyed.
        RxBus.getDefault().unregister(this)
    }

    private fun updateGestureViews() {
        // A null UserPrefs instance counts as gesture lock being off.
        val gestureOpen = UserPrefs.instance?.gestureOpen ?: false

        fl_gesture_pwd.isSelected = gestureOpen
        fl_gesture_change.isEnabled = gestureOpen
        // The first child is enabled or disabled together with its row, so the row's content
        // matches its state.
        fl_gesture_change.getChildAt(0).isEnabled = gestureOpen
        fl_gesture_auto.isEnabled = gestureOpen
        fl_gesture_auto.getChildAt(0).isEnabled = gestureOpen
    }

    class Route : RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            // The route is stored under its path, which is the key other screens use to open this
            // fragment.
            val meta = RouteMeta.of(RouteType.FRAGMENT, GesturePwdFragment::class.java, "liudao://gesture/password")
            routeMap[meta.path] = meta
        }
    }
}

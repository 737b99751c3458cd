/*
 * Checks a drawn gesture against the stored gesture password and, on a match, acts according to
 * businessType. Param copies the "business_type" argument into businessType, and initViews reads
 * that value only after its Router inject call. The GestureLockView callback drives the result: a
 * wrong pattern shows a shaking tip and resets the view, and a right one either turns the lock
 * off, replaces this screen with gesture creation, or simply pops. A RxBus subscription is held
 * from onViewReady until onDestroyView and pops this screen when "gesture_secure_success" arrives.
 */
package com.garlavo.liudao.ui.setting

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.ViewIds.ViewId
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.widget.gesturePwd.widget.GestureCallbacks
import com.garlavo.liudao.widget.gesturePwd.widget.GestureLockView
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.ParamBinder
import com.renvafen.router.Router
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.widget.AppTitleBar
import java.util.concurrent.TimeUnit

class GestureVerifyFragment : BaseFragment() {
    /**
     * Exposed as a plain field so Param can assign it; any value above 0 gives a dark back icon,
     * replace-mode navigation to the secure screen and the base swipe-back rule.
     */
    @JvmField
    var businessType: Int = 0

    /**
     * Unregistering here pairs with the register call in onViewReady, so a rebuilt view does not
     * leave an older subscription still popping this fragment. Cached views belong to the
     * destroyed hierarchy, so the cache is emptied too.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 注销 RxBus 注册
        RxBus.getDefault().unregister(this)
        clearFindViewCache()
    }

    private var gestureView: GestureLockView? = null

    // 缓存已查找过的视图
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Creates the cache on first use, then returns a cached view or looks the id up under the
     * current root view and stores the result; while getView() is null nothing is cached.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> find(id: Int): T {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view: View? = cache[id]
        if (view == null) {
            val root = getView()
            if (root != null) {
                view = root.findViewById<View>(id)
                cache[id] = view
            }
        }
        return view as T
    }

    fun clearFindViewCache() {
        viewCache?.clear()
    }

    override fun initViews(bundle: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        find<AppTitleBar>(ViewId.title_bar)
                .setLeftLayoutClickListener { pop() }

        Router.getInstance().inject(this)

        if (businessType > 0) {
            find<AppTitleBar>(ViewId.title_bar)
                    .setLeftImageResource(R.drawable.titlebar_back_dark_selector)
        }

        // The view is built with the stored gesture password, and the callback below decides what
        // a finished or failed gesture does.
        gestureView = GestureLockView(mContext, true,
                UserPrefs.instance?.gesturePassword,
                object : GestureCallbacks.GestureCallback {
                    override fun onComplete() {
                        // Value 1 clears the gestureOpen preference and posts
                        // "gesture_open_change" before popping; value 2 opens gesture creation
                        // with business_type 1, replacing this fragment; 0 or any other value only
                        // pops.
                        when (businessType) {
                            1 -> {
                                // 关闭手势锁
                                UserPrefs.instance?.gestureOpen = false
                                RxBus.getDefault().post("gesture_open_change")
                                pop()
                            }

                            2 -> {
                                Router.getInstance().buildBundleRequest("liudao://gesture/create")
                                        .param("business_type", 1)
                                        .callback(FragmentRouter(this@GestureVerifyFragment)
                                                .setReplace(true))
                                        .navigate()
                            }

                            else -> pop()
                        }
                    }

                    override fun onInput(inputCode: String) {

                    }

                    // The tip text is replaced before the shake starts, so the animation runs on
                    // the error message; the gesture view is then asked to reset after 1300.
                    override fun onError() {
                        // 更新提示文字
                        find<TextView>(ViewId.tv_create_tips)
                                .text = "密码错误，请重新绘制"

                        val shake = AnimationUtils.loadAnimation(mContext,
                                R.anim.shake)
                        find<TextView>(ViewId.tv_create_tips)
                                .startAnimation(shake)

                        gestureView?.resetAfter(1300)
                    }
                })
        // Attaches the gesture view to the container in the layout.
        gestureView?.setParentView(find<FrameLayout>(ViewId.fl_gesture_container))

        // Forwards the same businessType to the secure screen and uses replace only when it is
        // above 0.
        find<TextView>(ViewId.tv_forget_pwd).setOnClickListener {
            Router.getInstance().buildBundleRequest("liudao://gesture/secure")
                    .param("business_type", businessType)
                    .callback(FragmentRouter(this).setReplace(businessType > 0))
                    .navigate()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_gesture_verify
    }

    /**
     * Value 0 always allows swipe back; any other value defers to the base class.
     */
    override fun isSwipeBackEnabled(): Boolean {
        if (businessType == 0) return true
        return super.isSwipeBackEnabled()
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        // Each String on the bus is delayed 500 ms and delivered on the main thread; only
        // "gesture_secure_success" is acted on.
        RxBus.getDefault().register(this, RxBus.getDefault().toObservable(String::class.java)
                .delay(500L, TimeUnit.MILLISECONDS)
                .ioToMainThread()
                .subscribeWith(object : RxBusObserver<String>() {
                    override fun onEvent(action: String) {
                        when (action) {
                            "gesture_secure_success" -> pop()
                        }
                    }
                }))
    }

    class Route : RouteRegistry {
        override fun registerRoute(registry: MutableMap<String, RouteMeta>) {
            RouteMeta.of(RouteType.FRAGMENT,
                    GestureVerifyFragment::class.java,
                    "liudao://gesture/verify").apply {
                registry[path] = this
            }
        }
    }

    class Param : ParamBinder {
        override fun bindParam(target: Any) = (target as GestureVerifyFragment).let {
            // Reads "business_type" from the fragment arguments into businessType.
            target.businessType = target.arguments!!.getInt("business_type")
        }
    }
}

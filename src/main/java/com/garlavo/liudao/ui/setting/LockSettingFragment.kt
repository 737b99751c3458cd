/*
 * Lets the user choose one of four app lock types, shown as selectable FrameLayouts, and opens the
 * gesture verify route from btn_lock. initData marks the stored UserPrefs.appLockType as selected,
 * and every tap goes through onClick, which keeps exactly one layout selected, saves its index (0
 * to 3) and posts "lock_type_change" on RxBus. The four layouts get this listener in initViews and
 * the button gets it in initData, so both must have run before taps arrive. Views are looked up
 * through a cache that is cleared when the view is destroyed.
 */
package com.garlavo.liudao.ui.setting

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.ViewIds.ViewId
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.router.FragmentRouter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.Router
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.widget.AppTitleBar

/**
 * Serves as the single click listener for the button and all four lock layouts, switching on the
 * view id.
 */
class LockSettingFragment : BaseFragment(), View.OnClickListener {

    // 缓存已查找过的视图
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Each lock branch sets isSelected on all four layouts and stores its index; for example,
     * tapping fl_three_lock selects only that layout, stores 2 and posts "lock_type_change".
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Navigates to gesture verify without a business_type param.
            R.id.btn_lock -> Router.getInstance()
                    .buildRequest("liudao://gesture/verify")
                    .callback(FragmentRouter(this))
                    .navigate()
            R.id.fl_auto_lock -> {
                find<FrameLayout>(ViewId.fl_auto_lock).isSelected = true
                find<FrameLayout>(ViewId.fl_one_lock).isSelected = false
                find<FrameLayout>(ViewId.fl_three_lock).isSelected = false
                find<FrameLayout>(ViewId.fl_manual_lock).isSelected = false
                UserPrefs.instance?.appLockType = 0

                RxBus.getDefault().post("lock_type_change")
            }
            R.id.fl_one_lock -> {
                find<FrameLayout>(ViewId.fl_auto_lock).isSelected = false
                find<FrameLayout>(ViewId.fl_one_lock).isSelected = true
                find<FrameLayout>(ViewId.fl_three_lock).isSelected = false
                find<FrameLayout>(ViewId.fl_manual_lock).isSelected = false
                UserPrefs.instance?.appLockType = 1

                RxBus.getDefault().post("lock_type_change")
            }
            R.id.fl_three_lock -> {
                find<FrameLayout>(ViewId.fl_auto_lock).isSelected = false
                find<FrameLayout>(ViewId.fl_one_lock).isSelected = false
                find<FrameLayout>(ViewId.fl_three_lock).isSelected = true
                find<FrameLayout>(ViewId.fl_manual_lock).isSelected = false
                UserPrefs.instance?.appLockType = 2

                RxBus.getDefault().post("lock_type_change")
            }
            R.id.fl_manual_lock -> {
                find<FrameLayout>(ViewId.fl_auto_lock).isSelected = false
                find<FrameLayout>(ViewId.fl_one_lock).isSelected = false
                find<FrameLayout>(ViewId.fl_three_lock).isSelected = false
                find<FrameLayout>(ViewId.fl_manual_lock).isSelected = true
                UserPrefs.instance?.appLockType = 3

                RxBus.getDefault().post("lock_type_change")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached views so a later view hierarchy is not served stale references.
        clearFindViewCache()
    }

    /**
     * Returns a cached view or finds the id under the current root view and caches the result;
     * while getView() is null nothing is cached.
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

        // All four layouts share this fragment as their listener, so the index is chosen in
        // onClick.
        find<FrameLayout>(ViewId.fl_auto_lock).setOnClickListener(this)
        find<FrameLayout>(ViewId.fl_one_lock).setOnClickListener(this)
        find<FrameLayout>(ViewId.fl_three_lock).setOnClickListener(this)
        find<FrameLayout>(ViewId.fl_manual_lock).setOnClickListener(this)
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        // This is null when UserPrefs.instance is null, and then none of the four layouts is
        // selected.
        val lockType = UserPrefs.instance?.appLockType

        // Only the layout whose index equals the stored type is selected; a stored 1 selects
        // fl_one_lock alone.
        find<FrameLayout>(ViewId.fl_auto_lock).isSelected = lockType == 0
        find<FrameLayout>(ViewId.fl_one_lock).isSelected = lockType == 1
        find<FrameLayout>(ViewId.fl_three_lock).isSelected = lockType == 2
        find<FrameLayout>(ViewId.fl_manual_lock).isSelected = lockType == 3

        find<Button>(ViewId.btn_lock).setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_lock_setting
    }

    class Route : RouteRegistry {
        override fun registerRoute(registry: MutableMap<String, RouteMeta>) {
            RouteMeta.of(RouteType.FRAGMENT,
                    LockSettingFragment::class.java,
                    "liudao://setting/lock").apply {
                registry[path] = this
            }
        }
    }
}

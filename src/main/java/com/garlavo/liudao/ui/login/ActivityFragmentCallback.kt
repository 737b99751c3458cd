/*
 * Route callback that loads a resolved fragment as the root of the given activity's fl_content
 * container.
 */
package com.garlavo.liudao.ui.login

import android.support.v4.app.Fragment
import com.garlavo.liudao.R
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.RouteCallback

/**
 * Activity 跳 Fragment 的路由回调策略
 */
class ActivityFragmentCallback(private val activity: BaseActivity) : RouteCallback {
    override fun onFragment(value: Fragment) {
        // Fragments that are not BaseFragment are dropped with no loading and no error.
        if (value is BaseFragment) {
            activity.loadRootFragment(R.id.fl_content, value)
        }
    }
}

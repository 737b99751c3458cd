/*
 * Shows a routed fragment inside the given activity. If the activity has no fragment back-stack
 * entries, the fragment is loaded as the root into fl_content. Otherwise it is started on top with
 * mode 2. Fragments that are not a BaseFragment are ignored.
 */
package com.garlavo.liudao.http

import android.app.Activity
import android.support.v4.app.Fragment
import com.garlavo.liudao.R
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.RouteCallback

class FragmentShowCallback(private val activity: Activity) : RouteCallback {

    override fun onFragment(fragment: Fragment) {
        if (fragment is BaseFragment) {
            // Precondition: the activity passed in must be a fragmentation BaseActivity, or this
            // cast throws.
            val baseActivity = activity as com.renvafen.fragmentation.BaseActivity
            baseActivity.prepareFragmentSwitch()
            val supportFragmentManager = baseActivity.supportFragmentManager
            if (supportFragmentManager.backStackEntryCount > 0) {
                baseActivity.startFragment(fragment, 2)
            } else {
                baseActivity.loadRootFragment(R.id.fl_content, fragment)
            }
        }
    }
}

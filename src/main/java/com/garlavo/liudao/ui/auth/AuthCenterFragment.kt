/*
 * Hosts the authentication centre: a title bar whose back arrow pops this fragment, and a
 * ViewPager of authentication pages paired with a ScaleTabLayout. The pager is filled only after
 * the enter animation ends. Arguments delivered later through onNewBundle are forwarded to the
 * CarAuthFragment child. Each lifecycle method first asks Robust's PatchProxy whether a patch
 * handles the call and, if so, returns at once.
 */
package com.garlavo.liudao.ui.auth

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.adapter.AuthCenterPagerAdapter
import com.garlavo.liudao.adapter.AuthPagerAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.tablayout.ScaleTabLayout
import com.renvafen.widget.AppTitleBar
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class AuthCenterFragment : BaseFragment(), AuthPagerAdapter.AuthPageProvider {


    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Created with the fragment and returned unchanged by createPage, so every caller of the
     * AuthPageProvider method gets this same instance.
     */
    private val presenter = AuthViewModel()

    override fun createPage(): AuthViewModel {
        return presenter
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_auth_center
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        // When a patch registered in changeQuickRedirect handles this call, isSupported is true
        // and the body below is skipped; the same check opens every other method in this class.
        if (PatchProxy.proxy(arrayOf<Any?>(savedInstanceState), this, changeQuickRedirect, false, 2581, arrayOf<Class<*>>(Bundle::class.java), Void.TYPE).isSupported) {
            return
        }
        super.onEnterAnimationEnd(savedInstanceState)
        // The adapter is given childFragmentManager, so the page fragments belong to this
        // fragment's child manager.
        var adapter = AuthCenterPagerAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(ViewIds.id.vp_auth_center).setAdapter(adapter)
        // The tab layout is bound after the adapter is set, so the pager it receives already holds
        // its pages.
        requireView().findViewById<ScaleTabLayout>(ViewIds.id.tab_auth_center).setViewPager(requireView().findViewById<ViewPager>(ViewIds.id.vp_auth_center))
    }

    override fun onNewBundle(args: Bundle?) {
        if (PatchProxy.proxy(arrayOf<Any?>(args), this, changeQuickRedirect, false, 2582, arrayOf<Class<*>>(Bundle::class.java), Void.TYPE).isSupported) {
            return
        }
        super.onNewBundle(args)
        // Null args, or no CarAuthFragment child found (for example before the pager is filled),
        // mean nothing happens; otherwise that child shows the car info carried in args.
        if (args != null) findChildFragment(CarAuthFragment::class.java)?.let {
            it.showCarInfo(args)
        }
    }


    override fun viewCreate(savedInstanceState: Bundle?) {
        if (PatchProxy.proxy(arrayOf<Any?>(savedInstanceState), this, changeQuickRedirect, false, 2580, arrayOf<Class<*>>(Bundle::class.java), Void.TYPE).isSupported) {
            return
        }
        setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(ViewIds.id.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(p0), this, changeQuickRedirect, false, 2586, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                    return
                }
                pop()
            }

        })
    }

    override fun onDestroyView() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 2585, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            return
        }
        super.onDestroyView()
    }
}

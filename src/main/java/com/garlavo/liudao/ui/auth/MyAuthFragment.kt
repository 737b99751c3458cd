package com.garlavo.liudao.ui.auth

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.AuthPagerAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import kotlinx.android.synthetic.main.fragment_my_auth.*

/**
 * 我的认证基础页
 */
class MyAuthFragment : BaseFragment(), AuthPagerAdapter.AuthPageProvider {

    // Created once per fragment instance, so every createPage call returns this same object.
    private val presenter = AuthViewModel()

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_auth
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createPage(): AuthViewModel {
        return presenter
    }

    /**
     * 初始化标题栏
     */
    override fun initTitleBar(savedInstanceState: Bundle?) {
        setTitleBarColor(R.color.title_bar_color)

        val titlebar = title_bar
        titlebar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackClick()
            }
        })
    }

    /**
     * 初始化ViewPager
     */
    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        // Using childFragmentManager nests the pages under this fragment instead of the activity.
        val fragmentManager: FragmentManager = childFragmentManager
        val pagerAdapter = AuthPagerAdapter(fragmentManager)
        // Keeps up to two pages on each side of the current one alive.
        vp_my_auth.offscreenPageLimit = 2
        vp_my_auth.adapter = pagerAdapter
        // Runs after the adapter is set so the tabs have pages to bind to.
        tab_my_auth.setViewPager(vp_my_auth)
    }

    override fun onNewBundle(data: Bundle?) {
        super.onNewBundle(data)
        // A null bundle is ignored, and if no CarAuthFragment is found the safe call skips it.
        if (data != null) {
            val carAuthFragment = findFragment(CarAuthFragment::class.java)
            carAuthFragment?.showCarInfo(data)
        }

    }

    /**
     * 注册本页面的路由
     */
    class Route : RouteRegister {
        override fun registerRoute(map: MutableMap<String, RouteMeta>) {
            val routeMeta = RouteMeta.of(RouteType.FRAGMENT, MyAuthFragment::class.java, "liudao://auth")
            // Keyed by the route's path, so put replaces any earlier entry with the same path.
            map.put(routeMeta.path, routeMeta)
        }
    }
}

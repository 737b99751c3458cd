package com.garlavo.liudao.ui.message.impress

import android.os.Bundle
import android.view.View

import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.ImpressPagerAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.tablayout.listener.TabSelectListener
import kotlinx.android.synthetic.main.fragment_impress_msg.*

class ImpressMsgFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_impress_msg

    override fun initView(savedInstanceState: Bundle?) {
        statusBarDarkFont(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        vp_impress_msg.adapter = ImpressPagerAdapter(childFragmentManager)
        tab_impress_msg.setViewPager(vp_impress_msg)
        tab_impress_msg.setOnTabSelectListener(object : TabSelectListener {
            override fun onTabSelect(position: Int) {
                tab_impress_msg.updateTab(position)
            }

            override fun onTabReselect(position: Int) {
            }
        })
        tab_impress_msg.showMsg(1, LiuDaoApplication.instance.msgUnread?.impression?.tab_2 ?: 0)
    }

    class Route : RouteRegister {
        override fun registerRoute(table: MutableMap<String, RouteMeta>) {
            val routeMeta = RouteMeta.of(RouteType.FRAGMENT, ImpressMsgFragment::class.java, "liudao://impression")
            table[routeMeta.path] = routeMeta
        }

    }
}

/*
 * Hosts the wallet pages in a view pager with a tab strip and owns the one WalletPresenter that
 * the pages share through ParentPresenter. The title bar's left side pops this fragment. Its right
 * side opens customer service with a session id taken from the application's help services. The
 * nested Route registers the fragment with the router.
 */
package com.garlavo.liudao.ui.wallet

import android.os.Bundle
import android.view.View
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.MyWalletPagerAdapter
import com.garlavo.liudao.router.FragmentRouter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.Router
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import kotlinx.android.synthetic.main.fragment_my_wallet.*

class MyWalletFragment : BaseFragment() , MyWalletPagerAdapter.ParentPresenter {

    // Created once per fragment instance; child pages fetch it through getPresenter instead of
    // making their own.
    private val presenter : WalletPresenter = WalletPresenter()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getPresenter(): WalletPresenter = presenter

    override fun initListeners(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@MyWalletFragment.popBack()
            }
        })
        title_bar.setRightTitleClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Falls back to the default service account when no help service is known.
                val helpServices = LiuDaoApplication.instance.helpServices
                // With services listed, the first one's accid is used, or "" if that accid is
                // null; a null or empty list gives "custom_1".
                val sessionId = if (helpServices != null && helpServices.isNotEmpty()) {
                    helpServices[0].accid ?: ""
                } else {
                    "custom_1"
                }

                // FragmentRouter is given this fragment as its callback.
                Router.getInstance().buildBundleRequest("liudao://customer_service").withString("session_id", sessionId).setCallback(FragmentRouter(this@MyWalletFragment)).navigate()
            }
        })

    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Using childFragmentManager makes the pages children of this fragment, which is what lets
        // MyIncomeFragment cast its parentFragment to ParentPresenter.
        val adapter = MyWalletPagerAdapter(childFragmentManager)
        vp_wallet.adapter = adapter
        // The tab strip is bound only after the adapter is set on the pager.
        tab_wallet.setViewPager(vp_wallet)
    }

    override fun getLayoutId(): Int{
        return R.layout.fragment_my_wallet
    }

    // Registers this fragment with the router under liudao://wallet.
    class Route : RouteRegistry {
        override fun registerRoute(routes: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, MyWalletFragment::class.java , "liudao://wallet")
            // The entry is keyed by meta.path, so a second registration with the same path
            // replaces the first.
            routes.put(meta.path, meta)
        }

    }

}

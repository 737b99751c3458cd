/*
 * Shows a screen with a title bar and a tab strip over a pager of pages supplied by
 * RelatedPagerAdapter. viewCreate sets the status bar color and makes the title bar's left area
 * pop the fragment, and setupViews fills the pager and binds the tabs to it. The nested Route adds
 * the fragment to the router's map under its path.
 */
package com.garlavo.liudao.ui.breaks

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.RelatedPagerAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.tablayout.ScaleTabLayout
import com.renvafen.widget.AppTitleBar

class MyBreakFragment : BaseFragment() {
  override fun getLayoutId(): Int = R.layout.fragment_my_break

  override fun viewCreate(savedInstanceState: Bundle?) {
    setStatusBarColor(R.color.title_bar_color)
    requireView().findViewById<AppTitleBar>(R.id.title_bar)
        .setLeftLayoutClickListener(View.OnClickListener { pop() })
  }

  override fun setupViews(savedInstanceState: Bundle?) {
    super.setupViews(savedInstanceState)
    // The adapter gets the child fragment manager, so its page fragments are nested inside this
    // fragment.
    val mPagerAdapter = RelatedPagerAdapter(childFragmentManager)
    requireView().findViewById<ViewPager>(R.id.vp_my_break).setAdapter(mPagerAdapter)
    // The pager already has its adapter when the tab layout is bound to it.
    requireView().findViewById<ScaleTabLayout>(R.id.tab_my_break)
        .setViewPager(requireView().findViewById<ViewPager>(R.id.vp_my_break))
  }

  class Route : RouteRegistry {
    override fun registerRoute(map: MutableMap<String, RouteMeta>) {
      val routeMeta = RouteMeta.of(RouteType.FRAGMENT, MyBreakFragment::class.java, "liudao://mine/break")
      // Entries are keyed by path, so a later entry with the same path replaces this one.
      map[routeMeta.path] = routeMeta
    }
  }
}

/*
 * Shows a topic's feed as a collapsing header, holding the topic name, above a tabbed pager.
 * initView pads the header for the status bar. On every app bar offset change it passes the offset
 * to each registered tab listener and fades the status strip and title bar from transparent toward
 * solid colour. Once the header is fully collapsed it swaps the back icon and shows the topic name
 * in the title bar. initData fills the header and builds the pager from the topic id, which Param
 * reads from the arguments. Listeners added through setTabListener are dropped in onDestroyView.
 */
package com.garlavo.liudao.ui.dynamic

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.design.widget.AppBarLayout
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.DynamicPagerAdapter
import com.garlavo.liudao.blendColor
import com.garlavo.liudao.guard.PublishAccessInterceptor
import com.garlavo.liudao.guard.UserAuthRouteInterceptor
import com.garlavo.liudao.model.entity.TopicListEntity
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.AnimatedPopup
import com.garlavo.liudao.widget.ChoiceDialog
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteCallback
import com.renvafen.router.RouteCallback2
import com.renvafen.router.RouteRegistry
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.StatusBarUtil
import kotlinx.android.synthetic.main.fragment_topic_dynamic.*

/**
 * 专题动态
 */
class TopicDynamicFragment : BaseFragment(), DynamicPagerAdapter.TabController {
    // Read only through safe calls, so a null topic leaves the name blank and gives the adapter a
    // null id.
    var topic: TopicListEntity? = null

    // Child pages register here to receive the raw app bar offset on each change.
    private val presenters = ArrayList<DynamicPagerAdapter.OnTabSelectedListener>()

    // Built on the first authorised tap on the filter, then reused by later taps.
    private var filterPopup: AnimatedPopup? = null
    // Lets the collapsed-style switch run once when the threshold is crossed, not on every offset
    // callback.
    private var titleVisible: Boolean = false

    override fun getLayoutId() = R.layout.fragment_topic_dynamic

    override fun initView(savedInstanceState: Bundle?) {
        // The status bar height in pixels. It is added to the header height and the name's top
        // margin so content clears the status bar.
        val windowInset = StatusBarUtil.getStatusBarHeight(context)

        //头部
        val topLayout: FrameLayout = fl_topic_top
        (topLayout.layoutParams as AppBarLayout.LayoutParams).height += windowInset

        //主题内容
        val topicNameTv: TextView = tv_topic_name
        (topicNameTv.layoutParams as FrameLayout.LayoutParams).topMargin += windowInset

        // This strip's height is set, not added, so it exactly covers the status bar.
        val dummyLayout: View = view_header
        (dummyLayout.layoutParams as LinearLayout.LayoutParams).height = windowInset

        //动态布局
        fl_topic_top.post {
            val topLayout: FrameLayout = fl_topic_top
            val bkgLayout: View = view_header
            val topHeight = bkgLayout.height
            val titleBarHeight = title_bar.height
            topLayout.minimumHeight = topHeight + titleBarHeight
        }

        //title点击返回
        title_bar.setLeftLayoutClickListener { pop() }

        Router.getInstance().inject(this)
        appbar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, offset ->
            if (fl_topic_top == null) return@OnOffsetChangedListener
            for (presenter in presenters) {
                presenter.onTabSelected(offset)
            }
            // Scroll range is the header height minus its minimum. For example, 600 minus 200
            // gives 400, and an offset of -100 gives a ratio of 0.25.
            val totalScrollHeight = fl_topic_top.height.toFloat() - fl_topic_top.minimumHeight
            val currentOffset = Math.abs(offset).toFloat()

            // Fully collapsed: solid colours, the dark back icon and the topic name. In night mode
            // the strip uses the title bar colour.
            if (currentOffset >= totalScrollHeight && !titleVisible) {
                view_header.setBackgroundColor(resources.getColor(
                        if (hostActivity.isNightMode) R.color.title_bar_color else R.color.status_bar_color))
                title_bar.setBackgroundColor(resources.getColor(R.color.title_bar_color))
                title_bar.setLeftImageResource(R.drawable.titlebar_back_dark_selector)
                title_bar.setTitle(topic?.name)
                titleVisible = true
            } else if (currentOffset < totalScrollHeight) {
                val offsetRatio = currentOffset / totalScrollHeight
                if (hostActivity.isNightMode) {
                    val headerBkg = blendColor(offsetRatio, resources.getColor(R.color.transparent), resources.getColor(R.color.title_bar_color))
                    view_header.setBackgroundColor(headerBkg)
                } else {
                    val headerBkg = blendColor(offsetRatio, resources.getColor(R.color.transparent), resources.getColor(R.color.status_bar_color))
                    view_header.setBackgroundColor(headerBkg)
                }

                val titleBackground = blendColor(offsetRatio, resources.getColor(R.color.transparent), resources.getColor(R.color.title_bar_color))
                title_bar.setBackgroundColor(titleBackground)

                // Back in the expanded range, the light icon returns and the title is cleared,
                // once per crossing.
                if (titleVisible) {
                    title_bar.setLeftImageResource(R.drawable.titlebar_back_light_selector)
                    title_bar.setTitle("")
                    titleVisible = false
                }
            }

        })

        // The publish route runs behind an access interceptor. The fragment it finds is cast to
        // BaseFragment and started with custom enter, exit and pop animations.
        title_bar.setRightImage3ClickListener {
            Router.getInstance().newBuilder("liudao://dynamic/publish")
                    .setInterceptor(PublishAccessInterceptor(context))
                    .setCallback(object : RouteCallback { override fun onFound(fragment: Fragment?) { extraTransaction()
                            .setCustomAnimations(R.anim.v_fragment_enter,R.anim.v_fragment_exit,
                                    R.anim.v_fragment_pop_enter,R.anim.v_fragment_pop_exit)
                            .start(fragment as BaseFragment) } })
                    .navigate()
        }

        ll_dynamic_choice.setOnClickListener {
            // The filter popup opens only through the auth interceptor's callback.
            UserAuthRouteInterceptor(context).setCallback(object : RouteCallback2 {
                override fun onCallback() {
                    if (filterPopup == null) {
                        filterPopup = ChoiceDialog(context)
                                .setChoiceType(2)
                                .setListener(object : AnimatedPopup.OnResultListener {
                                    override fun onResult(count: Int) {
                                        // A positive count marks the filter selected, hides the
                                        // tag icon and shows the count badge. A count of zero
                                        // reverses all three.
                                        val isUpdate = count > 0
                                        ll_dynamic_choice.isSelected = isUpdate
                                        iv_choice_tag.setVisible(!isUpdate)
                                        tv_condition_count.setVisible(isUpdate)
                                        tv_condition_count.text = count.toString()
                                    }
                                })
                    }
                    filterPopup?.show()
                }
            })
        }
    }

    class Route : RouteRegistry {
        override fun registerRoute(registry: MutableMap<String, RouteMeta>) {
            // Stores the route under its own path, replacing any entry with the same path.
            val routeMeta = RouteMeta.of(RouteType.FRAGMENT, TopicDynamicFragment::class.java, "liudao://topic/dynamic")
            registry[routeMeta.path] = routeMeta
        }
    }

    class Param : ParamBinder {
        override fun bindParam(target: Any) {
            with(target as TopicDynamicFragment) {
                // A missing arguments bundle or key leaves the topic null.
                topic = arguments?.getParcelable("dynamic_topic")
            }
        }

    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        tv_topic_name.text = topic?.name

        // The child fragment manager makes the pages children of this fragment. The tab strip is
        // bound after the adapter is set.
        val adapter = DynamicPagerAdapter(childFragmentManager, topic?.topic_id)
        vp_dynamic.adapter = adapter


        tab_dynamic.setViewPager(vp_dynamic)

    }

    override fun setTabListener(presenter: DynamicPagerAdapter.OnTabSelectedListener) {
        // Duplicates are not filtered, so a listener added twice is called twice.
        presenters.add(presenter)
    }

    override fun setScrollable(isScrolling: Boolean) {
        // True expands the app bar; false collapses it.
        appbar_layout.setExpanded(isScrolling)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared with the view so listeners from destroyed pages do not pile up across view
        // re-creation.
        presenters.clear()
    }


}

/*
 * Runs the feed home screen: a tabbed ViewPager of feed pages under a collapsing app bar, with a
 * banner carousel, a filter popup, a travel-post countdown button and an invite button.
 * onViewReady builds the pager and tabs, reads app config and user flags, and may resume or start
 * the three-hour travel countdown. initView observes the view model's banner, publish-result and
 * message LiveData, and initListeners wires the clicks and the app bar offset listener. Feed pages
 * register through setTabListener and receive every vertical offset. scrollStates keeps each tab's
 * collapse state so switching tabs can collapse the bar again.
 */
package com.garlavo.liudao.ui.dynamic

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.util.ArrayMap
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.adapter.BannerAdapter
import com.garlavo.liudao.adapter.DynamicPagerAdapter
import com.garlavo.liudao.adapter.DynamicPagerAdapter.TabController
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.blendColor
import com.garlavo.liudao.computationToMainThread
import com.garlavo.liudao.model.entity.BannerListEntity
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.router.callback.NavigationCallback
import com.garlavo.liudao.guard.InviteAccessInterceptor
import com.garlavo.liudao.guard.UserAuthRouteInterceptor
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.AnimatedPopup
import com.garlavo.liudao.widget.CarouselViewPager
import com.garlavo.liudao.widget.ChoiceDialog
import com.garlavo.liudao.widget.CommonAlertDialog
import com.garlavo.liudao.widget.FixedDurationScroller
import com.garlavo.liudao.widget.FlingAppBarLayout
import com.garlavo.liudao.widget.IndicatorDotView
import com.garlavo.liudao.widget.TravelPublishDialog
import com.renvafen.router.RouteCallback2
import com.renvafen.router.Router
import com.renvafen.tablayout.ScaleTabLayout
import com.renvafen.tablayout.listener.TabSelectListener
import com.renvafen.utils.LogHelper
import com.renvafen.utils.UiUtils
import com.renvafen.widget.DividerLine
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * 动态模块Home
 */
class DynamicHomeFragment : LifecycleFragment<DynamicViewModel>(), View.OnClickListener, TabController {

    /**
     * Listeners added by pages through setTabListener; each gets the raw app bar offset on every
     * change, and the list is cleared in onDestroyView.
     */
    private val presenters = ArrayList<DynamicPagerAdapter.OnTabSelectedListener>()
    /**
     * The one running countdown; startCountDown disposes the previous one before storing a new
     * one, so two countdowns never write the start time at once.
     */
    private var countDownDisposable: Disposable? = null
    /**
     * Keyed by tab position; true when the banner was not fully collapsed the last time that tab
     * was current. The offset listener writes it and the tab-select listener reads it.
     */
    private val scrollStates = ArrayMap<Int, Boolean>()
    /**
     * Lets the collapse and expand styling run once per transition instead of on every offset
     * event.
     */
    private var isBannerCollapsed: Boolean = false
    /**
     * 选中的Tab
     */
    private var selectedTabPosition = 0

    /**
     * Created lazily on the first filter click that passes the auth interceptor, then reused.
     */
    private var choicePopup: AnimatedPopup? = null

    /**
     * Built once, so later calls show the dialog with the cities from the first call.
     */
    private var travelDialog: TravelPublishDialog? = null

    /**
     * Counts down countDownSecond seconds. interval emits 0, 1, 2… starting after one second, and
     * take(n + 1) yields n + 1 ticks, so t runs from n down to 0; for n = 3 the ticks give t = 3,
     * 2, 1, 0. With n = 0 the button is hidden at once, and a single tick one second later has t =
     * 0 and refreshes user info. The subscription is also handed to addDisposable.
     */
    private fun startCountDown(countDownSecond: Long) {
        view?.findViewById<ImageView>(ViewIds.id.btn_dynamic_travel)?.setVisible(countDownSecond > 0)
        countDownDisposable?.dispose()
        countDownDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .take(countDownSecond + 1)
                .computationToMainThread()
                .subscribe { increaseTime ->
                    val t = countDownSecond - increaseTime
                    LogHelper.info("倒计时>>>${t}s")
                    // The travel start time, in epoch seconds, is saved on every tick except the last one. When the
                    // countdown ends, the button is hidden and the user info is reloaded instead.
                    if (t == 0L) {
                        view?.findViewById<ImageView>(ViewIds.id.btn_dynamic_travel)?.setVisible(false)
                        viewModel.refreshUserInfo()
                    } else {
                        // Stores now − (10800 − t), the moment a three-hour window would have
                        // begun if t seconds remain. For t = 7200 it saves now − 3600, so a later
                        // onViewReady computes an offset of 3600 and resumes at 7200.
                        UserPrefs.instance?.dynamicTravelStartTime = System.currentTimeMillis() / 1000 - (3 * 60 * 60 - t)
                    }
                }.also {
                    addDisposable(it)
                }
    }

    /**
     * Strips "市" from both city names before building the title and hint text. Submitting shows
     * loading and calls publishDynamic with fixed arguments plus the saved user city id and the
     * application's cityId. The outcome comes back through eventLiveData or messageLiveData in
     * initView.
     */
    private fun showTravelDialog(cityFrom: String?, cityTo: String?) {
        if (travelDialog == null) {
            val from = cityFrom?.replace("市", "")
            val to = cityTo?.replace("市", "")
            travelDialog = TravelPublishDialog(context).builder()
                    .setCity("来到${to}啦")
                    .setHint("我是来自${from}的${LocalDataCache.userInfoTable.nickname}，希望${to}的朋友们多多关照，有空一起吃烤串呀！")
                    .setSubmitListener(object : TravelPublishDialog.TextSubmitListener {
                        override fun onSubmit(input: String) {
                            activity?.showLoading()
                            val cityId = UserPrefs.instance?.userCityId
                            val nickname = LiuDaoApplication.instance.cityId
                            viewModel.publishDynamic(3, input, 1, 0, cityId, nickname)
                        }
                    })
                    .setPositiveListener {
                        // Dismissing this alert shows the travel button again.
                        CommonAlertDialog(context)
                                .setMessage("这个功能三个小时后会消失，希望被系统推荐的话请尽快发布哦")
                                .setPositiveButton("知道了")
                                .setCanceledOnTouchOutside(true)
                                .setOnDismissListener {
                                    view?.findViewById<ImageView>(ViewIds.id.btn_dynamic_travel)?.setVisible(true)
                                }.show()
                    }
            // The travel dialog cannot be closed by touching outside it.
            travelDialog?.setCanceledOnTouchOutside(false)
        }
        travelDialog?.show()
    }


    /**
     * The first call creates the adapter with a fixed-duration scroller. Its page listener maps
     * the looping page position to a real index for the dot indicator. Later calls only replace
     * the data and notify. Either way, the dots are reset to the real count, or 1 without an
     * adapter, with the first dot selected.
     */
    private fun setupBanner(list: List<BannerListEntity>) {
        if (null == bannerAdapter) {
            val carouselViewPager = view!!.findViewById<CarouselViewPager>(ViewIds.id.vp_dynamic_banner)
            carouselViewPager.setPagerScroller(FixedDurationScroller(context))
            bannerAdapter = BannerAdapter(context, carouselViewPager).also {
                it.setData(list)
            }
            carouselViewPager.adapter = bannerAdapter
            carouselViewPager.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    val realPosition = bannerAdapter?.getRealPosition(position)?:0
                    view?.findViewById<IndicatorDotView>(ViewIds.id.ll_dot_group)?.setSelectPosition(realPosition)
                }
            })
        } else {
            bannerAdapter?.setData(list)
            bannerAdapter?.notifyDataSetChanged()
        }
        view?.findViewById<IndicatorDotView>(ViewIds.id.ll_dot_group)?.resetDots(bannerAdapter?.getRealCount()?:1, 0)
    }

    /**
     * Null until the first non-empty banner list arrives.
     */
    private var bannerAdapter: BannerAdapter? = null

    override fun onClick(v: View) {
        when (v.id) {
            // Opens the filter popup only through UserAuthRouteInterceptor's callback. A positive
            // result is shown as a count badge and hides the tag icon; zero or less restores the
            // icon.
            R.id.ll_dynamic_choice -> {//条件筛选
                UserAuthRouteInterceptor(context).setCallback(object : RouteCallback2 {
                    override fun onCallback() {
                        if (choicePopup == null) {
                            choicePopup = ChoiceDialog(context).inflateView().setListener(object : AnimatedPopup.OnResultListener {
                                override fun onResult(result: Int) {
                                    val selected = result > 0
                                    view?.findViewById<LinearLayout>(ViewIds.id.ll_dynamic_choice)?.isSelected = selected
                                    view?.findViewById<ImageView>(ViewIds.id.iv_choice_tag)?.setVisible(!selected)
                                    view?.findViewById<TextView>(ViewIds.id.tv_condition_count)?.setVisible(selected)
                                    view?.findViewById<TextView>(ViewIds.id.tv_condition_count)?.text = result.toString()
                                }
                            })
                        }
                        choicePopup?.show()
                    }
                })
            }
            R.id.btn_dynamic_travel -> {
                // Passes the saved user city as origin and the app's current city as destination.
                showTravelDialog(UserPrefs.instance?.userCity, LiuDaoApplication.instance.cityName)
            }
            R.id.iv_become_inviter -> {
                // Routes to the web page at the config's invite link, gated by
                // InviteAccessInterceptor. InviteCallback logs an entry event when navigation
                // completes, while the click event below is sent whatever the navigation does.
                val inviteButton = LiuDaoApplication.instance.appConfig?.invite_button
                val bundle = Router.getInstance()
                        .buildBundleRequest("liudao://web")
                        .withString("url", inviteButton?.link)
                bundle.setInterceptor(InviteAccessInterceptor(context, inviteButton)).setCallback(PostEventRouter(InviteCallback))
                        .navigate()
                StatsTracker.getInstance().newEvent("click_female_invite")
                        .put("user_id", LocalDataCache.userId)
                        .put("pagename", "冒泡-浮标")
                        .send()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the bus subscription and drops page listeners so pages register again
        // against the next view.
        RxBus.getInstance().unregister(this)
        presenters.clear()
    }

    override fun registerRxBus() {
        super.registerRxBus()
        // Only the "refresh_dynamic_list" string event acts, moving the pager back to its first
        // page; any other string is ignored.
        RxBus.getInstance().register(this, RxBus.getInstance().observe(String::class.java).subscribeWith(object : RxBusObserver<String>() {
            override fun onEvent(action: String) {
                when (action) {
                    "refresh_dynamic_list" -> {
                        view?.findViewById<ViewPager>(ViewIds.id.vp_dynamic)?.currentItem = 0
                    }
                }
            }
        }))
    }

    override fun initListeners(savedInstanceState: Bundle?) {
        // Uses view!! here, so this throws if called without a view.
        view!!.findViewById<LinearLayout>(ViewIds.id.ll_dynamic_choice).setOnClickListener(this)

        view?.findViewById<ImageView>(ViewIds.id.btn_dynamic_travel)?.setOnClickListener(this)
        view?.findViewById<ImageView>(ViewIds.id.iv_become_inviter)?.setOnClickListener(this)
        //AppBarLayout的滚动监听
        view?.findViewById<FlingAppBarLayout>(ViewIds.id.appbar_layout)?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, verticalOffset ->
            if (view?.findViewById<FrameLayout?>(ViewIds.id.fl_dynamic_banner) == null) return@OnOffsetChangedListener
            // Runs only while the banner container exists, and forwards each offset to the pages
            // before any styling.
            for (presenter in presenters) {
                presenter.onTabSelected(verticalOffset)
            }
            // The banner container's height is the collapse threshold; h is the absolute offset,
            // since the offset is zero or negative as the bar scrolls up.
            val collapsedHeight = view!!.findViewById<FrameLayout>(ViewIds.id.fl_dynamic_banner).height
            val h = abs(verticalOffset).toFloat()
            // Once h reaches the banner height, the mask turns transparent and the divider shows,
            // a single time until the bar expands again.
            if (h >= collapsedHeight && !isBannerCollapsed) {
                view?.findViewById<View>(ViewIds.id.view_banner_mask)?.setBackgroundColor(resources.getColor(R.color.transparent))
                view?.findViewById<DividerLine>(ViewIds.id.dl_line)?.setVisible(true)
                isBannerCollapsed = true
                //banner完全折叠后
            } else if (h < collapsedHeight) {
                // This branch implies the height is above zero, so the division is safe. The mask
                // blends from 0x60FFFFFF toward common_bg by h / height; with a height of 400 and
                // h = 100 the fraction is 0.25. If the blend returns exactly the start color,
                // transparent is used instead.
                val color = blendColor(h / collapsedHeight, 0x60FFFFFF, resources.getColor(R.color.common_bg))

                view?.findViewById<View>(ViewIds.id.view_banner_mask)?.setBackgroundColor(if (color == 0x60FFFFFF) resources.getColor(R.color.transparent) else color)
                if (isBannerCollapsed) {
                    view?.findViewById<DividerLine>(ViewIds.id.dl_line)?.setVisible(false)
                    isBannerCollapsed = false
                }
            }
            // Recorded under the currently selected tab so a later return to it can restore the
            // collapse.
            scrollStates[selectedTabPosition] = !isBannerCollapsed
        })
    }

    override fun setTabListener(presenter: DynamicPagerAdapter.OnTabSelectedListener) {
        presenters.add(presenter)
    }

    override fun setScrollable(scrollable: Boolean) {
        // true expands the bar and false collapses it.
        view?.findViewById<FlingAppBarLayout>(ViewIds.id.appbar_layout)?.setExpanded(scrollable)
    }

    override fun initView() {
        // A non-empty list shows the banner and hides the divider, while null or empty does the
        // reverse, so the divider stands in for the banner edge.
        viewModel.bannerList?.observe(this, Observer {
            val list = it
            if (null != list && list.isNotEmpty()) {
                view?.findViewById<DividerLine>(ViewIds.id.dl_line)?.setVisible(false)
                view?.findViewById<FrameLayout?>(ViewIds.id.fl_dynamic_banner)?.setVisible(true)
                setupBanner(list)
            } else {
                view?.findViewById<DividerLine>(ViewIds.id.dl_line)?.setVisible(true)
                view?.findViewById<FrameLayout?>(ViewIds.id.fl_dynamic_banner)?.setVisible(false)
            }
        })
        // A successful publish calls startCountDown(0), which hides the travel button and
        // refreshes user info after one second.
        viewModel.eventLiveData.observe(this, Observer {
            activity?.hideLoading()
            UiUtils.showToast(context, "发布成功")
            startCountDown(0)
        })
        // Any message ends loading and is toasted, which covers a failed publish.
        viewModel.messageLiveData?.observe(this, Observer {
            activity?.hideLoading()
            UiUtils.showToast(context, it)
        })
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        val pagerAdapter = DynamicPagerAdapter(childFragmentManager)
        view!!.findViewById<ViewPager>(ViewIds.id.vp_dynamic).apply {
            // Keeps two pages on each side of the current one alive, so pages stay registered in
            // presenters.
            offscreenPageLimit = 2
            adapter = pagerAdapter
        }
        view!!.findViewById<ScaleTabLayout>(ViewIds.id.tab_dynamic).apply {
            setViewPager(view?.findViewById(ViewIds.id.vp_dynamic))
            setOnTabSelectListener(object : TabSelectListener {
                // Collapses the bar only if this tab was last seen collapsed; tabs with no record
                // are left alone. The position is updated afterwards, so later offsets are stored
                // under the new tab.
                override fun onTabSelect(position: Int) {
                    val scrollState = scrollStates[position]
                    if (null != scrollState && !scrollState) {
                        view?.findViewById<FlingAppBarLayout>(ViewIds.id.appbar_layout)?.setExpanded(false)
                    }
                    selectedTabPosition = position
                }

                override fun onTabReselect(position: Int) {
                }
            })
        }

        val appConfig = LiuDaoApplication.instance.appConfig
        val display = appConfig?.display
        // The filter shows only when select_bubble is 1, and the pager starts on page 1 only when
        // bubble_list is 1.
        view?.findViewById<LinearLayout>(ViewIds.id.ll_dynamic_choice)?.setVisible(display != null && display.select_bubble == 1)
        //默认处于第二个位置
        view?.findViewById<ViewPager>(ViewIds.id.vp_dynamic)?.setCurrentItem(if (display != null && display.bubble_list == 1) 1 else 0)

        //是女性用户或者VIP会员
        val userInfoTable = LocalDataCache.userInfoTable
        if (userInfoTable.is_vip == 1 || (userInfoTable?.sex == 2 && userInfoTable?.album_auth == 1)) {
            // A saved time within 10800 seconds resumes the rest, so a start 1000 seconds ago
            // gives a 9800-second countdown, and an expired one refreshes user info. With no saved
            // time, a full countdown and the dialog start only when both cities are known and
            // differ.
            val startTime = UserPrefs.instance?.dynamicTravelStartTime ?: 0L
            LogHelper.info("上次保存的旅行变更时间" + startTime)
            val currentTime = System.currentTimeMillis() / 1000
            //上次点击旅行地址时间大于0
            if (startTime > 0) {
                val offset = currentTime - startTime
                //还在旅行状态中
                if (offset < 60 * 60 * 3) {
                    //开始倒计时
                    startCountDown(3 * 60 * 60 - offset)
                } else {
                    viewModel.refreshUserInfo()
                }
            } else {
                val cityFrom = UserPrefs.instance?.userCity
                val cityTo = LiuDaoApplication.instance.cityName
                if (cityFrom != null && cityTo != null && cityFrom != cityTo) {
                    startCountDown(3 * 60 * 60)
                    showTravelDialog(cityFrom, cityTo)
                }
            }
        }
        val invite_button = appConfig?.invite_button
        // The invite button is shown and its image loaded only when tips_display is 1; otherwise
        // its layout visibility stands.
        if (invite_button != null && invite_button.tips_display == 1) {
            view?.findViewById<ImageView>(ViewIds.id.iv_become_inviter)?.setVisible(true)
            UiUtils.loadImageWithPlaceholder(context, view?.findViewById(ViewIds.id.iv_become_inviter), invite_button.invite_tips_img, -1)
        }
    }

    override fun onVisible() {
        super.onVisible()
        // Called each time the screen becomes visible, so banners are reloaded on every return;
        // onInvisible passes 1 to the carousel instead of 0.
        view?.findViewById<CarouselViewPager>(ViewIds.id.vp_dynamic_banner)?.setLifeCycle(0)
        viewModel.loadBanners(2)
    }

    override fun onInvisible() {
        super.onInvisible()
        view?.findViewById<CarouselViewPager>(ViewIds.id.vp_dynamic_banner)?.setLifeCycle(1)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dynamic_home
    }

    /**
     * Wrapped in PostEventRouter as the invite route's callback; it sends the entry event on
     * completion.
     */
    private object InviteCallback : NavigationCallback {
        override fun onComplete() {
            StatsTracker.getInstance().newEvent("enter_female_invite")
                    .put("user_id", LocalDataCache.userId)
                    .put("pagename", "冒泡-浮标")
                    .send()
        }
    }

    companion object {
        /**
         * Attaches the given arguments to a new instance.
         */
        fun newInstance(args: Bundle): DynamicHomeFragment {
            val fragment = DynamicHomeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

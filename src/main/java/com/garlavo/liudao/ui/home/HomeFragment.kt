/*
 * Runs the home screen. It sizes the collapsing header to the status bar, recolors the title area
 * as the app bar scrolls, hosts a map whose location source is this fragment, and turns the view
 * model's tips, banner and greeting data into views and dialogs. Location runs from
 * requestLocationPermission to startLocation, whose client calls onLocationChanged. startSandScan
 * animates fl_sand_scan out after a delay, and showHomeContent then reveals the content and loads
 * greetings and banners. linearLayoutMode, needsInitialLocation and the tag on fl_location_tip are
 * shared between the scroll listener, click handlers, lifecycle callbacks and bus subscribers.
 */
package com.garlavo.liudao.ui.home

import android.arch.lifecycle.Observer
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.rastermill.FrameSequence
import android.support.rastermill.FrameSequenceDrawable
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.addAllIfNotEmpty
import com.garlavo.liudao.blendColor
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.adapter.HomeTipsAdapter
import com.garlavo.liudao.adapter.SandPagerAdapter
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.event.FlagHolder
import com.garlavo.liudao.event.SelectCityEvent
import com.garlavo.liudao.event.SelectPoiEvent
import com.garlavo.liudao.event.UpLocationEvent
import com.garlavo.liudao.guard.DangerAttributeInterceptor
import com.garlavo.liudao.guard.InviteAccessInterceptor
import com.garlavo.liudao.guard.JoinInviteInterceptor
import com.garlavo.liudao.model.entity.GreetInfoEntity
import com.garlavo.liudao.model.entity.HomeTipsEntity
import com.garlavo.liudao.model.entity.UserBannerEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.widget.AnimatedPopup
import com.garlavo.liudao.widget.CommonAlertDialog
import com.garlavo.liudao.widget.GreetDialog
import com.garlavo.liudao.widget.UserBannerDialog
import com.garlavo.liudao.widget.UserChoiceView
import com.renvafen.adapter.base.BaseRecyclerAdapter
import com.renvafen.router.Router
import com.renvafen.tablayout.model.TabEntry
import com.renvafen.utils.LogHelper
import com.renvafen.utils.StatusBarUtil
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog

import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : LifecycleFragment<HomeViewModel>(), View.OnClickListener, AMapLocationListener,
        LocationSource, SandPagerAdapter.TabLayoutCallback {

    // Set by the map in activate and cleared in deactivate; onLocationChanged passes each
    // successful fix to it so the map's own location layer updates too.
    private var locationListener: LocationSource.OnLocationChangedListener? = null

    // Created only in startLocation, after permission is granted. A null value is how activate and
    // hasPermission tell that no client exists yet, and deactivate destroys it and sets it back to
    // null.
    private var locationClient: AMapLocationClient? = null

    // Built in startLocation just before the client and handed to it; deactivate drops it together
    // with the client.
    private var locationOption: AMapLocationClientOption? = null

    private var aMap: AMap? = null

    // True while the header is fully collapsed and the dark title styling is applied. The scroll
    // listener uses it to restyle only when the collapsed state is crossed, and the layout toggle
    // uses it to pick the collapsed or expanded background variant.
    private var linearLayoutMode = false

    private var pagerAdapter: SandPagerAdapter? = null

    private var tipsAdapter: HomeTipsAdapter? = null

    private var userChoiceDialog: AnimatedPopup? = null

    // Holds the animated greeting icon only when the greeting has not been sent; onVisible and
    // onInvisible start and stop it, and onDestroyView destroys it.
    private var greetDrawable: FrameSequenceDrawable? = null

    // When true, the next successful fix recenters the map and publishes the location.
    // onLocationChanged clears it, and the "again_location" bus action sets it again.
    private var needsInitialLocation = true

    // Filled by pager children through setSelectListener; each gets the raw app bar offset on
    // every change. It is cleared in onDestroyView so listeners from a destroyed view are not
    // kept.
    private val offsetListeners = arrayListOf<SandPagerAdapter.OnTabSelectedListener>()

    override fun initViews(savedInstanceState: Bundle?) {
        // The status bar height is added to the top block, given to the spacer view in full and
        // added to the name label's margin, so the header content sits below the status bar.
        val topOffset = StatusBarUtil.getStatusBarHeight(context)
        (fl_home_top.layoutParams as AppBarLayout.LayoutParams).height += topOffset
        (view_header.layoutParams as LinearLayout.LayoutParams).height = topOffset
        (tv_user_name.layoutParams as FrameLayout.LayoutParams).topMargin += topOffset
        val titleParams = fl_title_bar.layoutParams
        // The collapsed height is the status bar plus the title bar, so the title bar stays on
        // screen when collapsed; for example, 24 px plus 48 px gives a minimum height of 72 px.
        fl_home_top.minimumHeight = topOffset + titleParams.height

        appbar_layout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // The listener can still fire after the view is gone, and then the synthetic view
                // reference is null.
                if (fl_home_top == null) return
                for (listener in offsetListeners) {
                    listener.onTabSelected(verticalOffset)
                }
                // totalScroll is the distance the header can collapse. With a height of 400 and a
                // minimum of 72 it is 328, so an offset of -164 gives slidePx 164 and a blend
                // fraction of 0.5.
                val totalScroll = fl_home_top.height - fl_home_top.minimumHeight
                val slidePx = Math.abs(verticalOffset)
                // Fully collapsed: the dark styling is applied once, and linearLayoutMode stops it
                // being applied again on each further offset event.
                if (slidePx >= totalScroll && !linearLayoutMode) {
                    view_header.setBackgroundColor(resources.getColor(if (baseActivity.isNightMode) R.color.title_bar_color else R.color.status_bar_color))
                    fl_title_bar.setBackgroundColor(resources.getColor(R.color.title_bar_color))
                    iv_home_search.setImageResource(R.drawable.ic_home_search_dark)
                    tv_location_name.setSelected(true)
                    tv_select_city.setTextColor(resources.getColor(R.color.text_summary_color))
                    dl_line.visibility = View.VISIBLE
                    // The background variant depends on both the collapsed state and the layout
                    // toggle; the click on iv_user_layout makes the same choice.
                    ll_home.setBackgroundResource(
                            if (iv_user_layout.isSelected) R.drawable.bg_home_user_linear2 else R.drawable.bg_home_user_grid2)
                    linearLayoutMode = true
                } else if (slidePx < totalScroll) {
                    val originOffset = slidePx / totalScroll.toFloat()
                    if (baseActivity.isNightMode) {
                        val viewHeaderColor = blendColor(originOffset,
                                resources.getColor(R.color.transparent),
                                resources.getColor(R.color.title_bar_color))
                        view_header.setBackgroundColor(viewHeaderColor)
                    } else {
                        val viewHeaderColor = blendColor(originOffset,
                                resources.getColor(R.color.transparent),
                                resources.getColor(R.color.status_bar_color))
                        view_header.setBackgroundColor(viewHeaderColor)
                    }
                    val titleBarColor = blendColor(originOffset,
                            resources.getColor(R.color.transparent),
                            resources.getColor(R.color.title_bar_color))
                    fl_title_bar.setBackgroundColor(titleBarColor)
                    if (linearLayoutMode) {
                        iv_home_search.setImageResource(R.drawable.ic_home_search_light)
                        tv_location_name.setSelected(false)
                        tv_select_city.setTextColor(0xCCFFFFFF.toInt())
                        dl_line.visibility = View.GONE
                        ll_home.setBackgroundResource(
                                if (iv_user_layout.isSelected) R.drawable.bg_home_user_linear else R.drawable.bg_home_user_grid)
                        linearLayoutMode = false
                    }
                }
            }
        })

        // Every clickable view goes to onClick, which tells them apart by view id.
        iv_home_search.setOnClickListener(this)
        tv_select_city.setOnClickListener(this)
        tv_location_name.setOnClickListener(this)
        iv_map_fly.setOnClickListener(this)
        iv_user_layout.setOnClickListener(this)
        ll_user_choice.setOnClickListener(this)
        fl_location_tip.setOnClickListener(this)
        iv_tip_close.setOnClickListener(this)
        iv_become_inviter.setOnClickListener(this)
        iv_one_greet.setOnClickListener(this)

    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The MapView must get onCreate with the saved state before its map is read. Its other
        // lifecycle calls are passed on in onResume, onPause, onSaveInstanceState and
        // onDestroyView.
        mapView.onCreate(savedInstanceState)
        // An existing map object is kept. onDestroyView sets aMap to null, so a recreated view
        // reads the new view's map here.
        if (aMap == null) {
            aMap = mapView.map
        }
        // setupMap registers this fragment as the map's LocationSource. The map then calls
        // activate, which starts the permission request.
        setupMap()

        val userInfoTable = LocalDataCache.userInfoTable
        tv_user_name.text = String.format("", userInfoTable.nickname)
        UiUtils.loadImageWithTwoTransforms(context, iv_user_avatar,
                userInfoTable.head_image, -1,
                4, 0xFF72ADDC.toInt())

        // The result comes back through the tipsData observer registered in initView.
        viewModel!!.loadTips()

        val attribute = userInfoTable.attribute
        // An attribute value of 3 disables the location label, hides the city and fly entry
        // points, and removes the arrow drawable.
        if (attribute == 3) {
            tv_location_name.isEnabled = false
            tv_select_city.setVisible(false)
            iv_map_fly.setVisible(false)
        }
        val rightDrawable = if (attribute == 3) 0 else R.drawable.arrow_down_selector
        tv_location_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_location_selector, 0, rightDrawable, 0)

        // The sand scan starts six seconds after data setup. reset can start it sooner, and the
        // tag check in startSandScan turns whichever call comes second into a no-op.
        rootView.postDelayed(object : Runnable {
            override fun run() {
                startSandScan()
            }
        }, 6000L)
    }

    override fun initView() {
        // tipList is cleared and refilled in place on each emission, and the same list object is
        // passed to showTips every time.
        viewModel!!.tipsData.observe(this, object : Observer<List<HomeTipsEntity>> {
            override fun onChanged(data: List<HomeTipsEntity>?) {
                tipList.clear()
                tipList.addAllIfNotEmpty(data)
                showTips(tipList)
            }
        })

        viewModel!!.userBanner.observe(this, object : Observer<UserBannerEntity> {
            override fun onChanged(data: UserBannerEntity?) {
                val bannerEntity = data
                // Each banner emission opens a new dialog, which a touch outside it cannot
                // dismiss.
                UserBannerDialog(context!!).build()
                        .setBanners(bannerEntity?.list)
                        .setButtonText(bannerEntity?.button_text)
                        .setCanceledOnTouchOutside(false)
                        .show()
            }
        })

        viewModel!!.greetInfo.observe(this, object : Observer<GreetInfoEntity> {
            override fun onChanged(data: GreetInfoEntity?) {
                val greetInfo = data
                // The greeting icon is shown only once greeting info exists. An is_greet of 1 gets
                // the static icon; anything else gets a frame-sequence animation decoded from a
                // raw resource. A decode failure is printed, and the icon's image is then left
                // unchanged.
                if (greetInfo != null) {
                    iv_one_greet.setVisible(true)
                    if (greetInfo.is_greet == 1) {
                        iv_one_greet.setImageResource(R.drawable.ic_home_user_greet)
                    } else {
                        try {
                            val frameSequence = FrameSequence.decodeStream(resources.openRawResource(R.raw.one_key_greet))
                            greetDrawable = FrameSequenceDrawable(frameSequence)
                            // The drawable is kept in the field so that visibility changes and
                            // view destruction can control it.
                            iv_one_greet.setImageDrawable(greetDrawable)
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }
                    }
                }
            }
        })

        viewModel!!.greetResult.observe(this, object : Observer<Any> {
            override fun onChanged(data: Any?) {
                // This ends the loading state that the greeting dialog's confirm handler started,
                // then shows a confirmation dialog.
                baseActivity.hideLoading()
                CommonAlertDialog(context!!).show2()
                        .setTitle("")
                        .setMessage("\u4f18\u8d28\u7537\u58eb\u4f1a\u6536\u5230\u4f60\u7684\u62db\u547c\uff0c\u957f\u671f\u6709\u6548")
                        .setPositiveButton("")
                        .setCanceledOnTouchOutside(true)
                        .show()
            }
        })
        viewModel!!.messageLiveData.observe(this, object : Observer<String> {
            override fun onChanged(data: String?) {
                val message = data
                // Any message from the view model also ends the loading state before it is shown
                // as a toast.
                baseActivity.hideLoading()
                UiUtils.showToast(context, message)
            }
        })
    }

    private val tipList = ArrayList<HomeTipsEntity>()

    // The first call creates the adapter, wires item clicks and starts the auto-scroll. Later
    // calls reuse that adapter and only notify it and restart the scroll.
    private fun showTips(tips: ArrayList<HomeTipsEntity>) {
        if (tipsAdapter == null) {
            tipsAdapter = HomeTipsAdapter(context!!, tips, R.layout.list_item_home_tips)
            tipsAdapter?.alignItemCount(1)
            rv_marquee_tips.setAdapter(tipsAdapter)
            rv_marquee_tips.startAutoScroll()
            tipsAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // Only items with a non-empty url open the web route; clicks on other items do
                    // nothing.
                    val entity = tipsAdapter?.getItem(position) as HomeTipsEntity?
                    val url = entity?.url
                    if (url != null && url.isNotEmpty()) {
                        Router.getInstance().buildBundleRequest("liudao://web")
                                .withString("url", url)
                                .setCallback(PostEventRouter())
                                .navigate()
                    }
                }
            })
        } else {
            tipsAdapter?.alignItemCount(1)
            tipsAdapter?.notifyDataSetChanged()
            rv_marquee_tips.startAutoScroll()
        }
    }

    // Restarts the marquee and the greeting animation when the fragment is shown again;
    // onInvisible pauses both.
    override fun onVisible() {
        super.onVisible()
        rv_marquee_tips.startAutoScroll()
        if (greetDrawable != null) {
            greetDrawable!!.start()
        }
    }

    override fun onInvisible() {
        super.onInvisible()
        rv_marquee_tips.stopScroll()
        if (greetDrawable != null) {
            greetDrawable!!.stop()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_home_search -> {
                Router.getInstance().buildRequest("liudao://search").setCallback(PostEventRouter()).navigate()
            }

            R.id.tv_select_city -> {
                // City selection goes through JoinInviteInterceptor. The click event is sent right
                // after navigate returns, whatever the interceptor decides.
                Router.getInstance().buildRequest("liudao://sand/city")
                        .setInterceptor(JoinInviteInterceptor(context!!))
                        .setCallback(PostEventRouter())
                        .navigate()
                StatsTracker.getInstance().newEvent("click_change_city")
                        .put("user_id", LocalDataCache.userId)
                        .send()
            }
            // Both the fly button and the location label open the same route, gated by
            // DangerAttributeInterceptor.
            R.id.iv_map_fly, R.id.tv_location_name -> {
                Router.getInstance().buildRequest("liudao://fly")
                        .setInterceptor(DangerAttributeInterceptor(context!!))
                        .setCallback(PostEventRouter())
                        .navigate()
            }

            R.id.iv_become_inviter -> {
                // The link and the interceptor's input both come from the config's invite_button,
                // which may be null. InviteEnterCallback records the entry when routing completes.
                val appConfig = LiuDaoApplication.instance.appConfig
                val inviteButton = appConfig?.invite_button
                Router.getInstance().buildBundleRequest("liudao://web")
                        .withString("url", inviteButton?.link)
                        .setInterceptor(InviteAccessInterceptor(context!!, inviteButton))
                        .setCallback(PostEventRouter(InviteEnterCallback))
                        .navigate()
                StatsTracker.getInstance().newEvent("click_female_invite")
                        .put("user_id", LocalDataCache.userId)
                        .put("pagename", "")
                        .send()
            }

            R.id.iv_user_layout -> {
                // Flipping the toggle restyles ll_home for the current collapsed state and posts a
                // sticky FlagHolder whose enabled field equals the new selection.
                iv_user_layout.setSelected(!iv_user_layout.isSelected)
                if (linearLayoutMode) {
                    ll_home.setBackgroundResource(if (iv_user_layout.isSelected) R.drawable.bg_home_user_linear2 else R.drawable.bg_home_user_grid2)
                } else {
                    ll_home.setBackgroundResource(if (iv_user_layout.isSelected) R.drawable.bg_home_user_linear else R.drawable.bg_home_user_grid)
                }
                val flagHolder = FlagHolder()
                flagHolder.enabled = iv_user_layout.isSelected
                RxBus.getInstance().postSticky(flagHolder)
                StatsTracker.getInstance().newEvent("click_beach_type")
                        .put("user_id", LocalDataCache.userId)
                        .put("beach_type", if (iv_user_layout.isSelected) {
                            ""
                        } else {
                            ""
                        })
                        .send()
            }
            R.id.ll_user_choice -> {
                // The popup is created on first use and reused afterwards. A result above 0 marks
                // the row selected and shows the count: 3 shows "3" and hides the tag icon, while
                // 0 shows the tag icon instead.
                if (userChoiceDialog == null) {
                    userChoiceDialog = UserChoiceView(context!!).inflateView()
                            .setListener(object : AnimatedPopup.OnResultListener {
                                override fun onResult(param: Int) {
                                    val isSelected = param > 0
                                    ll_user_choice.isSelected = isSelected
                                    iv_choice_tag.setVisible(!isSelected)
                                    tv_condition_count.setVisible(isSelected)
                                    tv_condition_count.text = param.toString()
                                }
                            })
                }
                userChoiceDialog?.show()
            }

            R.id.fl_location_tip -> {
                // Opens the system permission settings page for this app.
                XXPermissions.gotoPermissionSettings(context)
                // marks that the user was sent to the settings; onResume asks again
                fl_location_tip.setTag(1)
            }
            R.id.iv_tip_close -> {
                fl_location_tip.setVisible(false)
            }

            R.id.iv_one_greet -> {
                // The greeting list comes from the latest greetInfo value. Confirming shows
                // loading and sends the greeting; the greetResult or messageLiveData observer
                // hides the loading again.
                val greetInfo = viewModel!!.greetInfo.value
                GreetDialog(context!!).build()
                        .setGreetings(greetInfo?.greet_list)
                        .setOnConfirmListener(object : GreetDialog.OnConfirmListener {
                            override fun onConfirm(content: String) {
                                baseActivity.showLoading()
                                viewModel!!.sendGreet(content)
                            }

                        })
                        .setCanceledOnTouchOutside(true)
                        .show()
            }
        }
    }

    override fun reset() {
        // Goes through the same tag check as the delayed start, so it has no effect once the scan
        // exit has been scheduled.
        startSandScan()
    }

    private fun startSandScan() {
        // tag 8 marks that the exit animation is already scheduled
        if (fl_sand_scan == null || fl_sand_scan.tag == 8) return
        // The exit animation starts two seconds later, and its end triggers showHomeContent.
        // Nothing here clears the tag set below, so later calls on the same view return at once.
        rootView.postDelayed(object : Runnable {
            override fun run() {
                // The view may have been destroyed during the two-second delay.
                if (fl_sand_scan == null) return
                val exitAnim = AnimationUtils.loadAnimation(context, R.anim.sand_scan_exit)
                exitAnim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}

                    override fun onAnimationRepeat(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) {
                        showHomeContent()
                    }
                })
                fl_sand_scan.startAnimation(exitAnim)
            }
        }, 2000L)
        fl_sand_scan.tag = 8
    }

    // The first call creates the adapter, and an offscreen limit of 2 keeps up to two pages on
    // each side alive. Later calls replace the tabs on the existing adapter. The tab strip is
    // bound to the pager again each time.
    private fun setupTabs(list: ArrayList<TabEntry>) {
        if (pagerAdapter == null) {
            pagerAdapter = SandPagerAdapter(childFragmentManager)
            pagerAdapter?.setTabs(list)
            vp_home.setOffscreenPageLimit(2)
            vp_home.setAdapter(pagerAdapter)
        } else {
            pagerAdapter?.setTabs(list)
            pagerAdapter?.notifyDataSetChanged()
        }
        tab_home.setViewPager(vp_home)
    }

    // Part of SandPagerAdapter.TabLayoutCallback: children register here to get app bar offsets.
    override fun setSelectListener(presenter: SandPagerAdapter.OnTabSelectedListener) {
        offsetListeners.add(presenter)
    }

    override fun setSwipeEnabled(enabled: Boolean) {
        // Used as a swipe switch: true expands the app bar and false collapses it.
        appbar_layout.setExpanded(enabled)
    }

    private fun showHomeContent() {
        // This can run from an animation end after the view is gone.
        if (fl_sand_scan == null) return
        fl_sand_scan.clearAnimation()
        fl_sand_scan.setVisible(false)
        fl_title_bar.setVisible(true)
        fl_home_top.setVisible(true)
        ll_home.setVisible(true)
        val enterAnim = AnimationUtils.loadAnimation(context, R.anim.sand_user_enter)
        ll_home.startAnimation(enterAnim)
        // Tells subscribers on the bus to show the bottom tab once the content is visible.
        RxBus.getInstance().post("show_bottom_tab")

        val appConfig = LiuDaoApplication.instance.appConfig
        val inviteButton = appConfig?.invite_button
        // The invite button appears only when the config sets tips_display to 1, and greeting info
        // loads only when female_greet is 1. User banners load every time.
        if (inviteButton != null && inviteButton.tips_display == 1) {
            iv_become_inviter.setVisible(true)
            UiUtils.loadImageWithPlaceholder(context, iv_become_inviter, inviteButton.invite_tips_img, -1)
        }

        val display = appConfig?.display
        if (display != null && display.female_greet == 1) {
            viewModel!!.loadGreetInfo()
        }

        viewModel!!.loadUserBanners()
    }

    // Makes the map a passive background. The location circle is invisible (transparent stroke,
    // zero width, fully transparent fill), the built-in location button, zoom controls and
    // scrolling are off, and map text is hidden. My-location is enabled last, after the location
    // source and style are set.
    private fun setupMap() {
        val map = aMap
        if (map != null) {
            map.setLocationSource(this)
            val locationStyle = MyLocationStyle()
            locationStyle.myLocationType(5)
            locationStyle.showMyLocation(false)
            locationStyle.interval(10000)
            locationStyle.strokeColor(resources.getColor(R.color.transparent))
            locationStyle.strokeWidth(0f)
            locationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))
            map.setMyLocationStyle(locationStyle)
            val settings = map.getUiSettings()
            if (settings != null) {
                settings.setMyLocationButtonEnabled(false)
                settings.setZoomControlsEnabled(false)
                settings.setScrollGesturesEnabled(false)
                settings.setLogoBottomMargin(-50)
            }
            map.showMapText(false)
            map.setMyLocationEnabled(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // The MapView is resumed only while a map object is held.
        if (mapView != null && aMap != null) {
            mapView.onResume()
        }
        // An Int tag means the user was sent to settings, so permission is asked again. Otherwise
        // the existing client, if any, is asked for a fresh single fix.
        if (fl_location_tip.getTag() is Int) {
            requestLocationPermission()
        } else {
            locationClient?.startLocation()
        }
    }

    // On grant, a client is created only if none exists, so repeated grants do not start a second
    // client. On denial, the dialog appears only when the first denied permission is fine
    // location.
    private fun requestLocationPermission() {
        XXPermissions.with(baseActivity)
                .permission("android.permission.ACCESS_FINE_LOCATION")
                .permission("android.permission.READ_PHONE_STATE")
                .request(object : OnPermission {
                    override fun hasPermission(granted: MutableList<String>, all: Boolean) {
                        if (locationClient == null) {
                            startLocation()
                        }
                    }

                    override fun noPermission(denied: MutableList<String>, never: Boolean) {
                        if (denied.isNotEmpty() && denied[0] == "android.permission.ACCESS_FINE_LOCATION") {
                            AlertDialog(context).create()
                                    .setTitle("")
                                    .setMessage("\u672a\u5f00\u542f\u5b9a\u4f4d\u6743\u9650\uff0c\u4e3a\u4e86\u529f\u80fd\u6b63\u5e38\u4f7f\u7528\uff0c\u8bf7\u51c6\u5141\u6211\u4eec\u4f7f\u7528\u6b64\u9879\u6743\u9650\u3002\u53ef\u5728-\u8bbe\u7f6e-\u5e94\u7528-${getString(R.string.app_name)}-\u6743\u9650\u8fdb\u884c\u5f00\u542f!")
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton("", object : View.OnClickListener {
                                        override fun onClick(v: View) {
                                            XXPermissions.gotoPermissionSettings(context)
                                        }
                                    }).show()
                            tv_location_name.text = ""
                        }
                    }
                })
        // The tag is cleared as soon as the request is issued, so the next onResume restarts the
        // client instead of asking again.
        fl_location_tip.setTag(null)
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mapView != null) {
            mapView.onSaveInstanceState(outState)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This removes the bus subscriptions made in registerEvents before the map view is
        // destroyed.
        RxBus.getInstance().unregister(this)
        mapView!!.onDestroy()
        // Listeners are cleared because pager children register again against a new view.
        offsetListeners.clear()
        if (greetDrawable != null) {
            greetDrawable!!.destroy()
        }
        // Dropping the map makes the next initData read the new view's map.
        aMap = null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }


    override fun onLocationChanged(location: AMapLocation?) {
        // A fix counts as successful only when it is non-null and its error code is 0; everything
        // else takes the error branch.
        if (location != null && location.getErrorCode() == 0) {
            LogHelper.debug("AmapSuccess>>>" + location.toString())
            if (locationListener != null) {
                locationListener!!.onLocationChanged(location)
            }
            val longitude = location.getLongitude()
            val latitude = location.getLatitude()
            val latLng = LatLng(latitude, longitude)
            var adCode = location.getAdCode() ?: ""
            // reduce a district code to its city code
            if (adCode.length >= 6) {
                // For example, "440305" becomes "440300". Codes shorter than six characters are
                // kept as they are, and a null code becomes an empty string.
                adCode = "" + adCode.substring(0, 4) + "00"
            }
            val locationCity = location.getCity()
            val locationPoi = location.getPoiName()
            val locationAoi = location.getAoiName()
            // The POI name is used when it is non-empty; otherwise the AOI name is used.
            val locationStreet = if (!locationPoi.isNullOrEmpty()) locationPoi else locationAoi
            // Only the first fix, or the first after "again_location", recenters the map at zoom
            // 17 and stores the city and coordinates on the application. It stores the user city
            // only if none is saved yet. Sticky city and POI selections are removed before the
            // UpLocationEvent is posted, which this fragment's own subscriber then shows in the
            // label.
            if (needsInitialLocation) {
                aMap?.moveCamera(CameraUpdateFactory.zoomTo(17f))
                aMap?.moveCamera(CameraUpdateFactory.changeLatLng(latLng))

                LiuDaoApplication.instance.cityName = locationCity
                LiuDaoApplication.instance.cityId = adCode
                LiuDaoApplication.instance.poiName = locationStreet
                LiuDaoApplication.instance.lastLatitude = latitude
                LiuDaoApplication.instance.lastLongitude = longitude

                if (UserPrefs.instance?.userCity == null) {
                    UserPrefs.instance?.setUserCity(locationCity)
                    UserPrefs.instance?.setUserCityId(adCode)
                }
                RxBus.getInstance().removeStickyEvent(SelectCityEvent::class.java)
                RxBus.getInstance().removeStickyEvent(SelectPoiEvent::class.java)

                val upLocationEvent = UpLocationEvent(locationCity, locationStreet, latitude, longitude)
                RxBus.getInstance().post(upLocationEvent)

                needsInitialLocation = false
            }

            // Every successful fix is reported to the view model, not only the first.
            viewModel!!.updateUserLocation(longitude, latitude, adCode, locationCity)
        } else {
            LogHelper.error("AmapError>>>location Error, ErrCode:" + location?.getErrorCode()
                    + ", errInfo:" + location?.getErrorInfo())
            tv_location_name.text = ""
        }
        // The settings tip is shown only for error code 12 and hidden for every other result,
        // including success.
        fl_location_tip.setVisible(location != null && location.getErrorCode() == 12)

        // The tabs are built once, on the first callback, whether or not the fix succeeded. A tab
        // is included when display is missing or its flag is 1. For example, distance 1, newer 0
        // and active 1 give tabs "1" and "3". A sand_default_type of 2 clicks the layout toggle
        // before the tabs exist.
        if (pagerAdapter == null) {
            val list = arrayListOf<TabEntry>()
            val appConfig = LiuDaoApplication.instance.appConfig
            val appDisplay = appConfig?.display
            if (appDisplay == null || appDisplay.distance == 1) {
                val distanceTab = TabEntry("1", "")
                list.add(distanceTab)
            }
            if (appDisplay == null || appDisplay.newer == 1) {
                val newUserTab = TabEntry("2", "")
                list.add(newUserTab)
            }
            if (appDisplay == null || appDisplay.active == 1) {
                val activeTab = TabEntry("3", "")
                list.add(activeTab)
            }
            if (appDisplay != null && appDisplay.sand_default_type == 2) {
                iv_user_layout.performClick()
            }
            setupTabs(list)
        }
    }

    override fun activate(listener: LocationSource.OnLocationChangedListener?) {
        // The map calls this when its location layer starts. Permission is requested only when no
        // client exists yet.
        locationListener = listener
        if (locationClient == null) {
            requestLocationPermission()
        }
    }

    override fun deactivate() {
        // Stops and destroys the client and drops its option, so the next activate goes through
        // permission and creates a new client.
        locationListener = null
        if (locationClient != null) {
            locationClient!!.stopLocation()
        }
        if (locationClient != null) {
            locationClient!!.onDestroy()
        }
        locationClient = null
        locationOption = null
    }

    // The option requests one battery-saving fix with address data, which supplies the city, codes
    // and POI names, and it rejects mock locations. Later startLocation calls on this client, from
    // onResume or "again_location", each deliver another fix to onLocationChanged.
    private fun startLocation() {
        locationOption = AMapLocationClientOption()
        if (locationOption != null) {
            locationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving)
            locationOption!!.setNeedAddress(true)
            locationOption!!.setOnceLocation(true)
            locationOption!!.setLocationCacheEnable(true)
            locationOption!!.setWifiActiveScan(true)
            locationOption!!.setMockEnable(false)
            locationOption!!.setInterval(60000L)
        }

        locationClient = AMapLocationClient(context)
        if (locationClient != null) {
            locationClient!!.setLocationListener(this)
            locationClient!!.setLocationOption(locationOption)
            locationClient!!.startLocation()
        }
    }

    override fun registerEvents() {
        super.registerEvents()
        RxBus.getInstance().register(this,
                RxBus.getInstance().toObservable(String::class.java)
                        .subscribeWith(object : RxBusObserver<String>() {
                            override fun onEvent(action: String) {
                                // needsInitialLocation is set at once, while the client restart
                                // waits one second, so the next fix recenters and publishes again.
                                when (action) {
                                    "again_location" -> {
                                        tv_location_name.postDelayed(object : Runnable {
                                            override fun run() {
                                                if (locationClient != null) {
                                                    locationClient!!.startLocation()
                                                }
                                            }
                                        }, 1000L)
                                        needsInitialLocation = true
                                    }
                                }
                            }
                        }))
        RxBus.getInstance().register(this,
                RxBus.getInstance().toObservable(UpLocationEvent::class.java)
                        .subscribeWith(object : RxBusObserver<UpLocationEvent>() {
                            override fun onEvent(event: UpLocationEvent) {
                                // Both located and manually chosen cities replace the label text.
                                tv_location_name.text = event.city
                            }
                        }))
        RxBus.getInstance().register(this,
                RxBus.getInstance().toObservable(SelectCityEvent::class.java)
                        .subscribeWith(object : RxBusObserver<SelectCityEvent>() {
                            override fun onEvent(event: SelectCityEvent) {
                                tv_location_name.text = event.city
                            }
                        }))
        // Unlike the other two subscriptions, POI selections come through toStickyObservable.
        // onLocationChanged removes the sticky SelectPoiEvent on the first fix.
        RxBus.getInstance().register(this,
                RxBus.getInstance().toStickyObservable(SelectPoiEvent::class.java)
                        .subscribeWith(object : RxBusObserver<SelectPoiEvent>() {
                            override fun onEvent(event: SelectPoiEvent) {
                                tv_location_name.text = event.name
                            }
                        }))
    }

    companion object {
        /**
         * The fragment is created with an empty argument bundle.
         */
        fun newInstance(): HomeFragment {
            val args = Bundle()
            val fragment = HomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // Given to PostEventRouter for the invite route; when routing completes, it records the entry
    // event with the current user id.
    object InviteEnterCallback : FragmentRouter.Callback {
        override fun onComplete() {
            StatsTracker.getInstance().newEvent("enter_female_invite")
                    .put("user_id", LocalDataCache.userId)
                    .put("pagename", "")
                    .send()
        }
    }

}

/*
 * Shows a user's home page, keyed by a user id taken from the fragment arguments, and handles its
 * collapsing header, click wiring and refreshes. viewCreate sizes the header for the status bar
 * and tablets, then adds an app bar listener that fades the status strip and title bar from
 * transparent to solid as the header scrolls. Once the header passes a threshold, that listener
 * swaps the header to its compact look, and the scrollable flag records which look is applied so
 * each swap runs once per crossing. Album change events from RxBus refresh the impression list and
 * reload the page through the presenter. The animated 360 album drawable runs only while the
 * fragment is visible and is released with the view.
 */
package com.garlavo.liudao.ui.dynamic

import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.rastermill.FrameSequenceDrawable
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.ViewUtils
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.model.entity.AuthStatusEntity
import com.garlavo.liudao.event.AlbumChangeEvent
import com.garlavo.liudao.widget.FlingAppBarLayout
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.StatusBarUtils
import com.renvafen.widget.DividerLine

/**
 * 个人主页信息
 */
class UserHomeFragment : MVVMFragment<UserHomePresenter, View>(), View.OnClickListener {

    private var userId: String? = null //根据查看的用户id，获取对应的用户信息和动态列表
    private val authStatusList = ArrayList<AuthStatusEntity>()
    /**
     * Animated drawable for the 360 album; when set, it is started and stopped with the fragment's
     * visibility and destroyed with its view.
     */
    private var album360Drawable: FrameSequenceDrawable? = null

    companion object {
        /**
         * The bundle becomes the fragment arguments, so it should carry the "user_id" string that
         * viewCreate reads.
         */
        fun newInstance(args: Bundle): UserHomeFragment {
            val fragment = UserHomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        //设置了沉浸
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The header is extended by the status bar height so its content can sit under the
            // status bar. For example, a 200px info block with a 72px status bar becomes 272px,
            // and the dl_header strip is made exactly 72px to fill that area.
            val statusHeight = StatusBarUtils.getStatusBarHeight(context)
            val flUserInfo: FrameLayout = requireView().findViewById(ViewIds.fl_user_info)
            val layoutParams = flUserInfo.layoutParams as AppBarLayout.LayoutParams
            layoutParams.height = layoutParams.height + statusHeight
            val viewStatusBar: DividerLine = requireView().findViewById(ViewIds.dl_header)
            val headerLP = viewStatusBar.layoutParams as LinearLayout.LayoutParams
            headerLP.height = statusHeight
        }

        //是平板设备
        if (ScreenUtils.isTablet(context)) {
            // Tablets get a different loading background, and the bottom menu is hidden.
            requireView().findViewById<View>(ViewIds.view_loading_bg).setBackgroundResource(R.drawable.bg_user_home_loading2)
            val fl_bottom_menu: FrameLayout = requireView().findViewById(ViewIds.fl_bottom_menu)
            ViewUtils.setVisible(fl_bottom_menu, false)
        }

        userId = arguments.getString("user_id")
        val appbarLayout: FlingAppBarLayout = requireView().findViewById(ViewIds.appbar_layout)
        // verticalOffset is 0 when the app bar is fully expanded and grows negative as it
        // collapses.
        appbarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(layout: AppBarLayout?, verticalOffset: Int) {
                // view is null once the fragment's view is gone, and requireView would throw then,
                // so the listener does nothing in that case.
                if (view?.findViewById<FrameLayout>(ViewIds.fl_user_info) != null) {
                    // This is the offset at which the visible part of the info block shrinks to
                    // the combined height of the status strip, title bar and bottom chip line.
                    val targetScrollHeight =
                            (requireView().findViewById<FrameLayout>(ViewIds.fl_user_info).height
                                    - requireView().findViewById<DividerLine>(ViewIds.dl_header).height
                                    - requireView().findViewById<FrameLayout>(ViewIds.fl_title_bar).height
                                    - requireView().findViewById<DividerLine>(ViewIds.dl_bottom_chip).height)
                    val distance = Math.abs(verticalOffset)
                    // The compact look is applied only on the first callback past the threshold.
                    // Later callbacks past it find scrollable already true and do nothing.
                    if (distance >= targetScrollHeight && !scrollable) {
                        requireView().findViewById<DividerLine>(ViewIds.dl_header).setBackgroundColor(resources.getColor(if (hostActivity.isLightTheme) R.color.title_bar_color else R.color.status_bar_color))
                        requireView().findViewById<FrameLayout>(ViewIds.fl_title_bar).setBackgroundColor(resources.getColor(R.color.title_bar_color))
                        requireView().findViewById<ImageView>(ViewIds.iv_title_back).setImageResource(R.drawable.titlebar_back_dark_selector)
                        requireView().findViewById<ImageView>(ViewIds.iv_user_avatar2).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(ViewIds.tv_user_name2).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(ViewIds.iv_right_image3).setImageResource(R.drawable.ic_title_bar_menu_dark)
                        requireView().findViewById<DividerLine>(ViewIds.dl_line).visibility = View.VISIBLE
                        requireView().findViewById<DividerLine>(ViewIds.dl_bottom_chip).isSelected = true
                        scrollable = true
                    } else if (distance < targetScrollHeight) {
                        // For example, with a target of 300px and an offset of -150, distance is
                        // 150 and the ratio is 0.5, so both bars get the colour halfway between
                        // transparent and solid. Because distance is below the target here, the
                        // target is always positive and the division is safe.
                        val ratio = distance / targetScrollHeight.toFloat()
                        // The status strip blends towards the same colour that the compact branch
                        // above gives it for the current theme.
                        if (hostActivity.isLightTheme) {
                            val statusBarColor = ViewUtils.evaluateArgb(ratio, resources.getColor(R.color.transparent),
                                    resources.getColor(R.color.title_bar_color))
                            requireView().findViewById<DividerLine>(ViewIds.dl_header).setBackgroundColor(statusBarColor as Int)
                        } else {
                            val statusBarColor = ViewUtils.evaluateArgb(ratio, resources.getColor(R.color.transparent),
                                    resources.getColor(R.color.status_bar_color))
                            requireView().findViewById<DividerLine>(ViewIds.dl_header).setBackgroundColor(statusBarColor as Int)
                        }
                        val titleBarColor = ViewUtils.evaluateArgb(ratio, resources.getColor(R.color.transparent),
                                resources.getColor(R.color.title_bar_color))
                        requireView().findViewById<FrameLayout>(ViewIds.fl_title_bar).setBackgroundColor(titleBarColor as Int)

                        // The expanded look is restored only if the compact look was in place,
                        // then the flag is cleared so that the next crossing of the threshold
                        // applies the compact look again.
                        if (scrollable) {
                            requireView().findViewById<ImageView>(ViewIds.iv_title_back).setImageResource(R.drawable.titlebar_back_light_selector)
                            requireView().findViewById<ImageView>(ViewIds.iv_user_avatar2).visibility = View.GONE
                            requireView().findViewById<TextView>(ViewIds.tv_user_name2).visibility = View.GONE
                            requireView().findViewById<ImageView>(ViewIds.iv_right_image3).setImageResource(R.drawable.ic_title_bar_menu_light)
                            requireView().findViewById<DividerLine>(ViewIds.dl_line).visibility = View.GONE
                            requireView().findViewById<DividerLine>(ViewIds.dl_bottom_chip).isSelected = false
                            scrollable = false
                        }
                    }
                }
            }
        })


        // Every one of these views sends its clicks to this fragment's single View.OnClickListener
        // implementation, so a new clickable view needs both a line here and a case there.
        requireView().findViewById<ImageView>(ViewIds.iv_title_back).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.iv_right_image3).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.iv_user_avatar).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.iv_user_avatar2).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.iv_album_360).setOnClickListener(this)
        requireView().findViewById<Button>(ViewIds.btn_album_unlock).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.ll_user_dynamic).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.ll_user_break).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.ll_user_event).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.iv_impression_edit).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(ViewIds.fl_posture_album).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(ViewIds.fl_outfit_album).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(ViewIds.fl_art_album).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.tv_send_message).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.iv_view_wechat).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.iv_user_like).setOnClickListener(this)
        requireView().findViewById<Button>(ViewIds.btn_apply_view).setOnClickListener(this)
        requireView().findViewById<Button>(ViewIds.btn_limit_action).setOnClickListener(this)
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // This runs only after the enter animation has finished.
        reportLocation()
        // The menu button is only shown on other users' pages
        ViewUtils.setVisible(requireView().findViewById<ImageView>(ViewIds.iv_right_image3), !LocalDataCache.isCurrentUser(userId))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The drawable's frames are released together with the view, as it is not used after that.
        album360Drawable?.destroy()
        // This removes the subscriptions that onSubscribeEvent registered under this fragment.
        RxBus.getDefault().unregister(this)
    }

    override fun onSubscribeEvent() {
        super.onSubscribeEvent()
        // The subscription is stored under this fragment so that unregister(this) in onDestroyView
        // removes it. On each album change, the impression list is redrawn, and the home data for
        // the same userId is loaded again.
        RxBus.getDefault().addSubscription(this, RxBus.getDefault()
                .toObservable(AlbumChangeEvent::class.java)
                .subscribeWith(object : RxBusObserver<AlbumChangeEvent>() {
                    override fun onNext(event: AlbumChangeEvent) {
                        impressionAdapter?.notifyDataSetChanged()
                        presenter?.loadUserHome(userId)
                    }
                }))
    }

    /**
     * The presenter is built from the fragment's context.
     */
    override fun createPresenter(): UserHomePresenter = UserHomePresenter(context)

    override fun onSupportVisible() {
        super.onSupportVisible()

        // The album animation resumes when the fragment becomes visible again.
        album360Drawable?.start()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()

        // The album animation is paused while the fragment is hidden, so it does not keep drawing
        // frames off screen.
        album360Drawable?.stop()
    }
}

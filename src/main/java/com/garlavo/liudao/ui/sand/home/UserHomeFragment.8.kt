package com.garlavo.liudao.ui.sand.home

import android.os.Bundle
import android.support.rastermill.FrameSequenceDrawable
import android.view.View
import android.widget.FrameLayout
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.blendColor
import com.garlavo.liudao.isVisible
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.ScrollCallback
import com.renvafen.router.Router
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.StatusBarUtil
import kotlinx.android.synthetic.main.fragment_user_home.*

/**
 * 用户个人主页
 */
@PageName(value = "个人主页")
class UserHomeFragment : LifecycleFragment<HomeViewModel>(), View.OnClickListener {
    companion object {
        private const val BROWSE_HOME_LIMIT = 1
        private const val BROWSE_HOME_QUOTA = 2
    }

    private var album360Drawable: FrameSequenceDrawable? = null
    private var album360StarDrawable: FrameSequenceDrawable? = null

    @JvmField
    var homeUserId: String? = null
    @JvmField
    var sourcePage: String? = null
    private var hasLoaded = false
    @JvmField
    var isFirstLoad = false
    private var browseReason = 0
    private val albumList = ArrayList<AlbumListEntity>()

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        loadUserInfo()
        val isCurrentUser = LocalDataCache.isCurrentUser(homeUserId)
        iv_right_image2.setVisible(isCurrentUser.not())
        iv_right_image3.setVisible(isCurrentUser.not())
        sv_user_home.setParallaxImage(iv_user_bg)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val headerHeight = StatusBarUtil.getStatusBarHeight(baseActivity)
        val bgParams = iv_user_bg.layoutParams as FrameLayout.LayoutParams
        // The background is stretched by the status bar height so it still shows fully under a
        // translucent status bar.
        bgParams.height += headerHeight
        view_header.layoutParams.height = headerHeight
        (ll_home_lock.layoutParams as FrameLayout.LayoutParams).topMargin = bgParams.height - view_home_chip.layoutParams.height
        (ll_home_limit.layoutParams as FrameLayout.LayoutParams).topMargin = bgParams.height - view_home_chip.layoutParams.height
        if (ScreenUtils.isTallScreen(baseActivity)) {
            view_loading_bg.setBackgroundResource(R.drawable.bg_user_home_loading2)
        }
        // Injection must happen before anything reads homeUserId or sourcePage, which initData
        // uses.
        Router.getInstance().inject(this)
        iv_title_back.setOnClickListener(this)
        iv_right_image2.setOnClickListener(this)
        iv_right_image3.setOnClickListener(this)
        iv_user_avatar.setOnClickListener(this)
        iv_user_avatar2.setOnClickListener(this)
        iv_album_360.setOnClickListener(this)
        btn_album_unlock.setOnClickListener(this)
        ll_user_dynamic.setOnClickListener(this)
        ll_user_break.setOnClickListener(this)
        ll_user_team.setOnClickListener(this)
        iv_impression_edit.setOnClickListener(this)
        iv_bottom_left.setOnClickListener(this)
        iv_view_wechat.setOnClickListener(this)
        iv_view_arrow.setOnClickListener(this)
        iv_album_360_show.setOnClickListener(this)
        btn_apply_view.setOnClickListener(this)
        btn_limit_action.setOnClickListener(this)
        sv_user_home.setScrollViewListener(object : ScrollCallback {
            override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // Scroll distance at which the title bar becomes fully opaque: the info block
                // height less the status bar, title bar and chip that overlap it.
                val infoHeight = fl_user_info.height.toFloat() - view_header.height.toFloat() - fl_title_bar.height.toFloat() - view_home_chip.height.toFloat()
                // The dark-bar setup runs once per crossing; isTitleBarDark stops it repeating on
                // every scroll event past the threshold.
                if (scrollY >= infoHeight && !isTitleBarDark) {
                    view_header.setBackgroundColor(resources.getColor(
                            if (baseActivity.isDarkTheme) R.color.title_bar_color else R.color.status_bar_color))
                    fl_title_bar.setBackgroundColor(resources.getColor(R.color.title_bar_color))
                    iv_title_back.setImageResource(R.drawable.titlebar_back_dark_selector)
                    iv_user_avatar2.visibility = View.VISIBLE
                    tv_user_name2.visibility = View.VISIBLE
                    val userHome = viewModel.userHome.value
                    val user = userHome?.user
                    // The follow icon is chosen from current data, so a followed user keeps the
                    // selected icon in both title bar states.
                    iv_right_image2.setImageResource(when (userHome != null && user != null && user.is_focus == 1) {
                        true -> R.drawable.list_user_like_selected
                        false -> R.drawable.ic_title_bar_like_dark
                    })
                    iv_right_image3.setImageResource(R.drawable.ic_title_bar_more_dark)
                    dl_line.visibility = View.VISIBLE
                    view_home_chip.isSelected = true
                    //修改状态栏字体颜色
                    StatusBarUtil.setLightMode(baseActivity, true)
                    isTitleBarDark = true
                } else if (scrollY < infoHeight) {
                    // Fraction of the way to the threshold, from 0 at the top towards 1; for
                    // example, scrollY 150 with infoHeight 600 gives 0.25 opacity.
                    val bgColorAlpha = scrollY.toFloat() / infoHeight
                    if (baseActivity.isDarkTheme) {
                        val bgColorDarkTheme = blendColor(bgColorAlpha,
                                resources.getColor(R.color.transparent),
                                resources.getColor(R.color.title_bar_color))
                        view_header.setBackgroundColor(bgColorDarkTheme)
                    } else {
                        val bgColor = blendColor(bgColorAlpha,
                                resources.getColor(R.color.transparent),
                                resources.getColor(R.color.status_bar_color))
                        view_header.setBackgroundColor(bgColor)
                    }
                    val bgTitleBarColor = blendColor(bgColorAlpha,
                            resources.getColor(R.color.transparent),
                            resources.getColor(R.color.title_bar_color))
                    fl_title_bar.setBackgroundColor(bgTitleBarColor)
                    // The light look is restored only when coming back from the dark state, so
                    // icons are not reset on every small scroll.
                    if (isTitleBarDark) {
                        iv_title_back.setImageResource(R.drawable.titlebar_back_light_selector)
                        iv_user_avatar2.visibility = View.GONE
                        tv_user_name2.visibility = View.GONE
                        val userHome = viewModel.userHome.value
                        val user = userHome?.user
                        iv_right_image2.setImageResource(when (userHome != null && user != null && user.is_focus == 1) {
                            true -> R.drawable.list_user_like_selected
                            false -> R.drawable.ic_title_bar_like_light
                        })
                        iv_right_image3.setImageResource(R.drawable.ic_title_bar_more_light)
                        dl_line.visibility = View.GONE
                        view_home_chip.isSelected = false
                        StatusBarUtil.setLightMode(baseActivity, false)
                        isTitleBarDark = false
                    }
                }
            }

            override fun setScrollEnabled(enable: Boolean) {
                val albumVisible = ll_around_album.isVisible
                // The album viewed report is sent at most once per fragment: albumTipShown latches
                // true the first time scrolling is enabled while the album is visible.
                if (albumVisible && !albumTipShown) {
                    albumTipShown = enable
                    if (albumTipShown) {
                        val userHome = viewModel.userHome.value
                        // The report is skipped when the server already marks the float as
                        // clicked; the flag is then set locally so a missing or stale value does
                        // not trigger a second report.
                        if (userHome == null || userHome.is_click_float != 1) {
                            viewModel.reportAlbumViewed(homeUserId)
                            userHome?.is_click_float = 1
                        }
                    }
                }
                if (enable) {
                    iv_album_360_show.clearAnimation()
                    iv_album_360_show.setVisible(false)
                    iv_album_360_star.setVisible(false)
                    iv_view_arrow.setVisible(true)
                    iv_view_arrow.isSelected = true
                } else if (albumVisible) {
                    iv_album_360_show.setVisible(true)
                    iv_view_arrow.setVisible(false)
                    iv_view_arrow.isSelected = false
                } else {
                    iv_view_arrow.isSelected = false
                }
            }
        })
    }

    override fun findCachedView(id: Int): View? {
        val cacheViewTemp = null
        // The map is created lazily on first lookup so a fragment whose views are never looked up
        // allocates nothing.
        if (viewCache77 == null) {
            viewCache77 = HashMap()
        }
        var endCacheViewTemp = viewCache77!![id]
        // A missing entry reads as null here, so a view cached as null is looked up again on every
        // call rather than stored for good.
        if (endCacheViewTemp === cacheViewTemp) {
            val view = getView()
            // Before onCreateView or after the view is destroyed there is no root view; null is
            // returned and nothing is cached.
            if (view == null) {
                return null
            } else {
                endCacheViewTemp = view.findViewById(id)
                viewCache77!![id] = endCacheViewTemp
            }
        }
        return endCacheViewTemp
    }

    private var viewCache77: HashMap<Int, View?>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener is cleared first so no scroll callback reaches views that are being torn
        // down.
        sv_user_home.setScrollViewListener(null)
        // Frame sequence drawables are destroyed explicitly and the references dropped so they are
        // not used after the view is gone.
        album360Drawable?.destroy()
        album360StarDrawable?.destroy()
        album360Drawable = null
        album360StarDrawable = null
        RxBus.getInstance().unregister(this)
        // A browse event is sent only when a limit or quota reason was recorded; any other nonzero
        // value is reported as abnormal.
        if (browseReason > 0) {
            val page = when (browseReason) {
                BROWSE_HOME_QUOTA -> "browse_home_freeuseup"
                BROWSE_HOME_LIMIT -> "browse_home_locked"
                else -> "browse_home_abnormal"
            }
            StatsTracker.getInstance().newEvent(page)
                .put("user_id", LocalDataCache.userId)
                .put("homeuser_id", homeUserId)
                .put("sourcepage", sourcePage)
                .send()
        }
        // The view cache is cleared last, after the code above has finished using the cached
        // views.
        this.clearViewCache()
    }
}

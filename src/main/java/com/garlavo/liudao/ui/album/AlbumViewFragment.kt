/*
 * Shows a user's album as a full-screen pager of photos and videos that can be dragged to dismiss,
 * with overlay bars for the title, description, like button and profile text. Parameters arrive
 * through Param and Router inject, but the pager itself is only built in onEnterAnimationEnd, so
 * every other method guards against a null adapter or views. A tap, a back press or the back icon
 * all run hideOverlaysNow, which strips the overlays and hands the page to the drag container, or
 * pops the fragment. Paying to unlock runs through a chain of LiveData observers: pay info,
 * dialog, order, third-party or balance payment, result query, success. Page views, unlocks,
 * payments, likes and video plays are reported to StatsTracker under event ids chosen by albumType
 * and the entry's show_type.
 */
package com.garlavo.liudao.ui.album

import android.arch.lifecycle.Observer
import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.isVisible
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.adapter.AlbumPagerAdapter
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.event.AlbumChangeEvent
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.UserHomeEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.widget.AlbumViewVideoPlayer
import com.garlavo.liudao.widget.PayDialog
import com.renvafen.albums.photoview.PhotoViewTarget
import com.renvafen.albums.preview.DraggableContainer
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegister
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.StatusBarUtil
import com.renvafen.utils.UiUtils
import com.renvafen.videoplayer.JCTextureView
import com.renvafen.videoplayer.JCVideoPlayer
import kotlinx.android.synthetic.main.fragment_album_view.*

/**
 * 看相册大图
 */
class AlbumViewFragment : LifecycleFragment<AlbumViewModel>(), View.OnClickListener, AlbumSelectionCallback {
    // Picks the title label, the overlays shown and the event id family: 2, 3 and 4 each have
    // their own names. 5 only changes the review action and the viewed-report kind. Any other
    // value uses the album defaults.
    @JvmField
    var albumType = 0
    // Index of the page being shown. It is read as the start page, and onPageSelected overwrites
    // it only after it has run, so code called during a page change still sees the previous page.
    @JvmField
    var albumPosition = 0
    // Pages handed to the adapter. When aroundAlbums is non-empty, updatePageTexts treats this
    // list as holding one extra guide page, and onPageSelected recognises that page by
    // around_album_guide.
    @JvmField
    var albumList: java.util.ArrayList<AlbumListEntity>? = null
    // When null, no browse or unlock events are sent. Otherwise it is reported as homeuser_id.
    @JvmField
    var userId: String? = null
    // A null or empty value keeps tv_user_profile hidden, whatever the viewer's membership.
    @JvmField
    var userProfile: String? = null
    // Passed unchanged to AlbumPagerAdapter, together with userSex, headImage and aroundAlbums.
    @JvmField
    var maskColor: String? = null

    // 用户性别
    @JvmField
    var userSex = 0

    // 用户头像
    @JvmField
    var headImage: String? = null

    // 周边相册
    @JvmField
    var aroundAlbums: java.util.ArrayList<UserHomeEntity.AlbumInfo>? = null
    // The fragment below this one. It is told it is visible in initViews and invisible in
    // onDestroyView, so it stays active while this viewer is shown.
    private var currentFragment: BaseFragment? = null
    // Stays null until setupPager runs after the enter animation, which is why every use goes
    // through a safe call.
    private var albumAdapter: AlbumPagerAdapter? = null
    // Computed in refreshOverlays and reused by onPageSelected and updateTitleBar, so they restore
    // the profile text without re-reading the cached user info.
    private var showUserProfile = false

    // 正在支付的 Album
    private var currentEntity: AlbumListEntity? = null

    // The viewer holds no selection to clear.
    override fun clearItems() = Unit

    // True only when the current entry's show_type is 3 or 4. A null list gives false.
    override fun hasItems(): Boolean {
        val entity = albumList?.get(albumPosition)
        return entity?.show_type in 3..4
    }

    override fun getLayoutId() = R.layout.fragment_album_view

    override fun bindEvents() {
        super.bindEvents()
        // Listens for String actions on the bus, delivered on the main thread. Only
        // "vip_open_success" is handled: it redraws all pages so content gated by membership can
        // refresh. The registration is removed in onDestroyView.
        RxBus.getDefault().register(
                this,
                RxBus.getDefault().toObservable(String::class.java)
                        .ioToMainThread()
                        .subscribeWith(object : RxBusObserver<String>() {
                            override fun onEvent(action: String) {
                                when (action) {
                                    "vip_open_success" -> albumAdapter?.notifyDataSetChanged()
                                }
                            }
                        }))
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // The title bar is pushed down by the status bar height, because onSupportVisible makes
        // the status bar translucent over the content.
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(context)
        (fl_title_bar.layoutParams as FrameLayout.LayoutParams).topMargin = statusBarHeight

        iv_title_back.setOnClickListener {
            hideOverlaysNow()
        }

        // Fills the @JvmField parameters from the arguments (see Param) before anything below
        // reads them.
        Router.getInstance().inject(this)

        tv_album_like.setOnClickListener(this)
        currentFragment = preFragment
        currentFragment?.onSupportVisible()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        // The pager and profile text are only set up once the enter animation has finished. Until
        // then albumAdapter is null and the overlay methods do nothing to the pages.
        setupPager(albumPosition)

        tv_user_profile.text = userProfile
    }

    // Each observer is attached only if listState exists, so without it no payment step runs. The
    // steps run in order: pay info opens the dialog, submit loads an order, the order chooses a
    // payment route, a result triggers a query, and success unlocks the entry.
    override fun observeData() {
        viewModel.listState?.orderPayInfo?.observe(this, Observer {
            baseActivity.hideLoading()
            PayDialog(context)
                    .build()
                    .setPayInfo(it)
                    .setOnSubmitListener { password, entityId ->
                        baseActivity.showLoading()
                        viewModel.listState?.loadOrderPay("200", password, entityId)
                    }
                    .show()
        })

        viewModel.listState?.getOrderPayLiveData()?.observe(this, Observer {
            baseActivity.hideLoading()

            // Alipay wins when both routes are present. With neither route, the order is treated
            // as paid from balance and success is posted directly, skipping the result query.
            val aliPay = it?.aliPay
            val wxPay = it?.wxPay
            when {
                aliPay != null -> viewModel.listState?.payWithAlipay(aliPay, it!!.orderSn)
                wxPay != null -> viewModel.listState?.payWithWechat(wxPay, it!!.orderSn)
                else -> viewModel.listState?.getSuccessLiveData()?.setValue("余额支付成功")
            }
        })

        viewModel.listState?.getResultLiveData()?.observe(this, Observer {
            baseActivity.showLoading()
            viewModel.listState?.queryPayResult(it)
        })

        viewModel.listState?.getSuccessLiveData()?.observe(this, Observer {
            baseActivity.hideLoading()
            UiUtils.showToast(context, "支付成功")
            // currentEntity was stored by onPayClick in the same call that started the payment, so
            // it names the album just paid for.
            viewModel.publishAlbum(currentEntity)
            albumAdapter?.notifyDataSetChanged()
            // The event id is chosen by albumType, then by redPacket. For example, albumType 3
            // with show_type 2 and source_type 1 gives "pay_outfitshow_img_r". source_type other
            // than 1 uses the video names and a video_url key.
            val redPacket = currentEntity?.show_type == 2
            // 上报解锁操作
            if (currentEntity?.source_type == 1) {
                // 上报布点
                StatsTracker.getInstance()
                        .eventId(
                                when (albumType) {
                                    2 -> if (redPacket) "pay_poseshow_img_r" else "pay_poseshow_img_b_r"
                                    3 -> if (redPacket) "pay_outfitshow_img_r" else "pay_outfitshow_img_b_r"
                                    4 -> if (redPacket) "pay_skillshow_img_r" else "pay_skillshow_img_b_r"
                                    else -> if (redPacket) "pay_album_img_redpacket" else "pay_album_img_b_r"
                                }
                        ).put("user_id", LocalDataCache.userId)
                        .put("homeuser_id", userId)
                        .put("image_url", currentEntity?.source_url)
                        .send()
            } else {
                // 上报布点
                StatsTracker.getInstance()
                        .eventId(
                                when (albumType) {
                                    2 -> if (redPacket) "pay_poseshow_video_r" else "pay_poseshow_video_b_r"
                                    3 -> if (redPacket) "pay_outfitshow_video_r" else "pay_outfitshow_video_b_r"
                                    4 -> if (redPacket) "pay_skillshow_video_r" else "pay_skillshow_video_b_r"
                                    else -> if (redPacket) "pay_album_video_redpacket" else "pay_album_video_b_r"
                                }
                        ).put("user_id", LocalDataCache.userId)
                        .put("homeuser_id", userId)
                        .put("video_url", currentEntity?.source_url)
                        .send()
            }
        })

        viewModel.actionResult?.observe(this, Observer {
            baseActivity.hideLoading()
            UiUtils.showToast(context, "使用成功")
            albumAdapter?.notifyDataSetChanged()
        })

        viewModel.messageLiveData.observe(this, Observer {
            baseActivity.hideLoading()
            UiUtils.showToast(context, it)
        })
    }

    private fun setupPager(index: Int) {
        // A fresh adapter is created on every call, and the expanded position tells it which page
        // opens in its expanded state.
        albumAdapter = AlbumPagerAdapter(context, maskColor, userSex, headImage, aroundAlbums)
        albumAdapter?.setExpandedPosition(index)
        albumAdapter?.setListener(object : AlbumPagerAdapter.AlbumItemListener {
            override fun onTap() {
                hideOverlaysNow()
            }

            override fun onDismiss() {
                refreshOverlays()
            }

            override fun onClose() {
                pop()
            }

            // albumType 5 sends the "review_bubble" action and every other type sends "review".
            // The result comes back through actionResult, which redraws the pages.
            override fun onReviewRequest(entity: AlbumListEntity?) {
                baseActivity.showLoading()
                viewModel.likeAlbum(
                        when (albumType) {
                            5 -> "review_bubble"
                            else -> "review"
                        }, entity?.album_id)
            }

            override fun onVipRequired() {
                Router.getInstance().navigate("liudao://vip").callback(FragmentRouter(this@AlbumViewFragment)).navigate()
            }

            override fun onAuthRequired() {
                Router.getInstance().navigate("liudao://auth").callback(FragmentRouter(this@AlbumViewFragment)).navigate()
            }

            override fun onDragProgress(progress: Int) {
                updateTitleBar(progress)
            }

            override fun onViewUnlocked(entity: AlbumListEntity?) {
                // Only show_type 3 or 4 triggers the viewed report, whose kind is 2 for albumType
                // 5 and 1 otherwise. The AlbumChangeEvent is posted for every unlock.
                if (entity?.show_type in 3..4) {
                    // 阅后即焚和红包图片阅读上报
                    viewModel.reportAlbumViewed(entity?.album_id, if (albumType == 5) 2 else 1)
                }
                RxBus.getDefault().post(AlbumChangeEvent(entity?.album_id, 1))

                if (userId != null && entity != null && entity.source_type == 1) {
                    // Image entries (source_type 1) get "burn" ids for show_type 3 and "b_r" ids
                    // for show_type 4, prefixed per albumType as in updatePageTexts.
                    StatsTracker.getInstance()
                            .eventId(
                                    when (albumType) {
                                        2 -> when (entity.show_type) {
                                            3 -> "browse_poseshow_img_burn"
                                            4 -> "browse_poseshow_img_b_r"
                                            else -> ""
                                        }
                                        3 -> when (entity.show_type) {
                                            3 -> "browse_outfitshow_img_burn"
                                            4 -> "browse_outfitshow_img_b_r"
                                            else -> ""
                                        }
                                        4 -> when (entity.show_type) {
                                            3 -> "browse_skillshow_img_burn"
                                            4 -> "browse_skillshow_img_b_r"
                                            else -> ""
                                        }
                                        else -> when (entity.show_type) {
                                            3 -> "browse_album_img_burn"
                                            4 -> "browse_album_img_b_r"
                                            else -> ""
                                        }
                                    })
                            .put("user_id", LocalDataCache.userId)
                            .put("homeuser_id", userId)
                            .put("img_url", entity.source_url)
                            .send()
                }
            }

            override fun onPayClick(entity: AlbumListEntity?) {
                baseActivity.showLoading()
                // The loading indicator shown here is hidden by the orderPayInfo observer, which
                // then opens the pay dialog.
                viewModel.listState?.loadOrderPayInfo(
                        "200",
                        entity?.album_id
                )
                currentEntity = entity
            }

        })
        albumAdapter?.setData(albumList)
        vp_album_view.adapter = albumAdapter

        vp_album_view.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Guide pages are hidden with INVISIBLE specifically, so the check further down
            // restores the bars only after a guide page. Bars hidden by other paths are left
            // alone.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (albumList?.get(position)?.around_album_guide == true) {
                    // 诱导页临时隐藏不显示
                    fl_title_bar.visibility = View.INVISIBLE
                    tv_user_profile.visibility = View.INVISIBLE
                } else {
                    // This reports the video on the page being left, because albumPosition has not
                    // yet been updated to the new position.
                    if (JCVideoPlayer.goOnPlayOnResume()) {
                        // 上报上一个播放信息
                        reportVideoPlay()
                    }

                    if (fl_title_bar.visibility == View.INVISIBLE) {
                        fl_title_bar.setVisible(true)
                        tv_user_profile.setVisible(showUserProfile)
                    }

                    updatePageTexts(position)
                }
                albumPosition = position
            }
        })

        // ViewPager starts at item 0, so setting 0 selects nothing new and onPageSelected does not
        // fire. The texts are therefore filled by hand for that case.
        vp_album_view.currentItem = index
        if (index == 0) {
            updatePageTexts(index)
        }
    }

    // Back is always consumed. Leaving goes through hideOverlaysNow, which either starts the
    // drag-out or pops.
    override fun onBackPressed(): Boolean {
        hideOverlaysNow()
        return true
    }

    override fun onVisible() {
        refreshOverlays()
    }

    // Only visible children are walked. PhotoViewTarget children are skipped whole, so the photo
    // itself keeps its look while the surroundings are stripped.
    private fun clearViewGroupBackgrounds(viewGroup: ViewGroup) {
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            if (child.isVisible() && child !is PhotoViewTarget) {
                clearBackground(child)
            }
        }
    }

    // Groups lose their background and are searched recursively. Leaf views are hidden, except the
    // video thumbnail and the texture view, which stay on screen.
    private fun clearBackground(view: View) {
        if (view is ViewGroup) {
            view.background = null
            clearViewGroupBackgrounds(view)
        } else if (view.id != R.id.iv_video_thumb && view !is JCTextureView) {
            view.setVisible(false)
        }
    }

    // Reverses hideOverlaysNow for the current page: it shows the bars, repaints the page black
    // and makes its INVISIBLE direct children visible again. Deeper children hidden by
    // clearBackground are not touched here.
    private fun refreshOverlays() {
        if (fl_title_bar == null) return
        val currentView = albumAdapter?.currentView
        fl_title_bar.setVisible(true)
        // 是否显示用户简介
        val userInfoTable = LocalDataCache.userInfoTable
        val vip = userInfoTable.is_vip
        val userType = userInfoTable.attribute
        // Shown when the viewer is a VIP or has attribute 1, the attribute is not 3 or 4, and the
        // profile is non-empty. For example, is_vip 1 with attribute 3 gives false.
        showUserProfile =
                (vip == 1 || userType == 1) && (3 > userType || 4 < userType) && (userProfile?.isNotEmpty() == true)
        tv_user_profile.setVisible(showUserProfile)
        ll_album_desc.setVisible(albumType in 2..4)
        if (currentView is ViewGroup) {
            currentView.setBackgroundColor(Color.BLACK)
            for (i in 0 until currentView.childCount) {
                val child = currentView.getChildAt(i)
                if (child.visibility == View.INVISIBLE) {
                    child.setVisible(true)
                }
                if (child is AlbumViewVideoPlayer) {
                    if (child.ivPlayStart.visibility == View.INVISIBLE) {
                        child.ivPlayStart.setVisible(true)
                    }
                    // A player in screenMode 1 that is not fullscreen is started by clicking its
                    // play button, so returning to the page resumes playback.
                    if (!child.isFullscreen && child.screenMode == 1) {
                        // 自动播放
                        child.ivPlayStart.performClick()
                    }
                }
            }
        }
    }

    // Returns early when the view is gone. A page with a DraggableContainer is reset and stripped
    // to its content, and with a transparent background the screen behind shows through. With no
    // page or no container, the fragment simply pops.
    private fun hideOverlaysNow() {
        if (fl_title_bar == null) return
        fl_title_bar.setVisible(false)
        tv_user_profile.setVisible(false)
        ll_album_desc.setVisible(false)
        val currentView = albumAdapter?.currentView
        if (currentView != null) {
            // 上报 Video 播放信息
            reportVideoPlay()
            currentView.setBackgroundColor(Color.TRANSPARENT)
            val draggableContainer = currentView.findViewById<DraggableContainer>(R.id.container)
            if (draggableContainer != null) {
                draggableContainer.resetState()
                clearBackground(currentView)
            } else {
                pop()
            }
        } else {
            pop()
        }
    }

    // Example: six entries plus around albums gives a count of 5, and index 2 shows "3/5". A count
    // of 1 leaves the title blank.
    private fun updatePageTexts(index: Int) {
        // 存在周边相册时，列表多出一页引导页，不计入总数
        val albumCount = if (aroundAlbums != null && aroundAlbums?.size != 0) {
            (albumList?.size ?: 0) - 1
        } else {
            albumList?.size
        }
        val albumEntity = albumList?.get(index)

        tv_title.text =
                if (albumCount == 1) "" else String.format(
                        "%1\$s/%2\$s",
                        index + 1,
                        albumCount
                )
        tv_album_name.text = when (albumType) {
            2 -> "姿态"
            3 -> "行头"
            4 -> "才艺"
            else -> "相册"
        }
        tv_album_desc.text = albumEntity?.text

        tv_album_like.isSelected = albumEntity != null && albumEntity.is_praise == 1
        // The authentication badges are updated only for albumType 1 to 4. For other types they
        // keep whatever state they had.
        if (albumType in 1..4) {
            // 0=审核中 1=AI认证 2=人工认证
            val authStats = albumEntity?.auth_stats
            iv_album_checking.setVisible(authStats != null && authStats == 0)
            iv_ai_auth.setVisible(authStats != null && authStats == 1)
            iv_manual_auth.setVisible(authStats != null && authStats == 2)
        }
        iv_take_picture.setVisible(albumEntity?.is_photograph == true)

        // 上报相册图片浏览
        if (userId == null || albumEntity == null || albumEntity.source_type != 1) return
        // Image browse events only. show_type 2 reports only when access is 1, and every other
        // show_type uses the "open" id.
        StatsTracker.getInstance()
                .eventId(
                        when (albumType) {
                            2 -> when (albumEntity.show_type) {
                                2 -> if (albumEntity.access == 1) "browse_poseshow_img_r" else ""
                                else -> "browse_poseshow_img_open"
                            }
                            3 -> when (albumEntity.show_type) {
                                2 -> if (albumEntity.access == 1) "browse_outfitshow_img_r" else ""
                                else -> "browse_outfitshow_img_open"
                            }
                            4 -> when (albumEntity.show_type) {
                                2 -> if (albumEntity.access == 1) "browse_skillshow_img_r" else ""
                                else -> "browse_skillshow_img_open"
                            }
                            else -> when (albumEntity.show_type) {
                                2 -> if (albumEntity.access == 1) "browse_album_img_redpacket" else ""
                                else -> "browse_album_img_open"
                            }
                        }
                )
                .put("user_id", LocalDataCache.userId)
                .put("homeuser_id", userId)
                .put("img_url", albumEntity.source_url)
                .send()
    }

    /**
     * 动态上报视频播放信息
     */
    private fun reportVideoPlay() {
        // Sends an event only for a video entry (source_type 2) whose player on the current page
        // is playing. It sends the total duration and the position reached, both in seconds.
        val albumEntity = albumList?.get(albumPosition)
        if (userId == null || albumEntity == null || albumEntity.source_type != 2) return
        val videoPlayer = albumAdapter
                ?.currentView
                ?.findViewById<AlbumViewVideoPlayer>(R.id.mVideoPlayer)
        if (videoPlayer != null && videoPlayer.isInPlayingState) {
            StatsTracker.getInstance()
                    .eventId(
                            when (albumType) {
                                2 -> when (albumEntity.show_type) {
                                    2 -> "browse_poseshow_video_r"
                                    3 -> "browse_poseshow_video_burn"
                                    4 -> "browse_poseshow_video_b_r"
                                    else -> "browse_poseshow_video_open"
                                }
                                3 -> when (albumEntity.show_type) {
                                    2 -> "browse_outfitshow_video_r"
                                    3 -> "browse_outfitshow_video_burn"
                                    4 -> "browse_outfitshow_video_b_r"
                                    else -> "browse_outfitshow_video_open"
                                }
                                4 -> when (albumEntity.show_type) {
                                    2 -> "browse_skillshow_video_r"
                                    3 -> "browse_skillshow_video_burn"
                                    4 -> "browse_skillshow_video_b_r"
                                    else -> "browse_skillshow_video_open"
                                }
                                else -> when (albumEntity.show_type) {
                                    2 -> "browse_album_video_redpacket"
                                    3 -> "browse_album_video_burn"
                                    4 -> "browse_album_video_b_r"
                                    else -> "browse_album_video_open"
                                }
                            }
                    )
                    .put("user_id", LocalDataCache.userId)
                    .put("homeuser_id", userId)
                    .put("video_url", albumEntity.source_url)
                    .put("videotime", videoPlayer.durationSeconds)
                    .put("videoplaytime", videoPlayer.positionSeconds)
                    .send()
        }
    }

    // bgAlpha is the drag progress. At 255 or above the overlays come back, but only if the title
    // bar is GONE; below 255 they are hidden if the bar is visible. For example, 255 restores them
    // and 200 hides them.
    private fun updateTitleBar(bgAlpha: Int) {
        if (fl_title_bar == null) return
        if (bgAlpha >= 0xff) {
            if (fl_title_bar.visibility == View.GONE) {
                fl_title_bar.setVisible(true)
                // 是否显示用户简介
                if (showUserProfile) {
                    tv_user_profile.setVisible(true)
                }
                if (albumType in 2..4) {
                    ll_album_desc.setVisible(true)
                }
            }
        } else {
            if (fl_title_bar.isVisible()) {
                fl_title_bar.setVisible(false)
                // 是否显示用户简介
                if (showUserProfile) {
                    tv_user_profile.setVisible(false)
                }
                if (albumType in 2..4) {
                    ll_album_desc.setVisible(false)
                }
            }
        }
    }

    // Undoes the bus registration from bindEvents, stops every player and marks the underlying
    // fragment invisible again.
    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.getDefault().unregister(this)
        JCVideoPlayer.releaseAllVideos()
        currentFragment?.onSupportInvisible()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Acts only while the like button is unselected. It is then selected at once without
            // waiting for a response, so repeated taps do nothing.
            R.id.tv_album_like -> if (!tv_album_like.isSelected) {
                val entity = albumList?.get(albumPosition)
                viewModel.deleteAlbum(entity)

                tv_album_like.isSelected = true
                // 上报点赞
                StatsTracker.getInstance()
                        .eventId(
                                when (albumType) {
                                    2 -> "like_poseshow"
                                    3 -> "like_outfitshow"
                                    4 -> "like_skillshow"
                                    else -> ""
                                }
                        )
                        .put("user_id", LocalDataCache.userId)
                        .put("homeuser_id", userId)
                        .put("image_url", entity?.source_url)
                        .put("video_url", entity?.source_url)
                        .send()
            }
        }
    }

    // Turns off the translucent status bar and pauses playback while hidden. onSupportVisible
    // turns both back on.
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        StatusBarUtil.setTranslucent(baseActivity, false)
        JCVideoPlayer.goOnPlayOnPause()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        StatusBarUtil.setTranslucent(baseActivity, true)
        JCVideoPlayer.goOnPlayOnResume()
    }

    class Route : RouteRegister {
        override fun registerRoute(map: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, AlbumViewFragment::class.java, "liudao://album/view")
            map[meta.path] = meta
        }
    }

    class Param : ParamBinder {
        override fun bindParam(target: Any) {
            val fragment = target as AlbumViewFragment
            // The fragment must have arguments, or this throws. Missing int keys read as 0, and
            // missing strings or lists as null.
            val arguments = fragment.arguments!!
            fragment.albumType = arguments.getInt("album_type")
            fragment.albumPosition = arguments.getInt("album_position")
            fragment.albumList = arguments.getParcelableArrayList("album_list")
            fragment.userId = arguments.getString("user_id")
            fragment.userProfile = arguments.getString("user_profile")
            fragment.maskColor = arguments.getString("mask_color")
            fragment.userSex = arguments.getInt("user_sex")
            fragment.headImage = arguments.getString("head_image")
            fragment.aroundAlbums = arguments.getParcelableArrayList("around_albums")
        }
    }
}

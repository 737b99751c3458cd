package com.garlavo.liudao.ui.sand.home

import android.support.rastermill.FrameSequenceDrawable
import android.view.View
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.AuthStatusAdapter
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.event.AlbumChangeEvent
import com.garlavo.liudao.event.TextTypeHolder
import com.garlavo.liudao.isVisible
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.UserHomeEntity
import com.renvafen.utils.StatusBarUtil
import kotlinx.android.synthetic.main.fragment_user_home.*
import java.util.ArrayList

@PageName("个人主页")
class UserHomeFragment : LifecycleFragment<HomeViewModel>(), View.OnClickListener {
    @JvmField
    var homeUserId: String? = null
    @JvmField
    var isFirstLoad: Boolean = false
    private var album360Drawable: FrameSequenceDrawable? = null
    @JvmField
    var sourcePage: String? = null
    private var hasLoaded = false
    private val albumList = ArrayList<AlbumListEntity>()
    private var albumAdapter3: AuthStatusAdapter? = null

    override fun onPause() {
        super.onPause()
        StatusBarUtil.setLightMode(mActivity, true)
        // The animated 360 album drawable is stopped while paused so it does not keep animating
        // off screen; onResume restarts it.
        album360Drawable?.stop()
        // The browse_home event is sent only when the home content layout is visible, so a page
        // left before it loaded is not counted.
        val visible = ll_user_home.isVisible()
        if (visible) {
            StatsTracker.getInstance().newEvent("browse_home")
                    .addParam("user_id", LocalDataCache.userId)
                    .addParam("homeuser_id", homeUserId)
                    .addParam("sourcepage", sourcePage)
                    .build()
                    .send()
        }
    }

    override fun onResume() {
        super.onResume()
        // Light status bar mode follows hasLoaded on resume, while onPause always restores light
        // mode for the next screen.
        StatusBarUtil.setLightMode(mActivity, hasLoaded)
        album360Drawable?.start()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_home
    }

    override fun isLazyLoad(): Boolean {
        // Lazy loading is tied to whether the 360 album tip is shown.
        return showAroundAlbumTip()
    }

    override fun onStart() {
        super.onStart()
        // The String action stream is delivered on the main thread because its handlers refresh
        // data and click a view.
        RxBus.getDefault().register(this, RxBus.getDefault()
                .toObservable(String::class.java)
                .ioToMainThread()
                .subscribeWith(object : RxBusObserver() {
                    override fun onEvent(event: Any?) {
                        onActionEvent(event as String)
                    }

                    fun onActionEvent(action: String) {
                        when (action) {
                            "user_auth_success", "refresh_user_access" -> {
                                refreshHomeData(this@UserHomeFragment)
                            }
                            "scroll_around_album" -> {
                                // Scrolling to the 360 album reuses the click handler of
                                // iv_album_360 instead of duplicating its logic.
                                iv_album_360.performClick()
                            }
                        }
                    }
                })
        )
        RxBus.getDefault()
                .register(this, RxBus.getDefault()
                        .toObservable(AlbumChangeEvent::class.java)
                        .subscribeWith(object : RxBusObserver() {
                            override fun onEvent(event: Any?) {
                                onAlbumChanged(event as AlbumChangeEvent)
                            }

                            fun onAlbumChanged(event: AlbumChangeEvent) {
                                getPresenter(this@UserHomeFragment)?.notifyDataSetChanged()
                                // Each album change refreshes the adapter and caches the home data
                                // for homeUserId, keeping the cached copy in step with what is
                                // shown.
                                getSelectedIndex(this@UserHomeFragment).cacheUserHome(homeUserId)
                            }
                        }))
        RxBus.getDefault().register(this, RxBus.getDefault().toObservable(TextTypeHolder::class.java)
                .subscribeWith(object : RxBusObserver() {
                    override fun onEvent(event: Any?) {
                        onTextEvent(event as TextTypeHolder)
                    }

                    fun onTextEvent(event: TextTypeHolder) {
                        // Only video_status is patched on the already loaded user; if no home data
                        // has loaded yet, the event is dropped.
                        getSelectedIndex(this@UserHomeFragment).userHome.value?.user?.video_status = event.type
                    }
                }))
    }

    companion object
}

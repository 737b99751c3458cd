package com.garlavo.liudao.ui.sand.home

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.animation.AnimationUtils
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.AlbumAdapter2
import com.garlavo.liudao.adapter.AuthStatusAdapter
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.computationToMainThread
import com.garlavo.liudao.getScreenLocation
import com.garlavo.liudao.isVisible
import com.garlavo.liudao.model.AuthVideoData
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.AuthStatusEntity
import com.garlavo.liudao.guard.UserAuthRouteInterceptor
import com.garlavo.liudao.widget.RoundedBitmapDrawable
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.RouteCallback
import com.renvafen.router.Router
import com.renvafen.utils.DimenUtil
import com.renvafen.utils.ImageBlurUtil
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.loadImage
import com.renvafen.utils.loadImageWithFade
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_user_home.*
import java.util.concurrent.TimeUnit

@PageName(value = "个人主页")
class UserHomeFragment : LifecycleFragment<HomeViewModel>(), View.OnClickListener {
    
    companion object
    
    @JvmField
    var homeUserId: String? = null
    
    private var userInfoDisposable: Disposable? = null
    private var albumTipShown: Boolean = false
    @JvmField
    var isFirstLoad = false
    @JvmField
    var extraParam: String? = null
    private var isLoaded = false
    
    private var albumAdapter3: AuthStatusAdapter? = null
    private var albumDisposable: Disposable? = null
    private var albumAdapter: AlbumAdapter2? = null
    private val authStatusList = arrayListOf<AuthStatusEntity>()
    private val albumList = arrayListOf<AlbumListEntity>()
    private var currentPosition = -1
    
    private fun startAlbumShowAnimation(images: ArrayList<String>) {
        var imageIndex = 0
        var running = true
        // The first image is shown at once, since the interval's first emission only arrives after
        // 1500 ms. An empty list throws here.
        context.loadImage(iv_album_360_show, images[imageIndex], -1, 134217728)
        val enlargeAnimation = AnimationUtils.loadAnimation(context, R.anim.album_show_enlarge_anim)
        val shrinkAnimation = AnimationUtils.loadAnimation(context, R.anim.album_show_shrink_anim)
        
        // Scale animations run only while is_click_float is not 1. A null user home still animates
        // because null differs from 1.
        if (viewModel.userHome.value?.is_click_float != 1) {
            iv_album_360_show.startAnimation(enlargeAnimation)
        }
        
        // Any earlier slideshow is disposed first, so repeated calls never leave two intervals
        // swapping images on the same view.
        userInfoDisposable?.dispose()
        userInfoDisposable = null
        
        // Each tick alternates between shrinking to the next image and enlarging it again
        userInfoDisposable =
            Observable.interval(1500, 1500, TimeUnit.MILLISECONDS).computationToMainThread()
                .subscribe(object : Consumer<Long> {
                    override fun accept(interval: Long) {
                        if (running) {
                            if (viewModel.userHome.value?.is_click_float != 1) {
                                iv_album_360_show?.startAnimation(
                                    shrinkAnimation
                                )
                            }
                            // Pre-increment advances before the lookup, so the first tick shows
                            // images[1] while the initial load showed images[0]; the modulo wraps
                            // back to 0 after the last image. A list with one entry keeps
                            // reloading the same image.
                            context.loadImageWithFade(
                                iv_album_360_show,
                                images[++imageIndex % images.size],
                                134217728,
                                1500
                            )
                        } else {
                            if (viewModel.userHome.value?.is_click_float != 1) {
                                iv_album_360_show?.startAnimation(
                                    enlargeAnimation
                                )
                            }
                        }
                        // The flag flips after every tick, so image changes happen on even ticks
                        // and re-enlarge animations on odd ones. A full cycle per image therefore
                        // takes 3000 ms.
                        running = !running
                        // The interval emits 0, 1, 2 and so on. Tick 1 is the first enlarge step,
                        // about 3000 ms after start, and only that tick sets the shadow
                        // background, so it is applied once rather than on every tick.
                        if (interval == 1L)
                            iv_album_360_show.setBackgroundResource(
                                R.drawable.bg_album_show_shadow
                            )
                    }
                })
        
        addDisposable(userInfoDisposable)
    }
    
    private fun startLockBlink() {
        albumDisposable?.dispose()
        albumDisposable = null
        // The emissions are 0..5, so the blur is rebuilt at once and then each second for about
        // five seconds, then the stream completes. Repeating it lets the snapshot catch content
        // that has finished loading beneath the overlay.
        albumDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(6)
            .computationToMainThread()
            .subscribe {
                // The lock overlay takes precedence. The limit overlay is blurred only when the
                // lock is hidden, and nothing happens when neither is visible.
                if (ll_home_lock.isVisible()) {
                    ll_home_lock.background = createBlurredBackground()
                } else if (ll_home_limit.isVisible()) {
                    ll_home_limit.background = createBlurredBackground()
                }
                
            }
        addDisposable(albumDisposable)
    }
    
    /**
     * The adapter is built once around the list passed in on the first call. Later calls only
     * refresh it, so they must mutate that same list rather than pass a new one.
     */
    private fun setupAuthStatusList(auths: ArrayList<AuthStatusEntity>) {
        if (albumAdapter3 == null) {
            albumAdapter3 = AuthStatusAdapter(context, auths, R.layout.recycler_item_user_auth)
            rv_user_auth.layoutManager = LinearLayoutManager(context)
            rv_user_auth.isNestedScrollingEnabled = false
            rv_user_auth.adapter = albumAdapter3
            albumAdapter3?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(v: View?, position: Int) {
                    albumAdapter3?.getItem(position)?.apply {
                        // Only items with showVideo == 1 open the auth video page. Any other value
                        // ignores the tap.
                        if (showVideo == 1) {
                            val user = viewModel.userHome.value?.user
                            val access = viewModel.userHome.value?.access
                            Router.getInstance()
                                .buildBundleRequest("liudao://auth/video/view")
                                .withString("user_id", homeUserId)
                                .withInt("user_sex", user?.sex ?: 0)
                                .withString("head_image", user?.headimg)
                                .withParcelable(
                                    "auth_video",
                                    AuthVideoData(
                                        user?.video,
                                        user?.video_cover,
                                        access?.video_public,
                                        user?.video_status,
                                        user?.watermark_video
                                    )
                                )
                                .setInterceptor(UserAuthRouteInterceptor(context))
                                .setCallback(object : RouteCallback {
                                    override fun onRoute(fragment: Fragment?) {
                                        // Only BaseFragment targets are started, with the custom
                                        // enter, exit and pop animations. A route that yields any
                                        // other type, or null, shows nothing.
                                        if (fragment is BaseFragment) {
                                            fragmentHelper.setCustomAnimations(
                                                R.anim.v_fragment_enter,
                                                R.anim.v_fragment_exit,
                                                R.anim.v_fragment_pop_enter,
                                                R.anim.v_fragment_pop_exit
                                            )
                                                .start(fragment)
                                        }
                                    }
                                })
                                .navigate()
                        }
                    }
                }
            })
        } else {
            albumAdapter3?.notifyDataSetChanged()
        }
    }
    
    private fun createBlurredBackground(): Drawable {
        val llHomeX = ll_user_home.getScreenLocation()
        val width = ScreenUtils.getScreenWidth(context)
        // The bitmap height covers from the view's top on screen to the bottom of the real screen.
        // For example, a 2340 px screen with the view at y = 240 gives 2100 px. If the view starts
        // at or below the screen bottom, the height is zero or less and createBitmap throws.
        val height = ScreenUtils.getRealScreenHeight(context) - llHomeX[1]
        val bitmap = Bitmap.createBitmap(
            width,
            height,
            Bitmap.Config.ARGB_8888
        )
        ll_user_home.draw(Canvas(bitmap))
        
        // The snapshot is scaled to a quarter per side before blurring. That cuts the pixel work
        // about sixteenfold, and stretching the result back up widens the blur.
        val blurredBitmap = ImageBlurUtil.blurBitmapNative(
            Bitmap.createScaledBitmap(
                bitmap, width / 4, height / 4, true
            ),
            80,
            true
        )
        return RoundedBitmapDrawable(
            resources,
            blurredBitmap,
            true,
            true,
            false,
            false
        ).apply {
            // The corner radius of 12 dp is converted to pixels for the current screen density.
            radius = DimenUtil.dp2px(context, 12f)
        }
    }
    
}

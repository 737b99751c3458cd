/*
 * Shows one user's authenticated video, sizing the player from the loaded video info and switching
 * the screen between playable, viewed and destroyed states. Param copies the route arguments into
 * the public fields. setupViews wires the clicks and player callbacks, initView subscribes to the
 * view model's live data, and initData requests the video info. Pausing a non-public video marks
 * it viewed and reports it. A confirmed review spends one chance through the controller, and its
 * result resets the status and reloads the video. authVideo.status and reviewAmount.cost are
 * changed in place by these paths and read back by updateVideoViews.
 */
package com.garlavo.liudao.ui.sand.home

import android.arch.lifecycle.Observer
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.TextTypeHolder
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.model.AuthVideoData
import com.garlavo.liudao.model.entity.PrivilegeUseEntity
import com.garlavo.liudao.model.entity.VideoInfoEntity
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.AlbumViewVideoPlayer
import com.garlavo.liudao.widget.CustomActionDialog
import com.renvafen.albums.selector.util.TimeUtil
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegister
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.StatusBarUtil
import com.renvafen.utils.UiUtils
import com.renvafen.videoplayer.JCVideoPlayer
import kotlinx.android.synthetic.main.fragment_authed_video.*

class AuthedVideoFragment : LifecycleFragment<HomeVideoViewModel>(), View.OnClickListener {

    // Sent as the event text and as the id in the view report and the review submission.
    @JvmField
    var userId: String? = null
    // Only feeds genderPronoun for the title; initData reads the signed-in user's own sex from
    // LocalDataCache instead.
    @JvmField
    var userSex: Int = 0
    @JvmField
    var headImage: String? = null
    // Its public, status, watermark, url and cover fields decide every branch below; status is set
    // to 1 after a pause and back to 0 after a successful review.
    @JvmField
    var authVideo: AuthVideoData? = null

    // Built as "#" plus a two-digit alpha from config (default "bc") plus a fixed RGB, e.g.
    // "#bc93A8E3", so parseColor gets eight hex digits; a configured alpha of any other length
    // makes parseColor throw.
    private val normalColor by lazy {
        val entity = LiuDaoApplication.instance.appConfig
        Color.parseColor("#" + (entity?.img_view_config?.android_before_view_alpha_big
                ?: "bc") + "93A8E3")
    }
    // Same alpha scheme as normalColor; used to tint the cover once the video counts as viewed or
    // destroyed.
    private val destroyColor by lazy {
        val entity = LiuDaoApplication.instance.appConfig
        Color.parseColor("#" + (entity?.img_view_config?.android_after_view_alpha_big
                ?: "bc") + "535664")
    }
    // Lazily read once, so the same object's cost is incremented after each review and later
    // remaining counts (total minus cost) drop accordingly.
    private val reviewAmount: PrivilegeUseEntity.Amount? by lazy {
        val entity = LiuDaoApplication.instance.privilegeInfo
        entity?.privileges?.review
    }

    // Sizes the player to the video's aspect ratio and fills the thumbnail, avatar and texts
    // whenever video info arrives; null data is ignored.
    inner class VideoInfoObserver : Observer<VideoInfoEntity> {
        override fun onChanged(data: VideoInfoEntity?) {
            if (data != null) {
                var width = data.width
                var height = data.height
                // Rotated videos report their sides swapped
                if (data.rotate == 90 || data.rotate == 270) {
                    val temp = width
                    width = height
                    height = temp
                }
                // Scales the video to the player's current width, e.g. player 1080 wide and video
                // 720x1280 give ratio 1.5 and height 1920, which is capped to 70% of the real
                // screen height (1638 on a 2340 screen).
                val frameRatio = mVideoPlayer.width.toFloat() / width
                val videoHeight = (height * frameRatio).toInt()
                val mLimitHeight = (ScreenUtils.getRealScreenHeight(mContext) * 0.7f).toInt()
                val params: ViewGroup.LayoutParams
                if (videoHeight > mLimitHeight) {
                    params = mVideoPlayer.layoutParams
                    params.height = mLimitHeight
                    mVideoPlayer.layoutParams = params
                } else {
                    params = mVideoPlayer.layoutParams
                    params.height = videoHeight
                    mVideoPlayer.layoutParams = params
                }
                mVideoPlayer.setTextureRadius(ScreenAdapter.adaptWidth(8))
                val thumb = mVideoPlayer.ivVideoThumb
                // Runs later on the UI thread, after the height change above has been requested.
                thumb.post {
                    val flag = authVideo?.`public`
                    // A public video shows a plain rounded cover; otherwise the cover is tinted
                    // normalColor while status is 0 and destroyColor for any other or null status.
                    if (flag != null && flag == 1) {
                        UiUtils.loadImageWithCropTransform(mContext,
                                thumb,
                                authVideo?.cover,
                                R.drawable.list_item_place_photo,
                                8)
                    } else {
                        val status = authVideo?.status
                        UiUtils.loadImageWithCropAndTwoTransforms(
                                mContext,
                                thumb,
                                authVideo?.cover,
                                R.drawable.list_item_place_photo,
                                8,
                                if (status != null && status == 0) normalColor else destroyColor)
                    }
                    setVisible(ll_authed_video, true)
                }
                UiUtils.loadImageWithTwoTransforms(mContext, iv_user_avatar,
                        headImage, R.drawable.ic_user_avatar_default,
                        2, 0xffffffff.toInt())
                // Both texts are rebuilt on every info update; the duration is passed to TimeUtil
                // as an Int.
                tv_auth_title.text = String.format("%1\$s的现拍认证视频", genderPronoun(userSex))
                tv_auth_desc.text = String.format("时长%1\$s，由人工甄别审核通过",
                        TimeUtil.formatDuration(data.duration.toInt()))
            }
        }
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.black)
        // Injection fills the fields from the route arguments and must run before updateVideoViews
        // reads authVideo.
        Router.getInstance().inject(this)
        iv_title_back.setOnClickListener(this)
        tv_again_view.setOnClickListener(this)
        updateVideoViews()
        mVideoPlayer.setOnVideoPlayerListener(object : AlbumViewVideoPlayer.PlayerListener {

            // Captured once when the listener is created, so all callbacks load into the same
            // thumbnail view.
            private val thumb: ImageView

            init {
                thumb = mVideoPlayer.ivVideoThumb
            }

            // For a non-public video, playback swaps the tinted cover for an untinted one and
            // hides the help hint.
            override fun onPlayStarted() {
                val flag = authVideo?.`public`
                if (flag == null || flag != 1) {
                    UiUtils.loadImageWithCropTransform(mContext,
                            thumb,
                            authVideo?.cover,
                            R.drawable.list_item_place_photo,
                            8)
                    setVisible(ll_view_help, false)
                }
            }

            // Pausing a non-public video counts as a view: status becomes 1, a type-1 event
            // carries the userId, and the view is reported with code 3.
            override fun onPlayPaused() {
                val flag = authVideo?.`public`
                if (flag != null && flag == 1) {
                    return
                }
                authVideo?.status = 1
                RxBus.getInstance().post(TextTypeHolder().apply {
                    text = userId
                    type = 1
                })
                viewModel.reportView(userId, 3)
            }

            // When a non-public video finishes, the cover gets the destroyed tint and the
            // destroyed layout is shown.
            override fun onCompleted() {
                if (authVideo?.`public` == 1) {
                    return
                }
                UiUtils.loadImageWithCropAndTwoTransforms(mContext,
                        thumb,
                        authVideo?.cover,
                        R.drawable.list_item_place_photo,
                        8,
                        destroyColor)
                setVisible(ll_album_destroy, true)
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_title_back -> popBack()
            R.id.tv_again_view -> {
                // Remaining chances are total minus cost, with null amounts counted as 0, so
                // missing privilege info leads to the toast.
                val amount = (reviewAmount?.total ?: 0) - (reviewAmount?.cost ?: 0)
                if (amount > 0) {
                    val desc = "是否使用一次重看机会\n(今日剩余${amount}次重看)"
                    val spannable = SpannableStringBuilder(desc)
                    // Colour and bold are applied to characters 6 and 7 of the message;
                    // EXCLUSIVE_INCLUSIVE makes the spans grow if text is inserted at their end.
                    spannable.setSpan(
                            CharacterStyle.wrap(ForegroundColorSpan(0xffcea897.toInt())),
                            6,
                            8,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    spannable.setSpan(StyleSpan(Typeface.DEFAULT_BOLD.style),
                            6,
                            8,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    CustomActionDialog(mContext).builder().setMessage(spannable)
                            .setPositiveButton(getString(R.string.confirm)) {
                                // The loading indicator is dismissed by either the privilegeResult
                                // or the messageLiveData observer in initView.
                                mActivity.showLoading()
                                viewModel.controller.submit(userId, "review_auth_video")
                            }.setCanceledOnTouchOutside(true)
                            .show()
                } else {
                    UiUtils.showToast(mContext, "今日查看次数已用完")
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_authed_video
    }

    override fun initView() {
        viewModel.videoInfo.observe(this, VideoInfoObserver())
        // On review success the video becomes viewable again (status 0), cost is bumped locally, a
        // type-0 event is posted, and the views and video info are refreshed.
        viewModel.controller.privilegeResult.observe(this, Observer {
            mActivity.dismissLoading()
            authVideo?.status = 0
            reviewAmount?.cost = (reviewAmount?.cost ?: 0) + 1
            RxBus.getInstance().post(TextTypeHolder().apply {
                text = userId
                type = 0
            })
            updateVideoViews()
            viewModel.loadVideoInfo(authVideo?.url)
        })
        // Failure path: hides loading and toasts the message.
        viewModel.messageLiveData.observe(this, Observer {
            mActivity.dismissLoading()
            UiUtils.showToast(mContext, it)
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        viewModel.loadVideoInfo(authVideo?.url)
        val userSex = LocalDataCache.userInfoTable.sex
        val amount = (reviewAmount?.total ?: 0) - (reviewAmount?.cost ?: 0)
        // Sex 1 gets the VIP tip and sex 2 loses the button; any other value shows the button
        // without a tip.
        tv_review_tip.text = if (userSex == 1)
            getString(R.string.vip_can_review_video_tip)
        else
            ""
        tv_again_view.visibility = if (userSex == 2) View.GONE else View.VISIBLE
        // With no chances left only the background darkens; the button stays clickable, and
        // onClick then shows the toast.
        tv_again_view.setBackgroundResource(if (amount > 0)
            R.drawable.btn_submit_selector
        else
            R.drawable.btn_submit_dark_bg)
        tv_again_view.text = getString(R.string.album_review)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the player when the view is torn down so playback does not outlive the
        // fragment.
        JCVideoPlayer.releaseAllVideos()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Undoes the dark status bar set in onSupportVisible when the fragment is hidden.
        StatusBarUtil.setDarkMode(mActivity, false)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        StatusBarUtil.setDarkMode(mActivity, true)
    }

    // Derives all state from public and status, e.g. public 0 with status 0 shows the help hint,
    // enables play and uses screenMode 2; status 1 shows the destroyed layout, disables play and
    // uses screenMode 0; a null status also shows the destroyed layout but keeps screenMode 2.
    private fun updateVideoViews() {
        val flag = authVideo?.`public`
        val status = authVideo?.status
        setVisible(ll_view_help, flag != 1 && status == 0)
        setVisible(ll_album_destroy, flag != 1 && status != 0)
        mVideoPlayer.isPreviewMode = flag != 1
        with(mVideoPlayer) {
            ivPlayStart.apply {
                isEnabled = flag == 1 || status == 0
            }
            ivVideoThumb.apply {
                isEnabled = flag == 1 || status == 0
            }
            disableWatermark = authVideo?.watermark == 1
            screenMode = if (status != 1) {
                2
            } else {
                0
            }
            // Re-binds the URL each time, so a review success reloads the same source with the new
            // state.
            setUp(authVideo?.url, 1, "标题")
        }
    }

    /** Binds the route arguments onto the fragment's fields. */
    class Param : ParamBinder {
        /**
         * Throws if the fragment has no arguments bundle; a missing user_sex binds as 0.
         */
        override fun bindParam(o: Any?) {
            val fragment = o as AuthedVideoFragment
            val arguments = fragment.arguments!!
            fragment.userId = arguments.getString("user_id")
            fragment.userSex = arguments.getInt("user_sex")
            fragment.headImage = arguments.getString("head_image")
            fragment.authVideo = arguments.getParcelable<AuthVideoData>("auth_video")
        }
    }

    /** Registers this fragment under its route path. */
    class Route : RouteRegister {
        /**
         * Keyed by the meta's own path, so a second registration of the same path replaces the
         * first.
         */
        override fun registerRoute(map: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.build(RouteType.FRAGMENT, AuthedVideoFragment::class.java,
                    "liudao://auth/video/view")
            map[meta.path] = meta
        }
    }
}

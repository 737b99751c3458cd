/*
 * Shows the current user's own profile screen. initView(savedInstanceState) first fills the views
 * from the cached LocalDataCache.userInfoTable and the app config. initView() then registers
 * HomeViewModel2 LiveData observers, which repaint the same views after onSupportVisible calls
 * loadUserInfo and loadBanners. setupViews sends every entry's clicks to onClick, which mostly
 * opens other routes. Changing the avatar runs picker, camera or album, UCrop, the avatar edit
 * page, then onFragmentResult's upload, with failures going to ImageCheckObserver. titleBarDark is
 * shared by the scroll listener and the visibility callbacks, and the companion exposes host
 * objects to the helper listeners.
 */
package com.garlavo.liudao.ui.home

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.kevin.crop.UCrop
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.blendColor
import com.garlavo.liudao.formatChineseDate
import com.garlavo.liudao.getScreenLocation
import com.garlavo.liudao.parseDateTimeMillis
import com.garlavo.liudao.router.BannerClickHandler
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.guard.InviteAccessInterceptor
import com.garlavo.liudao.guard.UserAuthRouteInterceptor
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.ui.CropAvatarActivity
import com.garlavo.liudao.ui.GLCaptureActivity
import com.garlavo.liudao.widget.AuthResultDialog
import com.garlavo.liudao.widget.CustomActionDialog
import com.garlavo.liudao.widget.FaceAuthDialog
import com.garlavo.liudao.widget.ScrollCallback
import com.garlavo.liudao.widget.UploadPhotoDialog
import com.renvafen.albums.selector.bean.Album
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.router.Router
import com.renvafen.utils.LogHelper
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.StatusBarUtil
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog
import kotlinx.android.synthetic.main.fragment_mine.*
import java.io.File
import java.util.UUID

/**
 * 个人中心界面
 */
@PageName("个人中心")
class MineFragment : LifecycleFragment<HomeViewModel2>(), View.OnClickListener {
    /**
     * Becomes true once scrolling passes the header image and the title bar is opaque. It is the
     * value passed to StatusBarUtil.setStatusBarMode, and onSupportVisible applies it again when
     * the page returns.
     */
    private var titleBarDark = false
    /**
     * showLoadingAndFetch creates this on first use and reuses it afterwards. The user-auth
     * observer and the event observer dismiss it.
     */
    private var loadingDialog: FaceAuthDialog? = null

    companion object {
        /**
         * The fragment gets an empty arguments Bundle, so nothing is read from its arguments.
         */
        fun newInstance(): MineFragment {
            val args = Bundle()
            val fragment = MineFragment()
            fragment.arguments = args
            return fragment
        }

        // 显示加载对话框并延迟查询认证结果
        private fun showLoadingAndFetchFor(fragment: MineFragment, type: Int) = fragment.showLoadingAndFetch(type)

        /**
         * These accessors let the anonymous scroll listener in setupViews read and write
         * titleBarDark through the companion.
         */
        private fun setTitleBarDark(fragment: MineFragment, dark: Boolean) {
            fragment.titleBarDark = dark
        }

        private fun isTitleBarDark(fragment: MineFragment): Boolean {
            return fragment.titleBarDark
        }

        /**
         * These give ImageCheckObserver and RetryUploadListener the host activity, context and
         * view model through the fragment they hold.
         */
        internal fun getHostActivity(fragment: MineFragment): BaseActivity {
            return fragment.fragmentActivity
        }

        internal fun getHostContext(fragment: MineFragment): Context {
            return fragment.fragmentContext
        }

        internal fun getPresenter(fragment: MineFragment): HomeViewModel2 {
            return fragment.viewModel
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_mine

    /**
     * Paints a first frame from the locally cached user record before any network reply. The
     * getUserInfo observer later overwrites the same views with fresh data.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val appConfig = LiuDaoApplication.instance.appConfig
        val display = appConfig?.display
        val inviteButton = appConfig?.invite_button
        val userInfoTable = LocalDataCache.userInfoTable
        val attribute = userInfoTable.attribute
        UiUtils.loadImageWithTransform(fragmentContext, iv_user_bg, userInfoTable.bg_img, R.drawable.list_item_place_photo, 0x40000000)
        UiUtils.loadImageWithTwoTransforms(fragmentContext, iv_user_avatar, userInfoTable.head_image, R.drawable.ic_user_avatar_default,
                4, 0xffffffff.toInt())
        tv_user_name.text = userInfoTable.nickname
        // Only users with sex == 1 see the member entry.
        setVisible(fl_my_member, userInfoTable.sex == 1)
        // Attributes 3 and 4 hide the impression entry and all others show it. For example,
        // attribute 4 hides it and attribute 5 shows it.
        setVisible(fl_my_impression, attribute < 3 || attribute > 4)
        // The discover section appears if any of its four flags is 1. A null display makes every
        // comparison false, so a missing config hides it.
        setVisible(ll_my_discover, display?.bubble == 1 || display?.ice == 1 || display?.team == 1 || display?.teamp2p == 1)
        setVisible(tv_my_dynamic, display?.bubble == 1)
        setVisible(tv_my_break, display?.ice == 1)
        setVisible(tv_my_team, display?.team == 1 || display?.teamp2p == 1)
        setVisible(fl_invite_user, inviteButton?.button_display == 1)
        // Users with sex 2 get the partner text, and everyone else gets the qualification-check
        // text.
        tv_invite_user.text = when (userInfoTable.sex) {
            2 -> "晋升女神合伙人"
            else -> "点击评估邀请资质"
        }
        setVisible(fl_snapchat_reset, display?.home_destroy == 1)
        setVisible(fl_auto_reply, attribute < 3 || attribute > 4)
        // This is the reverse of the other display checks: a null display shows the entry, and
        // only home_b_hide_360 == 1 hides it.
        setVisible(ll_my_show, display == null || display.home_b_hide_360 != 1)
        sv_mine.setParallaxImage(iv_user_bg)
        // 是否首次进入认证
        val firstAuth = UserPrefs.instance?.firstAuth
        // A null UserPrefs gives a null firstAuth, which is not true, so no album-auth request is
        // made. The reply arrives in the getAlbumAuth observer.
        if (userInfoTable.sex == 2 && firstAuth == true) {
            // 获取认证信息
            viewModel.loadAlbumAuth()
        }
    }

    /**
     * Every observer is bound to this fragment's lifecycle. Each one updates views, hides loading
     * indicators or shows dialogs for one view-model stream.
     */
    override fun initView() {
        // 用户信息更新
        viewModel.getUserInfo().observe(this, Observer { userInfo ->
            userInfo?.let {
                with(it) {
                    val attribute = it.attribute
                    UiUtils.loadImageWithTransform(fragmentContext, iv_user_bg, bg_img, R.drawable.list_item_place_photo, 0x40000000)
                    UiUtils.loadImageWithTwoTransforms(fragmentContext, iv_user_avatar, headimg, R.drawable.ic_user_avatar_default,
                            4, 0xffffffff.toInt())
                    // The hidden-avatar label shows whenever show_headimg is anything other than
                    // 1, including unset values.
                    setVisible(tv_head_hide, show_headimg != 1)
                    tv_user_name.text = nickname
                    // 设置是否为官方
                    setVisible(iv_office_tag, is_official == 1)
                    // 是否为VIP用户
                    setVisible(iv_vip_tag, sex == 1 && is_vip == 1)
                    // 设置用户是否认证
                    setVisible(iv_real_auth, sex == 2 && album_auth == 1)
                    // For sex 2, head_auth without album_auth still gives the not-verified text.
                    // For example, head_auth=1 and album_auth=0 give the third text. Other users
                    // get a message chosen by sign_type.
                    tv_user_auth.text = when (sex) {
                        2 -> if (head_auth == 1 && album_auth == 1) "已通过头像+相册认证" else if (album_auth == 1) "已通过相册认证" else "你还未认证真实性"
                        else -> when (sign_type) {
                            1 -> "通过好友邀请进入甜心世界"
                            2 -> "通过购买邀请码进入甜心世界"
                            3 -> "通过系统邀请码进入甜心世界"
                            else -> "欢迎进入甜心世界"
                        }
                    }
                    tv_fans_count.text = focus_me.toString()
                    tv_follow_count.text = my_focus.toString()
                    tv_visitor_count.text = visitors.toString()
                    tv_expire_date.text = when (is_vip) {
                        1 -> {
                            val expireText = vip_expire?.let { formatChineseDate(parseDateTimeMillis(it)) }
                            String.format("%1\$s到期", expireText)
                        }
                        else -> "开通诚意会员"
                    }
                    tv_user_balance.text = String.format("%1\$s金币 %2\$s元", balance, money)
                    tv_user_points.text = String.format("%1\$s个", integral)
                    tv_snapchat_count.text = String.format("您的即焚照片/视频被查看%1\$s次", read_destroy_times)
                    // The do-not-disturb toggle is reset from the server's mute value on every
                    // refresh, which overrides any local flip made in onClick.
                    fl_disturb_mode.isSelected = mute == 1
                    // The cached attribute may have been stale in initView, so visibility is
                    // recomputed from the fresh value.
                    setVisible(fl_my_impression, attribute < 3 || attribute > 4)
                    setVisible(fl_auto_reply, attribute < 3 || attribute > 4)
                }
            }
        })
        // banner列表观察
        viewModel.getBanners().observe(this, Observer { bannerList ->
            val bannerListEntity = if (!bannerList.isNullOrEmpty()) bannerList[0] else null
            setVisible(iv_activity_ad, bannerListEntity != null)
            UiUtils.loadImageWithPlaceholder(fragmentContext, iv_activity_ad, bannerListEntity?.image, R.drawable.list_item_place_photo)
        })
        // 相册添加结果观察
        viewModel.getPageState().avatar.observe(this, Observer { albumAdd ->
            viewModel.addAlbum(albumAdd)
        })
        // 操作结果观察
        viewModel.getOperationResult().observe(this, Observer {
            // The emitted value is ignored. The avatar and auth text are read from
            // LocalDataCache.userInfoTable, so the cache must already hold the updated data when
            // this fires.
            fragmentActivity.hideLoading()
            UiUtils.showToast(fragmentContext, "更新成功")
            val userInfoTable = LocalDataCache.userInfoTable
            UiUtils.loadImageWithTwoTransforms(fragmentContext, iv_user_avatar, userInfoTable.head_image, R.drawable.ic_user_avatar_default,
                    4, 0xffffffff.toInt())
            // Only sex 2 users show auth status here, matching the sex branch in the getUserInfo
            // observer.
            if (userInfoTable.sex == 2) {
                tv_user_auth.text = if (userInfoTable.head_auth == 1 && userInfoTable.album_auth == 1) "已通过头像+相册认证" else if (userInfoTable.album_auth == 1) "已通过相册认证" else "你还未认证真实性"
            }
        })
        // 图片上传失败观察
        viewModel.getFailure().observe(this, ImageCheckObserver(this))
        // 首次进入图片认证 - 获取认证信息
        viewModel.getAlbumAuth().observe(this, Observer {
            // 头像或相册认证状态为2时提示认证
            if (it != null) {
                val userInfoTable = LocalDataCache.userInfoTable
                val avatarAuthStatus = it.head_auth_status
                val albumAuthStatus = it.album_auth_status
                // The prompt appears only when either status equals 2. Every -1 passed below is
                // handed to the dialog's tag and text setters.
                if (avatarAuthStatus == 2 || albumAuthStatus == 2) {
                    AuthResultDialog(fragmentContext).build()
                            .setTitle("「完成真人认证，享专属特权」")
                            .setAvatarUrl(userInfoTable.head_image)
                            .setAlbumCoverUrl(it.album_sample)
                            .setAvatarTagStatus(-1)
                            .setAvatarStatusText(-1)
                            .setAlbumTagStatus(-1)
                            .setAlbumStatusText(-1)
                            .setTips(false)
                            .setAvatarStatusVisible(true)
                            .setPositiveButton("2秒极速认证") { showLoadingAndFetchFor(this, 2) }
                            .setNegativeButton("放弃特权，暂不认证")
                            .setCancelable(false).show()
                }
                // 标记已完成首次认证提示
                UserPrefs.instance?.setFirstAuth(false)
            }
        })
        // 认证结果查询
        viewModel.getUserAuth().observe(this, Observer {
            // The loading dialog is dismissed before the null check, so a null reply still ends
            // the wait.
            loadingDialog?.dismiss2()
            if (it != null) {
                val userInfoTable = LocalDataCache.userInfoTable
                val avatarAuthStatus = it.head_auth_status
                val albumAuthStatus = it.album_auth_status
                // Each status drives that side's tag, its text and a skip-index call. The negative
                // button opens the auth route through AuthClickListener.
                val dialog = AuthResultDialog(fragmentContext).build()
                        .setAvatarUrl(userInfoTable.head_image)
                        .setAlbumCoverUrl(it.album_sample)
                        .setAvatarTagStatus(avatarAuthStatus)
                        .setAvatarStatusText(avatarAuthStatus)
                        .skipAvatarIndex(avatarAuthStatus)
                        .setAlbumTagStatus(albumAuthStatus)
                        .setAlbumStatusText(albumAuthStatus)
                        .skipAlbumIndex(albumAuthStatus)
                dialog.setTips(false)
                        .setAvatarStatusVisible(it.is_auth_head)
                        .setPositiveButton(getString(R.string.confirm))
                        .setNegativeButton("视频认证，享更多特权", AuthClickListener)
                        .setCancelable(false).show()
            }
        })
        // Hides the activity loading indicator that an upload, restore or resubmit showed, then
        // shows the message as a toast.
        viewModel.messageLiveData.observe(this, Observer {
            fragmentActivity.hideLoading()
            UiUtils.showToast(fragmentContext, it)
        })
        // 提示信息观察
        viewModel.eventLiveData.observe(this, Observer {
            // Ends both kinds of waiting, the face-auth dialog and the activity loading indicator,
            // then shows the event's toString() as a toast.
            loadingDialog?.dismiss2()
            fragmentActivity.hideLoading()
            UiUtils.showToast(fragmentContext, it?.toString())
        })
    }

    /**
     * Dispatches by view id. Most branches open a route with a PostEventRouter callback. Ids
     * without a branch do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // UserAuthRouteInterceptor, built with this fragment's context, is attached to this
            // route before navigation.
            R.id.fl_auto_reply -> Router.getInstance().buildRequest("liudao://setting/autoReply")
                    .setInterceptor(UserAuthRouteInterceptor(fragmentContext))
                    .setCallback(PostEventRouter()).navigate()
            R.id.fl_disturb_mode -> {
                // The selection is flipped before the request, so 1 is sent when the new state is
                // selected. For example, going from unselected to selected sends 1.
                fl_disturb_mode.isSelected = !fl_disturb_mode.isSelected
                viewModel.toggleDoNotDisturb(if (fl_disturb_mode.isSelected) 1 else 0)
            }
            R.id.fl_invite_user -> {
                val appConfig = LiuDaoApplication.instance.appConfig
                val inviteButton = appConfig?.invite_button
                // A missing invite_button gives a null url. The interceptor receives that same
                // config, and FemaleInviteCallback logs the enter event when the route completes.
                Router.getInstance().buildBundleRequest("liudao://web")
                        .withString("url", inviteButton?.link)
                        .setInterceptor(InviteAccessInterceptor(fragmentContext, inviteButton))
                        .setCallback(PostEventRouter(FemaleInviteCallback))
                        .navigate()
                // The click event is logged after navigate() returns, whether or not the
                // interceptor let navigation go ahead.
                if (LocalDataCache.sex2 == 2) {
                    StatsTracker.getInstance()
                            .newEvent("click_female_invite")
                            .param("user_id", LocalDataCache.userId)
                            .param("pagename", "个人中心-邀请好友")
                            .send()
                }
            }
            R.id.fl_my_auth -> Router.getInstance().buildRequest("liudao://auth").setCallback(PostEventRouter()).navigate()
            R.id.fl_my_feedback -> Router.getInstance().buildRequest("liudao://feedback").setCallback(PostEventRouter()).navigate()
            R.id.fl_my_impression -> Router.getInstance().buildRequest("liudao://mine/impress").setCallback(PostEventRouter()).navigate()
            R.id.fl_my_member -> Router.getInstance().buildRequest("liudao://vip").setCallback(PostEventRouter()).navigate()
            R.id.fl_my_points -> Router.getInstance().buildRequest("liudao://integral").setCallback(PostEventRouter()).navigate()
            R.id.fl_my_wallet -> Router.getInstance().buildRequest("liudao://wallet").setCallback(PostEventRouter()).navigate()
            R.id.fl_privacy_setting -> Router.getInstance().buildRequest("liudao://privacy").setCallback(PostEventRouter()).navigate()
            R.id.iv_activity_ad -> {
                // Reads the banner list currently held by the LiveData instead of the value
                // captured at render time, and uses only its first entry.
                val bannerList = viewModel.getBanners().value
                val bannerListEntity = if (bannerList.isNullOrEmpty()) null else bannerList[0]
                if (LocalDataCache.sex2 == 2) {
                    val appConfig = LiuDaoApplication.instance.appConfig
                    val inviteButton = appConfig?.invite_button
                    // Equal links mark the banner as the invite banner for stats. Two null links
                    // also compare equal, so a missing banner plus a missing invite config still
                    // logs the event.
                    if (bannerListEntity?.link == inviteButton?.link) {
                        StatsTracker.getInstance()
                                .newEvent("click_female_invite")
                                .param("user_id", LocalDataCache.userId)
                                .param("pagename", "个人中心-banner")
                                .send()
                    }
                }
                // BannerClickHandler receives the entity even when it is null.
                BannerClickHandler(fragmentContext, bannerListEntity).navigate()
            }
            R.id.iv_edit_profile -> Router.getInstance().buildRequest("liudao://profile").setCallback(PostEventRouter()).navigate()
            R.id.iv_user_avatar -> showAvatarPicker()
            R.id.ll_about_me -> Router.getInstance().buildRequest("liudao://edit/label").setCallback(PostEventRouter()).navigate()
            R.id.ll_custom_service -> {
                // 获取客服列表信息
                val helpServiceList = LiuDaoApplication.instance.helpServices
                // With services present it uses the first one's accid, or "" when that accid is
                // null. A null or empty list falls back to "custom_1".
                val accid = if (!helpServiceList.isNullOrEmpty()) helpServiceList[0].accid ?: "" else "custom_1"
                Router.getInstance().buildBundleRequest("liudao://customer_service")
                        .withString("session_id", accid)
                        .setCallback(PostEventRouter()).navigate()
            }
            R.id.ll_my_album -> Router.getInstance().buildRequest("liudao://album_1").setCallback(PostEventRouter()).navigate()
            R.id.ll_my_fans -> Router.getInstance().buildRequest("liudao://mine/fans").setCallback(PostEventRouter()).navigate()
            R.id.ll_my_follow -> Router.getInstance().buildRequest("liudao://mine/follow").setCallback(PostEventRouter()).navigate()
            R.id.ll_my_show -> Router.getInstance().buildRequest("liudao://album/around").setCallback(PostEventRouter()).navigate()
            R.id.ll_my_visitor -> Router.getInstance().buildRequest("liudao://mine/visitor").setCallback(PostEventRouter()).navigate()
            R.id.tv_edit_bg -> Router.getInstance().buildRequest("liudao://edit/bg").setCallback(PostEventRouter()).navigate()
            R.id.tv_my_break -> Router.getInstance().buildRequest("liudao://mine/break").setCallback(PostEventRouter()).navigate()
            R.id.tv_my_dynamic -> Router.getInstance().buildRequest("liudao://mine/dynamic").setCallback(PostEventRouter()).navigate()
            R.id.tv_my_setting -> Router.getInstance().buildRequest("liudao://setting").setCallback(PostEventRouter()).navigate()
            R.id.tv_my_team -> Router.getInstance().buildRequest("liudao://mine/team").setCallback(PostEventRouter()).navigate()
            R.id.tv_snapchat_reset -> {
                // Confirming shows the loading indicator, calls restorePurchase and resets the
                // viewed-count text to zero straight away, without waiting for a reply.
                CustomActionDialog(fragmentContext).show3()
                        .setMessage("恢复后，已查看即焚内容的用户可重新查看")
                        .setPositiveButton("立即恢复") {
                            getHostActivity(this).showLoading()
                            getPresenter(this).restorePurchase()
                            tv_snapchat_count.text = "您的即焚照片/视频被查看0次"
                        }.setCancelable(true).show()
            }
        }
    }

    // 显示加载对话框, 延迟后查询认证结果
    private fun showLoadingAndFetch(type: Int) {
        // The dialog is built once and made non-cancelable, so repeated calls reuse the same
        // instance.
        if (loadingDialog == null) {
            loadingDialog = FaceAuthDialog(fragmentContext).buildDialog()
            loadingDialog?.setCancelable(false)?.setCanceledOnTouchOutside(false)
        }
        // Each call posts its own delayed loadUserAuth. Two quick taps queue two queries, and both
        // results reach the getUserAuth observer.
        loadingDialog?.show()
        // 延迟2秒进行数据刷新
        rootView.postDelayed({ viewModel.loadUserAuth(type) }, 2000L)
    }

    // 显示头像选择框
    private fun showAvatarPicker() {
        // The upload tips are shown only when sex2 is 2. Each source asks for its permissions
        // through XXPermissions before it continues.
        UploadPhotoDialog(fragmentContext).build()
                .setTipsVisible(LocalDataCache.sex2 == 2)
                .setListener(object : UploadPhotoDialog.UploadPhotoListener {
                    override fun onCameraClick() {
                        // The camera needs CAMERA plus the storage group. Capture starts only when
                        // all of them are granted, and its result returns under request code 22.
                        XXPermissions.with(getHostActivity(this@MineFragment))
                                .permission(Permission.CAMERA)
                                .permission(Permission.Group.STORAGE)
                                .request(object : OnPermission {
                                    override fun hasPermission(granted: List<String>, all: Boolean) {
                                        if (all) startActivityForResult(Intent(getHostContext(this@MineFragment), GLCaptureActivity::class.java)
                                                .putExtra("capture_type", 1).putExtra("video_cut", false), 22)
                                    }

                                    override fun noPermission(denied: List<String>, never: Boolean) {
                                        AlertDialog(getHostContext(this@MineFragment)).build()
                                                .setTitle("温馨提示")
                                                .setMessage(if (denied.isNotEmpty() && denied[0] == Permission.CAMERA) getString(R.string.apply_permission_camera_hint) else getString(R.string.apply_permission_storage_hint))
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton("带我去设置") { v -> XXPermissions.gotoPermissionSettings(getHostContext(this@MineFragment)) }.show()
                                    }
                                })
                    }

                    override fun onAlbumClick() {
                        XXPermissions.with(getHostActivity(this@MineFragment))
                                .permission(Permission.Group.STORAGE)
                                .request(object : OnPermission {
                                    override fun hasPermission(granted: List<String>, all: Boolean) {
                                        // Unlike the camera path, this does not check all, so
                                        // openAlbum runs whenever hasPermission is called.
                                        openAlbum()
                                    }

                                    override fun noPermission(denied: List<String>, quick: Boolean) {
                                        AlertDialog(getHostContext(this@MineFragment)).build()
                                                .setTitle("温馨提示")
                                                .setMessage(getString(R.string.apply_permission_storage_hint))
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton("带我去设置") { v -> XXPermissions.gotoPermissionSettings(getHostContext(this@MineFragment)) }.show()
                                    }
                                })
                    }
                })
                .setCancelable(true)
                .show()
    }

    // 处理裁剪结果
    private fun handleCropResult(resultIntent: Intent) {
        // The source uri is read under the crop library's UCrop.EXTRA_INPUT_URI extra key.
        val sourceUri = resultIntent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)
        // A missing crop output leaves imagePath as "". A File("") does not exist, so that case
        // falls into the toast branch instead of navigating.
        val resultUri = UCrop.getOutput(resultIntent)
        var imagePath = resultUri?.path
        if (resultUri == null || imagePath == null) imagePath = ""
        LogHelper.info("上传图片路径: $imagePath")
        if (!File(imagePath).exists()) {
            UiUtils.showToast(fragmentContext, "图片不存在，请重新选择")
        } else {
            // The cropped path and the original source path are both sent to the avatar edit page.
            // onFragmentResult reads the same keys back.
            Router.getInstance().buildBundleRequest("liudao://edit/avatar")
                    .withString("image_path", imagePath)
                    .withString("origin_path", sourceUri?.path)
                    .setCallback(PostEventRouter().setTargetLevel(1))
                    .navigate()
        }
    }

    // 启动头像裁剪页面
    private fun cropImage(imagePath: String) {
        // Output goes to a new random-named jpg in the cache dir, so one crop cannot overwrite
        // another. The 1:1 ratio gives a square avatar, and passing this fragment sends the result
        // to onActivityResult under UCrop.REQUEST_CROP.
        UCrop.of(Uri.fromFile(File(imagePath)), Uri.fromFile(File(fragmentContext.cacheDir, UUID.randomUUID().toString() + ".jpg")))
                .withActivityClass(CropAvatarActivity::class.java)
                .withAspectRatio(1f, 1f)
                .start(fragmentActivity, this)
    }

    /**
     * Only request code 1 is handled, and null data is ignored. The loading indicator shown here
     * is hidden by the operation-result, message or failure observers.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {
                data?.let {
                    val imagePath = it.getString("image_path")
                    val originPath = it.getString("origin_path")
                    val avatarHide = it.getBoolean("avatar_hide")
                    fragmentActivity.showLoading()
                    // avatar_hide defaults to false when the key is missing. The upload goes
                    // through the view model's page state.
                    viewModel.getPageState().uploadAvatar(imagePath, originPath, avatarHide)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes: 3 is the album selector, 22 is the camera, and UCrop.REQUEST_CROP is the
        // crop result. A crop resultCode of UCrop.RESULT_ERROR is skipped.
        when (requestCode) {
            REQUEST_ALBUM -> if (data != null) {
                // Only the first selected image is cropped. Any other selections are dropped.
                val imageList = data.getParcelableArrayListExtra<Album>("select_result")
                if (imageList != null && imageList.isNotEmpty()) {
                    val imagePath = imageList[0].path
                    LogHelper.info("选择的相册路径>>>$imagePath")
                    cropImage(imagePath)
                }
            }
            22 -> if (data != null) {
                val imagePath = data.getStringExtra("output_path")
                LogHelper.info("相机拍摄图片路径>>>$imagePath")
                cropImage(imagePath)
            }
            // Null data also skips the crop, so handleCropResult always receives an Intent.
            UCrop.REQUEST_CROP -> if (data != null && resultCode != UCrop.RESULT_ERROR) {
                handleCropResult(data)
            }
        }
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        // The background grows by the status bar height and the header view is exactly that tall,
        // so the content starts below the status bar.
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(fragmentContext)
        val bgLayoutParams = iv_user_bg.layoutParams as FrameLayout.LayoutParams
        bgLayoutParams.height += statusBarHeight
        val headerLayoutParams = view_header.layoutParams as LinearLayout.LayoutParams
        headerLayoutParams.height = statusBarHeight
        tv_edit_bg.setOnClickListener(this)
        iv_edit_profile.setOnClickListener(this)
        iv_user_avatar.setOnClickListener(this)
        ll_my_fans.setOnClickListener(this)
        ll_my_follow.setOnClickListener(this)
        ll_my_visitor.setOnClickListener(this)
        ll_my_album.setOnClickListener(this)
        ll_my_show.setOnClickListener(this)
        ll_about_me.setOnClickListener(this)
        fl_my_impression.setOnClickListener(this)
        tv_my_dynamic.setOnClickListener(this)
        tv_my_team.setOnClickListener(this)
        tv_my_break.setOnClickListener(this)
        fl_privacy_setting.setOnClickListener(this)
        ll_custom_service.setOnClickListener(this)
        fl_my_auth.setOnClickListener(this)
        fl_my_member.setOnClickListener(this)
        fl_my_wallet.setOnClickListener(this)
        fl_my_points.setOnClickListener(this)
        tv_snapchat_reset.setOnClickListener(this)
        fl_disturb_mode.setOnClickListener(this)
        tv_my_setting.setOnClickListener(this)
        iv_activity_ad.setOnClickListener(this)
        fl_invite_user.setOnClickListener(this)
        fl_auto_reply.setOnClickListener(this)
        fl_my_feedback.setOnClickListener(this)
        sv_mine.setScrollViewListener(object : ScrollCallback {
            override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
                // This is the scroll offset at which the image's bottom reaches the title bar and
                // header. For example, a 600 px image with a 120 px title bar and a 60 px header
                // gives 420.
                val titleHeight = iv_user_bg.height - (fl_title_bar.height + view_header.height)
                // The flag check makes the switch to the opaque title bar run only once per
                // crossing, not on every scroll event past the threshold.
                if (y.toFloat() >= titleHeight && !isTitleBarDark(this@MineFragment)) {
                    view_header.setBackgroundColor(resources.getColor(if (getHostActivity(this@MineFragment).isNightMode) R.color.title_bar_color else R.color.status_bar_color))
                    fl_title_bar.setBackgroundColor(resources.getColor(R.color.title_bar_color))
                    tv_edit_bg.visibility = View.GONE
                    tv_title.visibility = View.VISIBLE
                    dl_line.visibility = View.VISIBLE
                    iv_edit_profile.setImageResource(R.drawable.ic_title_bar_edit_dark)
                    StatusBarUtil.setStatusBarMode(getHostActivity(this@MineFragment), true)
                    setTitleBarDark(this@MineFragment, true)
                } else if (y < titleHeight) {
                    // The factor rises from 0 toward 1 as y nears the threshold. For example,
                    // y=210 with a threshold of 420 gives 0.5, halfway between transparent and the
                    // bar color.
                    val colorFactor = y / titleHeight.toFloat()
                    // Night mode blends the header toward the title bar color, and day mode blends
                    // it toward the status bar color.
                    if (getHostActivity(this@MineFragment).isNightMode) {
                        val blendColor = blendColor(colorFactor, resources.getColor(R.color.transparent), resources.getColor(R.color.title_bar_color))
                        view_header.setBackgroundColor(blendColor)
                    } else {
                        val blendColor = blendColor(colorFactor, resources.getColor(R.color.transparent), resources.getColor(R.color.status_bar_color))
                        view_header.setBackgroundColor(blendColor)
                    }
                    val blendColor = blendColor(colorFactor, resources.getColor(R.color.transparent), resources.getColor(R.color.title_bar_color))
                    fl_title_bar.setBackgroundColor(blendColor)
                    // The light styling is restored only when the page was dark, so scrolling back
                    // above the threshold undoes the one-time switch.
                    if (isTitleBarDark(this@MineFragment)) {
                        tv_edit_bg.visibility = View.VISIBLE
                        tv_title.visibility = View.GONE
                        dl_line.visibility = View.GONE
                        iv_edit_profile.setImageResource(R.drawable.ic_title_bar_edit_light)
                        StatusBarUtil.setStatusBarMode(getHostActivity(this@MineFragment), false)
                        setTitleBarDark(this@MineFragment, false)
                    }
                }
            }

            override fun setScrollEnabled(enableScroll: Boolean) {

            }
        })
        // 将顶部区域的点击分发给粉丝、关注、访客入口
        fl_mine_top.setOnTouchListener(object : View.OnTouchListener {
            // The DOWN position is kept in raw screen coordinates so it can be compared with
            // getScreenLocation results on UP.
            var downx: Float = 0f
            var downy: Float = 0f
            // Each entry's hit box extends this far down from the entry's top edge. Its width
            // matches the entry's own width.
            val slopDistance: Int = ScreenAdapter.scaleSize(90)
            val touchSlopPixel: Int = ViewConfiguration.get(getHostContext(this@MineFragment)).scaledTouchSlop
            var isClick = true

            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downx = event.rawX
                        downy = event.rawY
                        // isClick is set false on DOWN and turns true only once movement from DOWN
                        // reaches the touch slop. As a result, UP counts as a tap while it is
                        // still false.
                        isClick = false
                    }
                    // The distance is measured from the DOWN point each time. Moving back within
                    // the slop sets isClick false again.
                    MotionEvent.ACTION_MOVE -> isClick = Math.abs(downx - event.rawX) >= touchSlopPixel || Math.abs(downy - event.rawY) >= touchSlopPixel
                    MotionEvent.ACTION_UP -> {
                        if (!isClick) {
                            // Any of the three entries whose hit box contains the DOWN point
                            // receives a click. The checks are independent, so overlapping boxes
                            // would fire more than one.
                            val fansLocation = ll_my_fans.getScreenLocation()
                            if (downx >= fansLocation[0] && downx <= fansLocation[0] + ll_my_fans.width && downy >= fansLocation[1] && downy <= fansLocation[1] + slopDistance) ll_my_fans.callOnClick()
                            val followLocation = ll_my_follow.getScreenLocation()
                            if (downx >= followLocation[0] && downx <= followLocation[0] + ll_my_follow.width && downy >= followLocation[1] && downy <= followLocation[1] + slopDistance) ll_my_follow.callOnClick()
                            val visitorLocation = ll_my_visitor.getScreenLocation()
                            if (downx >= visitorLocation[0] && downx <= visitorLocation[0] + ll_my_visitor.width && downy >= visitorLocation[1] && downy <= visitorLocation[1] + slopDistance) ll_my_visitor.callOnClick()
                        }
                    }
                }
                // Returning true consumes every event, so fl_mine_top's own children never receive
                // these touches.
                return true
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reapplies the status bar mode that fits the current scroll state, because
        // onSupportInvisible forces it to true.
        StatusBarUtil.setStatusBarMode(fragmentActivity, titleBarDark)
        // User info and banners are reloaded every time the page becomes visible. The observers in
        // initView() repaint from the results.
        viewModel.loadUserInfo()
        viewModel.loadBanners(1)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Forces the mode to true whatever the scroll state, and onSupportVisible later restores
        // it from titleBarDark.
        StatusBarUtil.setStatusBarMode(fragmentActivity, true)
    }
}

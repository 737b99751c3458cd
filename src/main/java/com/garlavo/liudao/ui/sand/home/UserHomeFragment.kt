/*
 * Shows another user's home page and handles every action on it: follow, block, report, album
 * unlocks by coins or free uses, and requests to view hidden parts. initData calls loadUserInfo
 * and the view model publishes userHome. The observer set up in the no-argument initView passes
 * each value to bindUserHome, which picks the normal, hidden or limited display, sets browseReason
 * and refills the lists the adapters were built around. Clicks reach onClick or dialog buttons,
 * which store displayState, pendingState or actionState on the view model before calling its
 * unlock, access or sand models, and the observers of those models read the stored state back to
 * choose toasts, local flag changes and follow-up clicks. Two RxJava timers animate the album
 * preview and refresh the lock blur, and onStart subscribes to RxBus events that reload, scroll or
 * update the loaded data.
 */
package com.garlavo.liudao.ui.sand.home

import android.arch.lifecycle.Observer
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.rastermill.FrameSequence
import android.support.rastermill.FrameSequenceDrawable
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.adapter.ActiveCityAdapter
import com.garlavo.liudao.adapter.AlbumAdapter2
import com.garlavo.liudao.adapter.AlbumLockAdapter
import com.garlavo.liudao.adapter.AuthStatusAdapter
import com.garlavo.liudao.adapter.DynamicListAdapter2
import com.garlavo.liudao.adapter.UserImpressionAdapter
import com.garlavo.liudao.adapter.UserLabelAdapter2
import com.garlavo.liudao.addAllIfNotEmpty
import com.garlavo.liudao.analytics.PageTitle
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.blendColor
import com.garlavo.liudao.computationToMainThread
import com.garlavo.liudao.event.AlbumChangeEvent
import com.garlavo.liudao.event.TextTypeHolder
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.getScreenLocation
import com.garlavo.liudao.guard.UserAuthRouteInterceptor
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.isVisible
import com.garlavo.liudao.model.AuthVideoData
import com.garlavo.liudao.model.entity.ActiveCityEntity
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.AuthStatusEntity
import com.garlavo.liudao.model.entity.DynamicListEntity
import com.garlavo.liudao.model.entity.UserHomeEntity
import com.garlavo.liudao.model.entity.UserLabelEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.router.FragmentStarter
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.AroundAlbumDialog
import com.garlavo.liudao.widget.AutoFlowLayout
import com.garlavo.liudao.widget.CenteredImageSpan
import com.garlavo.liudao.widget.CommonAlertDialog
import com.garlavo.liudao.widget.CustomActionDialog
import com.garlavo.liudao.widget.GreetDialog
import com.garlavo.liudao.widget.PayDialog
import com.garlavo.liudao.widget.RecyclerScrollview
import com.garlavo.liudao.widget.RoundedBitmapDrawable
import com.garlavo.liudao.widget.ScrollCallback
import com.garlavo.liudao.widget.WechatApplyDialog
import com.garlavo.liudao.widget.WechatDialog
import com.garlavo.liudao.widget.WechatInputDialog
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimui.messageutil.UserInfoCache
import com.renvafen.adapter.recycler.wrapper.FooterWrapper
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.AdapterWrapper
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.adapter.recyclerview.wrapper.FooterViewAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteCallback
import com.renvafen.router.RouteRegistry
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.DimenUtil
import com.renvafen.utils.ImageBlurUtil
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.StatusBarUtil
import com.renvafen.utils.UiUtils
import com.renvafen.utils.loadImage
import com.renvafen.utils.loadImageWithFade
import com.renvafen.widget.ActionSheet
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_user_home.*

/**
 * 个人主页
 */
@PageName(value = "个人主页")
class UserHomeFragment : LifecycleFragment<HomeViewModel>(), View.OnClickListener {
    // Backing list for authStatusAdapter. The authStatusList observer clears and refills this same
    // instance, so the adapter built around it on the first setup only needs a notify afterwards.
    private val authStatusList = ArrayList<AuthStatusEntity>()
    // Null until the first setupAuthStatusList call; once non-null, later calls only notify.
    private var authStatusAdapter: AuthStatusAdapter? = null

    // First-album items. bindUserHome puts in at most nine, and the footer's more button appends
    // the rest. AlbumAdapter2 is built around this instance, and openAlbumView writes screen
    // bounds into its entities.
    private val albumList = ArrayList<AlbumListEntity>()
    // Adapter for albumInfoList, the around-album grid built in setupAlbumList2, not for
    // albumList.
    private var albumLockAdapter: AlbumLockAdapter? = null

    // Active cities from user.appears, cleared and refilled on each bind for the adapter built
    // around this list.
    private val activeCityList = ArrayList<ActiveCityEntity>()
    private var activeCityAdapter: ActiveCityAdapter? = null

    // About-me labels from user.about_me, refilled in place on each bind.
    private val aboutMeList = ArrayList<UserLabelEntity>()
    private var labelAdapter: UserLabelAdapter2? = null

    // Impression labels from user.impression; whether the list is empty also drives the section
    // and the empty hint.
    private val impressionList = ArrayList<UserLabelEntity>()
    private var impressionAdapter: UserImpressionAdapter? = null

    // Bubble entries from userHome.bubbles; an empty list hides the whole dynamic section.
    private val dynamicList = ArrayList<DynamicListEntity>()
    private var dynamicAdapter: DynamicListAdapter2? = null

    /**
     * 关联界面的用户id
     */
    // The user whose home page is shown. It is sent as-is, even when null, to the follow, block,
    // report and route calls.
    @JvmField
    var homeUserId: String? = null
    // Set from the scroll_down argument by Param. On the first userHome emission with this flag
    // true, iv_album_360 is clicked once, which scrolls to the bottom on an unlocked page, and the
    // flag is then cleared.
    @JvmField
    var isFirstLoad: Boolean = false
    // Comes from the sourcepage argument and is sent only with browse_home in onPause and with the
    // browse events in onDestroyView.
    @JvmField
    var sourcePage: String? = null
    @JvmField
    var extraParam: String? = null
    @JvmField
    var routeFlag: Boolean = false
    // Timer of the album cover cycle. startAlbumShowAnimation disposes the previous timer before
    // replacing it, so this field holds at most one running cycle.
    private var userInfoDisposable: Disposable? = null
    // Timer of the six-tick blur refresh; startLockBlink disposes the previous timer first, in the
    // same way.
    private var albumDisposable: Disposable? = null
    /**
     * 0=正常显示，1=未公开主页，2、3=主页受限
     */
    private var browseReason: Int = 0
    // Chooses the dark or the light like icon when the user is not followed, and sets the status
    // bar mode in onResume.
    private var hasLoaded: Boolean = false
    private var isLoaded = false
    // True while the scroll listener has the title bar in its solid style. It makes each style
    // switch run once per threshold crossing instead of on every scroll event.
    private var isTitleBarDark = false
    // Pending follow-up after a chat or wechat unlock. The value 1 clicks the bottom button and 2
    // clicks the wechat button on the next userHome emission, which then resets the field to -1.
    private var selectedIndex = -1
    private var currentPosition = -1
    // Outermost adapter of the first album list: a footer over an empty view over AlbumAdapter2.
    // It is what rv_album_list holds, so refreshes and AlbumChangeEvent notify through it.
    private var albumFooterAdapter: FooterViewAdapter? = null

    // 间距相册
    private val albumInfoList = ArrayList<UserHomeEntity.AlbumInfo>()
    // Non-null after the first setupAlbumList; that is how later calls know to only refresh.
    private var albumAdapter: AlbumAdapter2? = null
    // Set true by setScrollEnabled(true) while the around-album section is visible. Once it is
    // true, showAroundAlbumTip no longer shows its dialog.
    private var albumTipShown: Boolean = false
    // 选择相册图片的位置
    private var selectedAlbumIndex: Int = -1
    private val labelList = ArrayList<UserLabelEntity>()

    // Both animations are decoded from raw resources on the first bind that has around albums, and
    // reused afterwards. onPause stops and onResume starts album360Drawable, and onDestroyView
    // destroys and drops both.
    private var album360StarDrawable: FrameSequenceDrawable? = null
    private var album360Drawable: FrameSequenceDrawable? = null
    // View cache for findCachedView, keyed by view id and created on first use.
    private var viewCache77: HashMap<Int, View?>? = null

    companion object {
        /**
         * Values of browseReason that onDestroyView maps to events. The value 1, a hidden
         * homepage, sends browse_home_locked, and 2, a limit of type 1, sends
         * browse_home_freeuseup.
         */
        private const val BROWSE_HOME_LIMIT = 1
        private const val BROWSE_HOME_QUOTA = 2

        /**
         * Passed to each PatchProxy.proxy call in this class. When a call reports isSupported, the
         * guarded method returns at once; methods that have a result return the proxied value.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /**
         * Used by the around-album grid's item clicks with the item's album_type. So position here
         * is the album index handed to showAlbumUnlockDialog, not a list position.
         */
        @JvmStatic
        fun openAlbumViewAt(fragment: UserHomeFragment, position: Int) {
            if (PatchProxy.proxy(arrayOf<Any>(fragment, position), null, changeQuickRedirect, true, 6675, arrayOf<Class<*>>(UserHomeFragment::class.java, Int::class.javaPrimitiveType!!), Void.TYPE).isSupported) {
                return
            }
            fragment.showAlbumUnlockDialog(position)
        }

        /**
         * Read-only access to instance state for callers that hold the fragment.
         */
        @JvmStatic
        fun isAlbumTipShown(fragment: UserHomeFragment) = fragment.albumTipShown

        @JvmStatic
        fun getSelectedAlbumIndex(fragment: UserHomeFragment) = fragment.selectedAlbumIndex
    }

    /**
     * 获取用户信息
     */
    private fun loadUserInfo() {
        // The request carries the application's last stored coordinates together with homeUserId;
        // the response arrives through viewModel.userHome, and bindUserHome renders it.
        val latitude = LiuDaoApplication.instance.lastLatitude
        val  longitude = LiuDaoApplication.instance.lastLongitude
        viewModel.loadUserHome(this.homeUserId, latitude, longitude)
    }

    /**
     * After an unlock the album's access is open, so the unlock dialog's open branch shows it.
     */
    private fun updateAlbumState(index: Int) {
        showAlbumUnlockDialog(index)
    }

    /**
     * 点击相册时展示解锁框
     * @param index 相册序号，2、3、4对应相册2至4，其余为相册1
     */
    private fun showAlbumUnlockDialog(index: Int) {
        // Works from the cached userHome value. Before the first response every looked-up field is
        // null, showAlbum matches no branch, and the call does nothing.
        val userHome = viewModel.userHome.value
        val userInfoEntity = userHome?.user
        val userSex = genderPronoun(userInfoEntity?.sex)
        val accessEntity = userHome?.access
        // Indexes 2, 3 and 4 pick their own album; every other value falls back to album 1. For
        // example, index 7 reads album_1's name, price and show flag.
        val albumName = when (index) {
            2 -> userHome?.album?.album_2?.album_name
            3 -> userHome?.album?.album_3?.album_name
            4 -> userHome?.album?.album_4?.album_name
            else -> userHome?.album?.album_1?.album_name
        }
        val pay = when (index) {
            2 -> accessEntity?.album_2_pay
            3 -> accessEntity?.album_3_pay
            4 -> accessEntity?.album_4_pay
            else -> accessEntity?.album_1_pay
        }
        val showAlbum = when (index) {
            2 -> accessEntity?.show_album_2
            3 -> accessEntity?.show_album_3
            4 -> accessEntity?.show_album_4
            else -> accessEntity?.show_album_1
        }
        // A show flag of 1 opens the album list, 0 lets the viewer ask the owner for access, and 2
        // offers an unlock; any other value, or null, shows nothing.
        when (showAlbum) {
            1 -> openAlbumListOf(index)
            0 -> {
                hostContext.let {
                    CustomActionDialog(it).show3()
                            .setMessage(userSex + "未公开" + albumName + "展示，向" + userSex + "申请查看")
                            .setPositiveButton("申请查看", View.OnClickListener {
                                baseActivity.hideLoading()
                                // The request key is album_ plus the index, for example album_3.
                                // actionState records the index so the submitResult observer shows
                                // the album tip, since 5, 6 and 7 are used for the other request
                                // kinds.
                                viewModel.submitWechat(homeUserId, "album_$index")
                                viewModel.actionState = index
                                // Only indexes 2 to 4 have their own event names.
                                val trackType = when (index) {
                                    2 -> "apply_poseshow"
                                    3 -> "apply_outfitshow"
                                    4 -> "apply_skillshow"
                                    else -> ""
                                }
                                StatsTracker.getInstance().newEvent(trackType)
                                        .put("user_id", LocalDataCache.userId)
                                        .put("homeuser_id", homeUserId)
                                        .send()
                            })
                            .setCanceledOnTouchOutside(true)
                            .show()
                }
            }
            2 -> {
                // The free-use branch is for a VIP viewer, or a viewer of sex 2 with album_auth 1.
                // Everyone else is offered authentication or VIP, plus a coin unlock.
                val userMe = LocalDataCache.userInfoTable
                val isVip = userMe.is_vip == 1
                if (!isVip && (userMe.sex != 2 || userMe.album_auth != 1)) {
                    // With must_vip set to 1, the coin button is left out by passing null text and
                    // a null listener.
                    val isMustVip = viewModel.appConfig?.display?.must_vip == 1
                    hostContext.let {
                        CustomActionDialog(it).show3()
                                .setMessage("解锁" + userSex + "的" + albumName + "展示")
                                .setPositiveButton("" + (if (userMe.sex == 2) "认证后" else "升级诚意会员") + "，免费解锁", View.OnClickListener {
                                    // Viewers of sex 2 go to authentication; all others go to the
                                    // VIP purchase.
                                    if (userMe.sex == 2) {
                                        viewModel.accessModel.openAuth()
                                    } else {
                                        viewModel.accessModel.openVip()
                                    }
                                })
                                .setNegativeButton(if (isMustVip) null else formatDecimal(pay) + "金币解锁", if (isMustVip) null else View.OnClickListener {
                                    baseActivity.hideLoading()
                                    // Order type 300 is keyed by the user id, a colon and the
                                    // index. displayState tells the pay dialog's submit and the
                                    // success observer which album was bought.
                                    viewModel.unlockModel.loadOrderPayInfo("300", "$homeUserId:$index")
                                    viewModel.displayState = index
                                })
                                .setCanceledOnTouchOutside(true)
                                .show()
                    }
                } else {
                    // The free uses left are total minus cost, with missing values counted as 0.
                    // For example, total 3 and cost 1 leave 2; total 3 and cost 3 leave 0, so use
                    // is true and the dialog offers only coins.
                    val album = viewModel.privilegeUse?.album
                    val useCount = (album?.total ?: 0) - (album?.cost ?: 0)
                    val use = useCount <= 0
                    hostContext.let {
                        CustomActionDialog(it).show3()
                                .setMessage(if (use) "" + (if (isVip) "诚意会员" else "") + "免费次数已用完，请付费解锁"
                                else "是否使用一次免费机会解锁" + (if (index == 1) "" else albumName) + "相册\n(今日剩余" + useCount + "次免费)")
                                .setPositiveButton(if (use) formatDecimal(pay) + "金币解锁" else getString(R.string.confirm), View.OnClickListener {
                                    // When use is true, no free uses are left and this is the same
                                    // coin flow as above. Otherwise sandModel.submit spends a free
                                    // use under the album key, and pendingState marks the album
                                    // for the privilegeResult observer.
                                    if (use) {
                                        baseActivity.hideLoading()
                                        viewModel.unlockModel.loadOrderPayInfo("300", "$homeUserId:$index")
                                        viewModel.displayState = index
                                    } else {
                                        baseActivity.hideLoading()
                                        viewModel.sandModel.submit("$homeUserId:$index", "album")
                                        viewModel.pendingState = index
                                    }
                                })
                                .setCanceledOnTouchOutside(true)
                                .show()
                    }
                }
            }
        }
    }

    // Renders one userHome value onto the page. It runs for every non-null emission, including
    // reloads after unlocks, so each section is reset and each list is cleared and refilled rather
    // than appended to.
    private fun bindUserHome(userHome: UserHomeEntity) {
        // This is the viewer's own attribute from the local cache, not the shown user's; the
        // values 3 and 4 hide the about-me and impression sections below.
        val user = LocalDataCache.userInfoTable.attribute
        val gender = userHome.user?.sex
        val showHomepage = userHome.access?.show_homepage
        // Limit result for this user, gender and account status. The if-chain below checks
        // show_homepage first, then a limit with a non-zero type. Both of those cases hide the
        // content behind a panel, start the blur and yield false; the normal case yields true.
        val limit = viewModel.checkHomepageView(homeUserId, gender, userHome.account_status)

        // 显示主页判断
        val isShowHomepage = if (showHomepage == null || showHomepage != 1) {
            // 用户主页设置为不显示
            (requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_user_home)).visibility = View.INVISIBLE
            // INVISIBLE keeps ll_user_home laid out at full size, which createBlurredBackground
            // needs when it draws that view into a bitmap for the panel.
            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_user_home).setBackgroundColor(-0x1)

            // The lock panel shows and the limit panel hides, the reverse of the branch below.
            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_home_limit).setVisible(false)
            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_home_lock).setVisible(true)
            // Both placeholders take the shown user's pronoun.
            requireView().findViewById<TextView>(ViewIds.ViewId.tv_home_lock).text =
                String.format("%1\$s没有公开自己的主页，查看需向%2\$s申请", genderPronoun(gender), genderPronoun(gender))
            startLockBlink()
            // The value 1 makes onDestroyView send browse_home_locked.
            browseReason = 1
            false
        } else if (limit != null && limit.type != 0) {
            // 主页受限
            (requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_user_home)).visibility = View.INVISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_user_home).setBackgroundColor(-0x1)

            // The limit's title, message and button text all come from the limit result.
            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_home_limit).setVisible(true)
            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_home_lock).setVisible(false)
            requireView().findViewById<TextView>(ViewIds.ViewId.tv_limit_title).text = limit.title
            requireView().findViewById<TextView>(ViewIds.ViewId.tv_limit_message).text = limit.message
            // The limit type is stored on the button as its tag, and onClick reads it back: 1
            // opens VIP, 2 authentication, 3 the invite page, and 4 goes back.
            requireView().findViewById<Button>(ViewIds.ViewId.btn_limit_action).setTag(limit.type)
            requireView().findViewById<Button>(ViewIds.ViewId.btn_limit_action).text = limit.button
            startLockBlink()
            // Type 1 becomes browseReason 2; any other non-zero type becomes 3.
            browseReason = if (limit.type == 1) 2 else 3
            false
        } else {
            // 正常显示
            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_user_home).setBackgroundColor(Color.TRANSPARENT)

            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_home_lock).setVisible(false)
            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_home_limit).setVisible(false)
            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_user_home).setVisible(true)
            // The value 0 keeps scrolling on and sends no browse event on destroy.
            browseReason = 0
            true
        }
        // The bottom menu needs a visible page, a user other than the viewer, and a gender that is
        // unknown or differs from the viewer's sex2.
        requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_bottom_menu).visibility =
                if (isShowHomepage && !LocalDataCache.isCurrentUser(homeUserId) && (gender == null || LocalDataCache.sex2 != gender)) View.VISIBLE else View.GONE
        // Scrolling stays off while a lock or limit panel is shown.
        requireView().findViewById<RecyclerScrollview>(ViewIds.ViewId.sv_user_home).setScrollEnabled(browseReason == 0)

        UiUtils.loadImageWithSingleTransform(requireContext(), requireView().findViewById(ViewIds.ViewId.iv_user_bg), userHome.user?.bg_img, R.drawable.list_item_place_photo, 0x60000000)
        // The disabled follow and more buttons do not react to clicks on a hidden or limited page.
        requireView().findViewById<ImageView>(ViewIds.ViewId.iv_right_image2).isEnabled = isShowHomepage
        // A followed user gets the selected icon; otherwise hasLoaded picks the dark or light
        // icon, the same rule the follow click uses.
        requireView().findViewById<ImageView>(ViewIds.ViewId.iv_right_image2).setImageResource(
            if (userHome.user != null && userHome.user?.is_focus == 1) {
                R.drawable.list_user_like_selected
            } else {
                if (this.hasLoaded) {
                    R.drawable.ic_title_bar_like_dark
                } else {
                    R.drawable.ic_title_bar_like_light
                }
            }
        )
        requireView().findViewById<ImageView>(ViewIds.ViewId.iv_right_image3).isEnabled = isShowHomepage

        // Both name views get the nickname; the second belongs to the collapsed title bar that the
        // scroll listener shows.
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_name).text = userHome.user?.nickname
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_name2).text = userHome.user?.nickname

        // The large avatar and the title bar avatar load the same image with different transforms.
        UiUtils.loadImageWithTwoTransforms(requireContext(), requireView().findViewById(ViewIds.ViewId.iv_user_avatar), userHome.user?.headimg, R.drawable.ic_user_avatar_default, 4, -0x1)
        UiUtils.loadImageWithRoundTransform(requireContext(), requireView().findViewById(ViewIds.ViewId.iv_user_avatar2), userHome.user?.headimg, R.drawable.ic_user_avatar_default)
        // The hidden-avatar hint appears only on the viewer's own page, when the user is missing
        // or show_headimg is not 1.
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_head_hide).setVisible(LocalDataCache.isCurrentUser(homeUserId) && (userHome.user == null || userHome.user?.show_headimg != 1))
        // The user!! calls here hold because gender is read from userHome.user and is non-null
        // only when that user exists.
        requireView().findViewById<ImageView>(ViewIds.ViewId.iv_vip_tag).setVisible(gender != null && gender == 1 && userHome.user!!.is_vip == 1)
        requireView().findViewById<ImageView>(ViewIds.ViewId.iv_not_auth).setVisible(gender != null && gender == 2 && userHome.user!!.album_auth != 1)
        requireView().findViewById<ImageView>(ViewIds.ViewId.iv_real_auth).setVisible(gender != null && gender == 2 && userHome.user!!.album_auth == 1)

        // 认证项
        viewModel.buildAuthList(userHome.user, userHome.access)

        // 相册
        this.albumList.clear()

        // Photos plus videos of album 1, with missing counts as 0; the same total is shown in
        // tv_album_default_count.
        val albumCount = (userHome.album?.album_1?.photo_num ?: 0) + (userHome.album?.album_1?.video_num ?: 0)
        // With flag 1 the list shows. With flags 0 and 2, an empty album shows the list and its
        // empty view, while a non-empty one shows the lock panel with the count. Other values
        // leave both views as they were.
        when (userHome.access?.show_album_1) {
            0 -> {
                // For example, flag 0 with 0 items shows the empty list, while flag 0 with 12
                // items shows the lock with the count 12 and an apply button.
                if (albumCount == 0) {
                    requireView().findViewById<RecyclerView>(ViewIds.ViewId.rv_album_list).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_album_lock).visibility = View.GONE

                    setupAlbumList(albumList)
                } else {
                    requireView().findViewById<RecyclerView>(ViewIds.ViewId.rv_album_list).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_album_lock).visibility = View.VISIBLE

                    requireView().findViewById<TextView>(ViewIds.ViewId.tv_album_lock).text =
                        String.format(genderPronoun(gender) + "未公开相册(%1\$s张)", albumCount)
                    requireView().findViewById<Button>(ViewIds.ViewId.btn_album_unlock).text = "申请查看"
                }
            }
            1 -> {
                var content: ArrayList<AlbumListEntity>? = null
                if (userHome.album?.album_1 != null) {
                    content = userHome.album?.album_1!!.content
                    if (content != null && !content.isEmpty()) {
                        // At most nine items go in here. For example, with 14 items, items 0 to 8
                        // show and the footer offers the remaining 5.
                        if (content.size > 9) {
                            albumList.addAll(content.subList(0, 9))
                        } else {
                            albumList.addAll(content)
                        }
                    }
                }

                requireView().findViewById<RecyclerView>(ViewIds.ViewId.rv_album_list).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_album_lock).visibility = View.GONE

                setupAlbumList(albumList)
            }
            2 -> {
                if (albumCount == 0) {
                    requireView().findViewById<RecyclerView>(ViewIds.ViewId.rv_album_list).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_album_lock).visibility = View.GONE

                    setupAlbumList(albumList)
                } else {
                    requireView().findViewById<RecyclerView>(ViewIds.ViewId.rv_album_list).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_album_lock).visibility = View.VISIBLE

                    // The paid lock shows the count, and the unlock button shows album_1_pay
                    // formatted as coins.
                    requireView().findViewById<TextView>(ViewIds.ViewId.tv_album_lock).text =
                        String.format(genderPronoun(gender) + "设置了相册付费查看(%1\$s张)", albumCount)
                    // access!! holds here because show_album_1 was read from access and matched 2.
                    requireView().findViewById<Button>(ViewIds.ViewId.btn_album_unlock).text =
                        String.format("%1\$s金币解锁，会员免费", userHome.access!!.album_1_pay.formatDecimal())
                }
            }
        }

        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_city).text = userHome.user?.city
        // A missing user counts as distance 0.0. A negative distance is shown as hidden, below
        // 1000 as whole metres, and otherwise as kilometres with two decimals: 800.7 shows 800m
        // and 1534.0 shows 1.53km.
        val distance = if (userHome.user != null) userHome.user?.distance else 0.0
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_distance).text = if (distance!! < 0) "距离保密" else if (distance < 1000) distance.toInt().toString() + "m" else DecimalFormat(".00").format(distance / 1000) + "km"
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_active_status).text = userHome.user?.active_status

        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_year).text = userHome.user?.year
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_age).text = String.format("%1\$s岁", userHome.user?.age)
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_job).text = userHome.user?.job_name

        // 团队 破冰
        val team = userHome.team
        val icebreaks = userHome.icebreak
        val appConfig = viewModel.appConfig
        val configDisplay = appConfig?.display
        // The team and icebreak sections need their config flag at 1 and at least one entry; only
        // the first entry is shown, and only that one is opened on click.
        requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_user_team).setVisible(configDisplay != null && configDisplay.team == 1 && team != null && !team.isEmpty())
        if (team != null && !team.isEmpty()) {
            val entity = team[0]
            requireView().findViewById<TextView>(ViewIds.ViewId.tv_team_content).text = entity.info_desc
        }

        // 破冰
        requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_user_break).setVisible(configDisplay != null && configDisplay.ice == 1 && icebreaks != null && !icebreaks.isEmpty())
        if (icebreaks != null && !icebreaks.isEmpty()) {
            val entity = icebreaks[0]
            // A null formatted reward becomes an empty string, so the span below then covers
            // nothing.
            val moneyStr = entity.reward.formatDecimal() ?: ""
            val icebreakText = SpannableStringBuilder("悬赏" + moneyStr + "金币，" + entity.description)
            // The colour span starts after the two-character prefix and covers the reward; for
            // example, a reward text of 50 colours characters 2 and 3.
            icebreakText.setSpan(CharacterStyle.wrap(ForegroundColorSpan(-0x1cd1d5)), 2, 2 + moneyStr.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            requireView().findViewById<TextView>(ViewIds.ViewId.tv_break_content).text = icebreakText
        }

        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_height).text = String.format("%1\$scm", userHome.user?.height)
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_weight).text = String.format("%1\$skg", userHome.user?.weight)
        // The female style icon is used only for sex 2; unknown or other values use the male icon.
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_style).setCompoundDrawablesWithIntrinsicBounds(0,
            if (gender == null || gender != 2) R.drawable.ic_user_home_style_male else R.drawable.ic_user_home_style_female,
            0, 0)
        // An empty or missing style or degree shows the placeholder text instead.
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_style).text = if (userHome.user != null && userHome.user?.style != null && userHome.user?.style!!.length > 0) userHome.user?.style else "未填写"
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_edu).text = if (userHome.user != null && userHome.user?.degree != null && userHome.user?.degree!!.length > 0) userHome.user!!.degree else "未填写"

        this.activeCityList.clear()
        val appearCities = userHome.user?.appears
        if (appearCities != null && !appearCities.isEmpty()) {
            activeCityList.addAll(appearCities)
        }
        // Cities, labels and bubbles are refilled in the same list instances before setup, which
        // builds each adapter once and later only refreshes it.
        setupActiveCities(activeCityList)

        // 关于我
        requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_about_me).setVisible(user !in 3..4)
        this.aboutMeList.clear()
        val aboutMes = userHome.user?.about_me
        if (aboutMes != null && !aboutMes.isEmpty()) {
            aboutMeList.addAll(aboutMes)
        }
        setupUserLabels(aboutMeList)

        // 签名
        val sentence = userHome.user?.sentence
        requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_user_sign).setVisible(sentence != null && sentence.length > 0)
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_sign).text = sentence

        // 冒泡
        val bubbles = userHome.bubbles
        this.dynamicList.clear()
        this.dynamicList.addAllIfNotEmpty(bubbles)
        requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_user_dynamic).setVisible(!this.dynamicList.isEmpty())
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_dynamic).text = String.format("%1\$s的冒泡", genderPronoun(gender))
        setupDynamicList(dynamicList)

        this.impressionList.clear()
        val appImpressions = userHome.user?.impression
        if (appImpressions != null && !appImpressions.isEmpty()) {
            impressionList.addAll(appImpressions)
        }

        // 印象标签
        val configImpression = configDisplay?.impression
        // This reduces to: hidden when the viewer's attribute is 3 or 4, or when there are no
        // impressions and the config impression flag is 1.
        requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_user_impress).setVisible(!(user in 3..4 || this.impressionList.isEmpty() && (!this.impressionList.isEmpty() || configImpression == 1)))
        showImpressions(impressionList)
        requireView().findViewById<ImageView>(ViewIds.ViewId.iv_impression_edit).setVisibility(
            when {
                // On another user's page the edit icon shows unless have_impression is 1; on the
                // viewer's own page it never shows.
                !LocalDataCache.isCurrentUser(homeUserId) -> if (userHome.access?.have_impression == 1) View.GONE else View.VISIBLE
                else -> View.GONE
            })

        // The empty hint follows the list alone, whatever the section's visibility.
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_impression_empty).visibility = if (impressionList.isEmpty()) View.VISIBLE else View.GONE

        // 360相册
        val album2 = userHome.album?.album_2
        val album3 = userHome.album?.album_3
        val album4 = userHome.album?.album_4
        // Each around album counts photos plus videos. Only albums with a positive count enter
        // albumInfoList, in the order 2, 3, 4, so the list holds at most three.
        val posture = (album2?.photo_num ?: 0) + (album2?.video_num ?: 0)
        val costume = (album3?.photo_num ?: 0) + (album3?.video_num ?: 0)
        val art = (album4?.photo_num ?: 0) + (album4?.video_num ?: 0)

        // Counts are shown for all four albums, even when they are zero.
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_album_default_count).text = albumCount.toString()
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_album_posture_count).text = posture.toString()
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_album_outfit_count).text = costume.toString()
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_album_art_count).text = art.toString()
        // albumInfoList is rebuilt on each bind, and albumCovers collects one cover per added
        // album in the same order.
        this.albumInfoList.clear()

        val albumCovers = arrayListOf<String?>()
        if (album2 != null && posture > 0) {
            // pay_money is copied from access onto the album object, so albumInfoList carries each
            // price, including into the around_albums extra of openAlbumView.
            album2.pay_money = userHome.access?.album_2_pay
            albumInfoList.add(album2)
            // A non-empty cover_default wins over cover.
            albumCovers.add(if (album2.cover_default != null && album2.cover_default!!.length > 0) album2.cover_default else album2.cover)
        }
        if (album3 != null && costume > 0) {
            album3.pay_money = userHome.access?.album_3_pay
            albumInfoList.add(album3)
            albumCovers.add(if (album3.cover_default != null && album3.cover_default!!.length > 0) album3.cover_default else album3.cover)
        }
        if (album4 != null && art > 0) {
            album4.pay_money = userHome.access?.album_4_pay
            albumInfoList.add(album4)
            albumCovers.add(if (album4.cover_default != null && album4.cover_default!!.length > 0) album4.cover_default else album4.cover)
        }
        setupAlbumList2(albumInfoList)

        // The around-album section and the 360 image show when any of albums 2 to 4 has items.
        if (posture > 0 || costume > 0 || art > 0) {
            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_around_album).setVisible(true)
            // Decoded only once. A failed decode is printed and leaves the field null, so the
            // image view gets no drawable and the next bind tries again.
            if (album360Drawable == null) {
                try {
                    val frameSequence = FrameSequence.decodeStream(resources.openRawResource(R.raw.album_360))
                    album360Drawable = FrameSequenceDrawable(frameSequence)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_album_360).setVisible(true)
            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_album_360).setImageDrawable(album360Drawable)
            if (album360StarDrawable == null) {
                try {
                    val frameSequence = FrameSequence.decodeStream(resources.openRawResource(R.raw.album_360_star))
                    album360StarDrawable = FrameSequenceDrawable(frameSequence)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The star shows until is_click_float becomes 1, which setScrollEnabled sets once the
            // section is reached.
            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_album_360_star).setVisible(userHome.is_click_float != 1)
            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_album_360_star).setImageDrawable(album360StarDrawable)
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_around_album).setVisible(false)
            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_album_360).setVisible(false)
            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_album_360_star).setVisible(false)
        }

        // The preview cycles covers only when at least one around album exists; otherwise the
        // arrow shows and the preview's animation is cleared.
        if (!albumCovers.isEmpty()) {
            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_view_arrow).setVisible(false)
            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_album_360_show).setVisible(true)
            // clearAnimation before restarting stops the scaling left over from the previous bind.
            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_album_360_show).clearAnimation()
            startAlbumShowAnimation(albumCovers)
        } else {
            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_view_arrow).setVisible(true)
            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_album_360_show).setVisible(false)
            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_album_360_show).clearAnimation()
        }

        // 底部按钮图片
        UiUtils.loadImage(requireContext(), requireView().findViewById<ImageView>(ViewIds.ViewId.iv_bottom_left), userHome.access?.button_img)

        // 微信号
        requireView().findViewById<ImageView>(ViewIds.ViewId.iv_view_wechat).setVisible(userHome.user != null && userHome.user?.wechat != null && userHome.user?.wechat!!.length > 0)
        // The wechat icon shows when the user has a non-empty wechat value, and uses the second
        // image when show_wechat is 1.
        requireView().findViewById<ImageView>(ViewIds.ViewId.iv_view_wechat).setImageResource(if (userHome.access != null && userHome.access?.show_wechat == 1) R.drawable.btn_user_home_wechat2 else R.drawable.btn_user_home_wechat)
    }

    // Cycles the covers in iv_album_360_show. A 1500 ms timer alternates between a shrink with a
    // fade to the next cover and an enlarge, so a new cover appears every 3000 ms; with three
    // covers the order is 0, 1, 2, 0 and so on.
    private fun startAlbumShowAnimation(images: ArrayList<String?>) {
        var imageIndex = 0
        var running = true
        // The caller passes a non-empty list, so index 0 exists.
        context.loadImage(iv_album_360_show, images[imageIndex], -1, 134217728)
        val enlargeAnimation = AnimationUtils.loadAnimation(context, R.anim.album_show_enlarge_anim)
        val shrinkAnimation = AnimationUtils.loadAnimation(context, R.anim.album_show_shrink_anim)
        
        // is_click_float is checked on every tick, so once it is 1 the scaling stops while the
        // cover changes go on.
        if (viewModel.userHome.value?.is_click_float != 1) {
            iv_album_360_show.startAnimation(enlargeAnimation)
        }
        
        // Disposing the earlier timer keeps repeated binds from running parallel cycles.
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
                            // imageIndex only grows; the modulo keeps the read in range.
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
                        running = !running
                        // interval counts from 0, so the value 1 is the second tick, 3000 ms after
                        // the start; the shadow background is set then and only then.
                        if (interval == 1L)
                            iv_album_360_show.setBackgroundResource(
                                R.drawable.bg_album_show_shadow
                            )
                    }
                })
        
        // Also handed to addDisposable, while the field keeps it for the next replacement.
        addDisposable(userInfoDisposable)
    }

    // Refreshes the lock or limit panel's blurred background every second for six seconds. Each
    // tick captures the content again, so anything that finishes drawing in that time shows in the
    // blur.
    private fun startLockBlink() {
        albumDisposable?.dispose()
        albumDisposable = null
        // Ticks 0 to 5, the first one at once.
        albumDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(6)
            .computationToMainThread()
            .subscribe {
                // Only the visible panel is redrawn; if both are visible, the lock panel wins.
                if (ll_home_lock.isVisible()) {
                    ll_home_lock.background = createBlurredBackground()
                } else if (ll_home_limit.isVisible()) {
                    ll_home_limit.background = createBlurredBackground()
                }
                
            }
        addDisposable(albumDisposable)
    }

    private fun setupAuthStatusList(auths: ArrayList<AuthStatusEntity>) {
        // The adapter is built once around auths and later calls only notify, so callers must pass
        // the same list each time, as the authStatusList observer does.
        if (authStatusAdapter == null) {
            authStatusAdapter = AuthStatusAdapter(context, auths, R.layout.recycler_item_user_auth)
            rv_user_auth.layoutManager = LinearLayoutManager(context)
            rv_user_auth.isNestedScrollingEnabled = false
            rv_user_auth.adapter = authStatusAdapter
            authStatusAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(v: View?, position: Int) {
                    authStatusAdapter?.getItem(position)?.apply {
                        // Only items with showVideo 1 react. They open the auth video page with
                        // this user's id, sex, avatar and video fields, guarded by
                        // UserAuthRouteInterceptor.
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
                                        // A BaseFragment result is started with custom enter, exit
                                        // and pop animations; any other result is not started
                                        // here.
                                        if (fragment is BaseFragment) {
                                            extraTransaction().setCustomAnimations(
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
            // Later calls only notify, because the observer refilled the list in place.
            authStatusAdapter?.notifyDataSetChanged()
        }
    }

    // Captures ll_user_home as currently drawn, blurs a quarter-size copy, and returns it as a
    // drawable with a 12 dp corner radius for the panel background.
    private fun createBlurredBackground(): Drawable {
        val llHomeX = ll_user_home.getScreenLocation()
        val width = ScreenUtils.getScreenWidth(context)
        // The height runs from ll_user_home's top on screen to the bottom of the real screen, for
        // example 2340 - 600 = 1740 px.
        val height = ScreenUtils.getRealScreenHeight(context) - llHomeX[1]
        val bitmap = Bitmap.createBitmap(
            width,
            height,
            Bitmap.Config.ARGB_8888
        )
        ll_user_home.draw(Canvas(bitmap))
        
        // The bitmap is scaled to a quarter per side before blurring; for example, 1080 x 1740
        // becomes 270 x 435.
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
            setRadius(DimenUtil.dp2px(context, 12f).toFloat())
        }
    }

    private fun setupAlbumList(albumList: ArrayList<AlbumListEntity>) {
        // Same PatchProxy guard as the other methods: a supported call returns before any setup.
        if (PatchProxy.proxy(arrayOf<Any>(albumList), this, changeQuickRedirect, false, 6655, arrayOf<Class<*>>(ArrayList::class.java), Void.TYPE).isSupported) {
            return
        }
        // The first call builds the chain AlbumAdapter2, then EmptyViewAdapter, then
        // FooterViewAdapter, and gives the outermost one to rv_album_list. Later calls notify only
        // that footer adapter.
        if (albumAdapter == null) {
            albumAdapter = AlbumAdapter2(context, albumList, R.layout.recycler_item_user_album)
            // A three-column grid, spaced by ThreeColumnDecoration from the screen width.
            val gridLayoutManager = GridLayoutManager(context, 3)
            (findCachedView(ViewIds.ViewId.rv_album_list) as RecyclerView).layoutManager = gridLayoutManager

            (findCachedView(ViewIds.ViewId.rv_album_list) as RecyclerView).addItemDecoration(ThreeColumnDecoration(ScreenUtils.getScreenWidth(context)))
            (findCachedView(ViewIds.ViewId.rv_album_list) as RecyclerView).setNestedScrollingEnabled(false)
            // Wraps AlbumAdapter2 with the layout_home_album_empty view, whose title is filled in
            // onBindEmptyView.
            val albumEmptyAdapter = object : EmptyViewAdapter(context, albumAdapter) {
                @JvmField
                var changeQuickRedirect: ChangeQuickRedirect? = null

                override fun onBindEmptyView(emptyView: View) {
                    if (PatchProxy.proxy(arrayOf<Any>(emptyView), this, changeQuickRedirect, false, 6726, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                        return
                    }
                    super.onBindEmptyView(emptyView)

                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    // The empty title uses the pronoun for the sex of the currently loaded user.
                    val sex = viewModel.userHome.value?.user?.sex
                    tvEmptyTitle.text = String.format("%1\$s还未上传照片",
                            genderPronoun(sex))
                }
            }
            albumEmptyAdapter.setEmptyLayout(R.layout.layout_home_album_empty)

            // Wraps the empty-view adapter with footer_home_album_more, whose more button is set
            // up in onBindFooterView.
            albumFooterAdapter = object : FooterViewAdapter(context, albumEmptyAdapter) {
                @JvmField
                var changeQuickRedirect: ChangeQuickRedirect? = null

                override fun onBindFooterView(footerView: View) {
                    if (PatchProxy.proxy(arrayOf<Any>(footerView), this, changeQuickRedirect, false, 6723, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                        return
                    }
                    super.onBindFooterView(footerView)

                    val albumMore = footerView.findViewById<Button>(R.id.btn_album_more)

                    // Once clicked, the more button is set GONE, so later footer binds skip this
                    // block and cannot append the remaining items again.
                    if (albumMore.visibility != View.GONE) {
                        val album1 = viewModel.userHome.value?.album?.album_1
                        // The remaining count is album 1's photos plus videos minus the nine
                        // shown. For example, 14 gives 5 and the button shows 5 remaining; 9 or
                        // fewer hides the button.
                        val count = (album1?.photo_num ?: 0) + (album1?.video_num ?: 0) - 9
                        albumMore.setVisible(count > 0)
                        albumMore.text = String.format("显示剩余 %1\$s+", count)
                        albumMore.setOnClickListener(object : View.OnClickListener {
                            @JvmField
                            var changeQuickRedirect: ChangeQuickRedirect? = null

                            override fun onClick(v: View) {
                                if (PatchProxy.proxy(arrayOf<Any>(v), this, changeQuickRedirect, false,
                                        6724, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                                    return
                                }
                                val content = album1?.content
                                if (null != content && content.isNotEmpty()) {
                                    // Appends the items from index 9 to the end after the nine
                                    // from bindUserHome, then refreshes through the adapter chain.
                                    albumList.addAll(content.subList(9, content.size))
                                }
                                setupAlbumList(albumList)
                                v.visibility = View.GONE
                            }
                        })
                    }
                }
            }
            val footer = UiUtils.inflateView(context, R.layout.footer_home_album_more)
            albumFooterAdapter?.setFooterView(footer)

            (findCachedView(ViewIds.ViewId.rv_album_list) as RecyclerView).adapter = albumFooterAdapter
            albumAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                @JvmField
                var changeQuickRedirect: ChangeQuickRedirect? = null

                override fun onItemClick(v: View, position: Int) {
                    if (PatchProxy.proxy(arrayOf<Any>(v, position), this, changeQuickRedirect, false, 6725, arrayOf<Class<*>>(View::class.java, Int::class.javaPrimitiveType!!), Void.TYPE).isSupported) {
                        return
                    }
                    // An item click opens the full-screen viewer at that list position.
                    openAlbumView(position)
                }
            })
        } else {
            albumFooterAdapter?.notifyDataSetChanged()
        }
    }

    private fun openAlbumView(position: Int) {
        if (PatchProxy.proxy(arrayOf<Any>(position), this, changeQuickRedirect, false, 6656, arrayOf<Class<*>>(Int::class.javaPrimitiveType!!), Void.TYPE).isSupported) {
            return
        }

        val userHome = viewModel.userHome.value
        val user = userHome?.user
        val display = LiuDaoApplication.instance.appConfig?.display

        // One-line profile for the viewer: city, year, job and height, then the cup size only when
        // the app config's cup_size is 1, and the weight in kg.
        val profile = "${user?.city} · ${user?.year} · ${user?.job_name} · ${user?.height}${if (display?.cup_size == 1) user?.cup_size else ""}  · ${user?.weight}kg"

        val album1 = viewModel.userHome.value?.album?.album_1
        val albumList = album1?.content

        // Records each shown cell's screen rect in its entity's bounds; cells that are not laid
        // out get an empty rect. These entities are the same objects as the start of
        // album_1.content, so list2 below carries the bounds.
        for ((k, v) in this.albumList.withIndex()) {
            val rect = Rect()
            (findCachedView(ViewIds.ViewId.rv_album_list) as RecyclerView).layoutManager?.findViewByPosition(k)?.getGlobalVisibleRect(rect)
            v.bounds = rect
        }

        // list2 is a fresh list of all album 1 items, not only the nine shown.
        val list2 = ArrayList<AlbumListEntity>()
        list2.addAllIfNotEmpty(albumList)
        if ((findCachedView(ViewIds.ViewId.ll_around_album) as LinearLayout).isVisible()) {
            // When the around-album section is visible, a guide entry flagged around_album_guide
            // is appended after the real items.
            list2.add(AlbumListEntity().apply { around_album_guide = true })
        }
        // The viewer gets type 1, the clicked position, the items, the user id, the profile line,
        // the sex, the original avatar and the around albums.
        val request = Router.getInstance().buildBundleRequest("liudao://album/view")
                .withInt("album_type", 1)
                .withInt("album_position", position)
                .withParcelableArrayList("album_list", list2)
                .withString("user_id", homeUserId)
                .withString("user_profile", profile)
                .withInt("user_sex", user?.sex ?: 0)
                .withString("head_image", user?.headimg_original)
                .withParcelableArrayList("around_albums", albumInfoList)
        request.setCallback(FragmentStarter(this))
        request.navigate()
    }

    private fun setupActiveCities(activeCityList: ArrayList<ActiveCityEntity>) {
        if (PatchProxy.proxy(arrayOf<Any>(activeCityList), this, changeQuickRedirect, false, 6659, arrayOf<Class<*>>(ArrayList::class.java), Void.TYPE).isSupported) {
            return
        }
        // Built once around activeCityList; later calls refresh the flow layout with
        // notifyDataSetChanged2.
        if (activeCityAdapter == null) {
            activeCityAdapter = ActiveCityAdapter(context, activeCityList, R.layout.list_item_active_city)
            (findCachedView(ViewIds.ViewId.fl_active_city) as AutoFlowLayout<ActiveCityEntity>).setAdapter(activeCityAdapter)
        } else {
            (findCachedView(ViewIds.ViewId.fl_active_city) as AutoFlowLayout<ActiveCityEntity>).notifyDataSetChanged2()
        }
    }

    private fun setupUserLabels(userLabelList: ArrayList<UserLabelEntity>) {
        if (PatchProxy.proxy(arrayOf<Any>(userLabelList), this, changeQuickRedirect, false, 6660, arrayOf<Class<*>>(ArrayList::class.java), Void.TYPE).isSupported) {
            return
        }
        // The about-me labels follow the same build-once, then refresh pattern.
        if (labelAdapter == null) {
            labelAdapter = UserLabelAdapter2(context, userLabelList, R.layout.list_item_user_label)
            (findCachedView(ViewIds.ViewId.fl_user_label) as AutoFlowLayout<UserLabelEntity>).setAdapter(labelAdapter)
        } else {
            (findCachedView(ViewIds.ViewId.fl_user_label) as AutoFlowLayout<UserLabelEntity>).notifyDataSetChanged2()
        }
    }

    // Shows the around-album dialog and returns true when it did. The back click stays on the page
    // in that case, and isLazyLoad returns the same result.
    private fun showAroundAlbumTip(): Boolean {
        val result = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 6664, arrayOfNulls<Class<*>>(0), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            return result.result as Boolean
        }

        // Each check below returns false: the preference is already set, no data has loaded yet,
        // the user is not sex 2, the homepage is not public, or the section is hidden or already
        // marked as seen.
        if (UserPrefs.instance?.albumAroundViewTip == true) {
            return false
        }

        val userHome = viewModel.userHome.value
        if (null == userHome) {
            return false
        }

        if (userHome.user?.sex != 2) {
            return false
        }

        if (userHome.access?.show_homepage != 1) {
            return false
        }

        if (!(findCachedView(ViewIds.ViewId.ll_around_album) as LinearLayout).isVisible() || albumTipShown) {
            return false
        }

        val tip = SpannableStringBuilder("她还上传了间距展示")
        // The image span replaces the characters at indexes 5 and 6 of the title.
        tip.setSpan(CenteredImageSpan(context, R.drawable.ic_around_album_tag2), 5, 7, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        // The dialog's button clicks iv_album_360, which scrolls to the bottom when browseReason
        // is 0; a missing album_tips_button leaves the button text empty.
        AroundAlbumDialog(context).create()
                .setTitle(tip)
                .setAlbumList(albumInfoList)
                .setPositiveButton(userHome.album_tips_button
                        ?: "", object : View.OnClickListener {
                    @JvmField
                    var changeQuickRedirect: ChangeQuickRedirect? = null
                    override fun onClick(v: View?) {
                        if (PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 6682, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                            return
                        }
                        (findCachedView(ViewIds.ViewId.iv_album_360) as ImageView?)?.performClick()
                    }
                })
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .show()

        // The preference is set as soon as the dialog shows, so the dialog is offered only once.
        UserPrefs.instance?.albumAroundViewTip = true

        return true
    }

    private fun openAlbumListOf(albumType: Int) {
        if (PatchProxy.proxy(arrayOf<Any>(albumType), this, changeQuickRedirect, false, 6658, arrayOf<Class<*>>(Int::class.javaPrimitiveType!!), Void.TYPE).isSupported) {
            return
        }
        // Opens the album list of albumType for this user, with sex 0 when it is unknown, then
        // tracks a browse event whose name exists only for types 2 to 4.
        val request = Router.getInstance().buildBundleRequest("liudao://album/list")
                .withString("user_id", homeUserId)
                .withInt("user_sex", viewModel.userHome.value?.user?.sex ?: 0)
                .withInt("album_type", albumType)
        request.setCallback(FragmentRouter(this))
        request.navigate()

        StatsTracker.getInstance().newEvent(when (albumType) {
            2 -> "browse_poseshow"
            3 -> "browse_outfitshow"
            4 -> "browse_skillshow"
            else -> ""
        }).put("user_id", LocalDataCache.userId).put("homeuser_id", homeUserId).send()
    }

    private fun showImpressions(impressions: ArrayList<UserLabelEntity>) {
        if (PatchProxy.proxy(arrayOf(impressions), this, changeQuickRedirect, false, 6661, arrayOf(ArrayList::class.java), Void.TYPE).isSupported) {
            return
        }
        // Built once around impressions; later calls refresh the flow layout.
        if (impressionAdapter == null) {
            impressionAdapter = UserImpressionAdapter(hostContext, impressions, R.layout.list_item_user_impression)
            (findCachedView(ViewIds.Id.fl_user_impression) as AutoFlowLayout<UserLabelEntity>).setAdapter(impressionAdapter)
        } else {
            (findCachedView(ViewIds.Id.fl_user_impression) as AutoFlowLayout<UserLabelEntity>).refresh()
        }
    }

    private fun setupDynamicList(dataList: ArrayList<DynamicListEntity>) {
        if (PatchProxy.proxy(arrayOf(dataList), this, changeQuickRedirect, false, 6662, arrayOf(ArrayList::class.java), Void.TYPE).isSupported) {
            return
        }
        // Any item click in this list performs a click on the dynamic section, which opens the
        // full bubble list page.
        if (dynamicAdapter == null) {
            dynamicAdapter = DynamicListAdapter2(hostContext, dataList, R.layout.recycler_item_user_dynamic)
            val linearLayoutManager = LinearLayoutManager(hostContext)
            // Horizontal orientation, with LeftEdgeDecoration giving the first item a wider left
            // gap.
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            (findCachedView(ViewIds.Id.rv_dynamic_list) as RecyclerView).layoutManager = linearLayoutManager
            (findCachedView(ViewIds.Id.rv_dynamic_list) as RecyclerView).addItemDecoration(LeftEdgeDecoration())
            (findCachedView(ViewIds.Id.rv_dynamic_list) as RecyclerView).adapter = dynamicAdapter
            dynamicAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    if (PatchProxy.proxy(arrayOf(view, position), this, changeQuickRedirect, false, 6730, arrayOf(View::class.java, Int::class.java), Void.TYPE).isSupported) {
                        return
                    }
                    (findCachedView(ViewIds.Id.ll_user_dynamic) as LinearLayout).performClick()
                }
            })
        } else {
            dynamicAdapter?.notifyDataSetChanged()
        }
    }

    private fun setupAlbumList2(dataList: ArrayList<UserHomeEntity.AlbumInfo>) {
        if (PatchProxy.proxy(arrayOf(dataList), this, changeQuickRedirect, false, 6663, arrayOf(ArrayList::class.java), Void.TYPE).isSupported) {
            return
        }
        if (albumLockAdapter == null) {
            albumLockAdapter = AlbumLockAdapter(hostContext, dataList, R.layout.recycler_item_around_album)
            // Six spans per row let this one manager hold three or two items per row through span
            // size alone. Since albumInfoList holds at most three albums, the grid has one row.
            val gridLayoutManager = GridLayoutManager(hostContext, 6).apply {
                this.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // Three columns once there are at least three albums, two otherwise.
                    override fun getSpanSize(position: Int): Int {
                        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(position), this, changeQuickRedirect, false, 6719, arrayOf(Int::class.java), Int::class.java)
                        return if (result.isSupported) {
                            result.result as Int
                        } else if ((albumLockAdapter?.itemCount ?: 0) >= 3) 2 else 3
                    }
                }
            }
            (findCachedView(ViewIds.Id.rv_around_album) as RecyclerView).layoutManager = gridLayoutManager
            (findCachedView(ViewIds.Id.rv_around_album) as RecyclerView).addItemDecoration(AdaptiveColumnDecoration(ScreenUtils.getScreenWidth(hostContext)))
            (findCachedView(ViewIds.Id.rv_around_album) as RecyclerView).adapter = albumLockAdapter
            albumLockAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    if (PatchProxy.proxy(arrayOf(view, position), this, changeQuickRedirect, false, 6721, arrayOf(View::class.java, Int::class.java), Void.TYPE).isSupported) {
                        return
                    }
                    // The item's album_type goes through openAlbumViewAt into
                    // showAlbumUnlockDialog, so a click opens that album or offers to unlock it.
                    albumLockAdapter?.getItem(position)?.let {
                        openAlbumViewAt(this@UserHomeFragment, it.album_type)
                    }
                }
            })
        } else {
            albumLockAdapter?.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_album_360_show, R.id.iv_album_360 -> {
                // Scrolls to the bottom only on an unlocked page; fullScroll is posted so it runs
                // on a later main-thread pass, after scrollTo.
                if (browseReason == 0) {
                    sv_user_home.scrollTo(0, 10)
                    sv_user_home.post { sv_user_home.fullScroll(View.FOCUS_DOWN) }
                }
                // Only the preview image sends the elevator event.
                if (v.id == R.id.iv_album_360_show) {
                    StatsTracker.getInstance().newEvent("click_elevator_btn")
                            .put("user_id", LocalDataCache.userId)
                            .put("homeuser_id", homeUserId)
                            .send()
                }
            }
            R.id.iv_right_image2 -> {
                val model = viewModel.userHome.value
                val user: UserHomeEntity.User? = model?.user
                // The follow toggles at once: follow gets 2 to unfollow or 1 to follow, and
                // is_focus and the icon change without waiting for the result.
                val relation = (user?.is_focus == 1)
                viewModel.sandModel.follow(homeUserId, if (relation) 2 else 1)
                // is_focus is written into the loaded user, so later icon choices in the scroll
                // listener see the new state.
                user?.is_focus = if (relation) 0 else 1
                iv_right_image2.setImageResource(if (user?.is_focus == 1) R.drawable.list_user_like_selected else if (hasLoaded) R.drawable.ic_title_bar_like_dark else R.drawable.ic_title_bar_like_light)
                StatsTracker.getInstance().newEvent(if (relation) "home_cancel_attention" else "home_attention")
                        .put("user_id", LocalDataCache.userId)
                        .put("homeuser_id", homeUserId)
                        .send()
            }
            R.id.iv_right_image3 -> {
                // The block state comes from the NIM friend service. The sheet offers the opposite
                // action, sendAction gets 2 to unblock or 1 to block, and stateResult hides the
                // loading afterwards.
                val isBlack = NIMSDK.getFriendService().isInBlackList(homeUserId)
                ActionSheet(context).builder()
                        .addButton(if (isBlack) "解除拉黑" else "拉黑", "#333333", object : ActionSheet.ActionSheetListener {
                            override fun onItemClick(position: Int) {
                                mActivity.showLoading()
                                viewModel.sendAction(if (isBlack) 2 else 1, homeUserId)
                                StatsTracker.getInstance().newEvent(if (isBlack) "home_cancel_blacklist" else "home_blacklist")
                                        .put("user_id", LocalDataCache.userId)
                                        .put("homeuser_id", homeUserId)
                                        .send()
                            }
                        })
                        .addButton("匿名举报", "#333333", object : ActionSheet.ActionSheetListener {
                            override fun onItemClick(position: Int) {
                                val userInfo = viewModel.userHome.value?.user
                                // The report uses this user's id as both the business id and the
                                // user id, with business type 1.
                                Router.getInstance().buildBundleRequest("liudao://complaint")
                                        .withInt("business_type", 1)
                                        .withString("business_id", homeUserId)
                                        .withString("user_id", homeUserId)
                                        .withInt("user_sex", userInfo?.sex ?: 0)
                                        .setCallback(FragmentRouter(this@UserHomeFragment))
                                        .navigate()
                            }
                        })
                        .setCanceledOnTouchOutside(true)
                        .show()
            }
            R.id.iv_view_arrow -> {
                // setScrollEnabled selects the arrow. When selected, it scrolls back to the top;
                // when unselected, down to the bottom.
                if (iv_view_arrow.isSelected) {
                    sv_user_home.fling(0)
                    sv_user_home.smoothScrollTo(0, 0)
                } else {
                    sv_user_home.scrollTo(0, 10)
                    sv_user_home.fullScroll(View.FOCUS_DOWN)
                }
            }
            // The around-album tip gets the first back press; the page closes only when the tip is
            // not shown.
            R.id.iv_title_back -> if (!showAroundAlbumTip()) goBack()
            R.id.btn_apply_view -> {
                val sex = viewModel.userHome.value?.user?.sex
                val gender = genderPronoun(sex)
                CustomActionDialog(context).builder()
                        .setMessage("${gender}未公开主页展示，向${gender}申请查看")
                        .setPositiveButton("申请查看", View.OnClickListener {
                            mActivity.showLoading()
                            // A homepage request, with actionState 6 so that the result dialog
                            // names a homepage request.
                            viewModel.submitWechat(homeUserId, "homepage")
                            viewModel.actionState = 6
                            StatsTracker.getInstance().newEvent("browse_home_apply")
                                    .put("user_id", LocalDataCache.userId)
                                    .put("homeuser_id", homeUserId)
                                    .send()
                        })
                        .setCanceledOnTouchOutside(true)
                        .show()
            }
            R.id.ll_user_break -> {
                val temp = viewModel.userHome.value
                val icebreak = temp?.icebreak
                // Only the first icebreak or team entry is opened, and the click event is sent
                // even when there is none.
                if (icebreak != null && icebreak.isNotEmpty()) {
                    Router.getInstance().buildBundleRequest("liudao://break/detail").withString("break_id", icebreak[0].task_id).setCallback(FragmentRouter(this)).navigate()
                }
                StatsTracker.getInstance().newEvent("click_ongoingice")
                        .put("user_id", LocalDataCache.userId)
                        .put("homeuser_id", homeUserId)
                        .send()
            }
            R.id.ll_user_team -> {
                val temp = viewModel.userHome.value
                val team = temp?.team
                if (team != null && team.isNotEmpty()) {
                    Router.getInstance().buildBundleRequest("liudao://team/detail").withString("team_id", team[0].team_id).setCallback(FragmentRouter(this)).navigate()
                }
                StatsTracker.getInstance().newEvent("click_ongoingteam")
                        .put("user_id", LocalDataCache.userId)
                        .put("homeuser_id", homeUserId)
                        .send()
            }
            R.id.ll_user_dynamic -> {
                // Opens this user's full bubble list with their sex, or 0 when it is unknown.
                Router.getInstance().buildBundleRequest("liudao://mine/dynamic").withString("user_id", homeUserId).withInt("user_sex", viewModel.userHome.value?.user?.sex
                        ?: 0).setCallback(FragmentRouter(this)).navigate()
                StatsTracker.getInstance().newEvent("click_bubblelist")
                        .put("user_id", LocalDataCache.userId)
                        .put("homeuser_id", homeUserId)
                        .send()
            }
            R.id.iv_view_wechat -> {
                StatsTracker.getInstance().newEvent("click_wechat_btn")
                        .put("user_id", LocalDataCache.userId)
                        .put("homeuser_id", homeUserId)
                        .send()
                // The event is sent before handleWechatPrompt decides what follows.
                viewModel.handleWechatPrompt()
            }
            R.id.iv_user_avatar, R.id.iv_user_avatar2 -> {
                val user = viewModel.userHome.value?.user
                // Requires canViewHomepage. A hidden avatar gets an apply dialog with actionState
                // 7 and two events, then returns. Otherwise one 640 x 640 entry, with headimg_big
                // as source, headimg as thumbnail and the avatar's screen rect, opens the viewer.
                if (viewModel.canViewHomepage(homeUserId, user?.sex)) {
                    if (viewModel.userHome.value?.access?.show_headimg != 1) {
                        val gender = genderPronoun(user?.sex)
                        CustomActionDialog(context).builder()
                                .setMessage("${gender}隐藏了头像，向${gender}申请查看")
                                .setPositiveButton("申请查看", View.OnClickListener {
                                    mActivity.showLoading()
                                    viewModel.submitWechat(homeUserId, "head")
                                    viewModel.actionState = 7
                                    StatsTracker.getInstance().newEvent("view_headimg_apply")
                                            .put("user_id", LocalDataCache.userId)
                                            .put("homeuser_id", homeUserId)
                                            .send()
                                })
                                .setCanceledOnTouchOutside(true)
                                .show()
                        StatsTracker.getInstance().newEvent("view_headimg_hidden")
                                .put("user_id", LocalDataCache.userId)
                                .put("homeuser_id", homeUserId)
                                .send()
                        return
                    }
                    val rect = Rect()
                    v.getGlobalVisibleRect(rect)
                    val list = ArrayList<AlbumListEntity>(1)
                    list.add(AlbumListEntity(source_type = 1, source_url = user?.headimg_big, thumb = user?.headimg, width = 640, height = 640, bounds = rect))
                    Router.getInstance().buildBundleRequest("liudao://album/view")
                            .withParcelableArrayList("album_list", list)
                            .setCallback(FragmentStarter(this@UserHomeFragment))
                            .navigate()
                    StatsTracker.getInstance().newEvent("view_headimg")
                            .put("user_id", LocalDataCache.userId)
                            .put("homeuser_id", homeUserId)
                            .send()
                }
            }
            R.id.iv_impression_edit -> {
                val value = viewModel.userHome.value
                val access = value?.access
                val userBaseEntity = value?.user
                // Adding an impression needs have_chat 1; otherwise a toast explains why and
                // nothing opens.
                if (access?.have_chat != 1) {
                    UiUtils.showToast(context, "只有联系过${genderPronoun(userBaseEntity?.sex)}才能添加印象")
                    return
                }
                Router.getInstance().buildBundleRequest("liudao://impress/edit")
                        .withString("user_id", homeUserId)
                        .withString("user_name", userBaseEntity?.nickname)
                        .withInt("user_sex", userBaseEntity?.sex ?: 0)
                        .withString("head_image", userBaseEntity?.headimg)
                        .setCallback(FragmentRouter(this))
                        .navigate()
            }
            R.id.iv_bottom_left -> {
                StatsTracker.getInstance().newEvent("click_main_btn")
                        .put("user_id", LocalDataCache.userId)
                        .put("homeuser_id", LocalDataCache.userId)
                        .send()
                // The view model decides what the main button does.
                viewModel.handleButtonClick()
            }
            R.id.btn_limit_action -> {
                val createBtn = btn_limit_action
                // A missing or non-Int tag does nothing; type 3 opens the configured invite link
                // and sends two events.
                when (createBtn.tag as? Int) {
                    1 -> viewModel.accessModel.openVip()
                    2 -> viewModel.accessModel.openAuth()
                    3 -> {
                        val url = viewModel.appConfig?.invite_button?.link
                        Router.getInstance().buildBundleRequest("liudao://web")
                                .withString("url", url)
                                .setCallback(FragmentRouter(this@UserHomeFragment))
                                .navigate()
                        StatsTracker.getInstance().newEvent("click_female_invite")
                                .put("user_id", LocalDataCache.userId)
                                .put("pagename", "个人主页-次数耗尽")
                                .send()
                        StatsTracker.getInstance().newEvent("enter_female_invite")
                                .put("user_id", LocalDataCache.userId)
                                .put("pagename", "个人主页-次数耗尽")
                                .send()
                    }
                    4 -> goBack()
                }
            }
            // The album lock button opens the flow for album 1.
            R.id.btn_album_unlock -> showAlbumUnlockDialog(1)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Loading starts here, and the follow and more buttons hide on the viewer's own page.
        loadUserInfo()
        val isCurrentUser = LocalDataCache.isCurrentUser(homeUserId)
        iv_right_image2.setVisible(isCurrentUser.not())
        iv_right_image3.setVisible(isCurrentUser.not())
        sv_user_home.setParallaxImage(iv_user_bg)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val headerHeight = StatusBarUtil.getStatusBarHeight(baseActivity)
        val bgParams = iv_user_bg.layoutParams as FrameLayout.LayoutParams
        // The background grows by the status bar height and the header takes that height. Both
        // panels then start where the background ends, minus the chip's height.
        bgParams.height += headerHeight
        view_header.layoutParams.height = headerHeight
        (ll_home_lock.layoutParams as FrameLayout.LayoutParams).topMargin = bgParams.height - view_home_chip.layoutParams.height
        (ll_home_limit.layoutParams as FrameLayout.LayoutParams).topMargin = bgParams.height - view_home_chip.layoutParams.height
        // Tall screens use a second loading background.
        if (ScreenUtils.isTallScreen(baseActivity)) {
            view_loading_bg.setBackgroundResource(R.drawable.bg_user_home_loading2)
        }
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
                // infoHeight is the scroll offset at which the info block has passed under the
                // header, title bar and chip, for example 900 - 60 - 120 - 40 = 680 px.
                val infoHeight = fl_user_info.height.toFloat() - view_header.height.toFloat() - fl_title_bar.height.toFloat() - view_home_chip.height.toFloat()
                // Reaching it switches once to the solid style: bar colours, dark icons, the small
                // avatar and name, the divider, and the light status bar mode.
                if (scrollY >= infoHeight && !isTitleBarDark) {
                    view_header.setBackgroundColor(resources.getColor(
                            if (baseActivity.isNightMode) R.color.title_bar_color else R.color.status_bar_color))
                    fl_title_bar.setBackgroundColor(resources.getColor(R.color.title_bar_color))
                    iv_title_back.setImageResource(R.drawable.titlebar_back_dark_selector)
                    iv_user_avatar2.visibility = View.VISIBLE
                    tv_user_name2.visibility = View.VISIBLE
                    val userHome = viewModel.userHome.value
                    val user = userHome?.user
                    // The like icon keeps the selected image when the user is followed; otherwise
                    // it switches to the dark one.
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
                    // Below that offset, the header and title colours blend from transparent by
                    // scrollY / infoHeight; for example, 340 of 680 gives 0.5.
                    val bgColorAlpha = scrollY.toFloat() / infoHeight
                    if (baseActivity.isNightMode) {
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
                    // The title bar always blends toward title_bar_color, while the header blends
                    // toward status_bar_color in day mode.
                    val bgTitleBarColor = blendColor(bgColorAlpha,
                            resources.getColor(R.color.transparent),
                            resources.getColor(R.color.title_bar_color))
                    fl_title_bar.setBackgroundColor(bgTitleBarColor)
                    // The light styles are restored only when coming back from the solid state.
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

            // Besides the arrow, this marks the around albums as seen. The first true call while
            // the section is visible sets albumTipShown and, unless is_click_float is already 1,
            // reports the view and sets it to 1.
            override fun setScrollEnabled(enable: Boolean) {
                val albumVisible = ll_around_album.isVisible()
                if (albumVisible && !albumTipShown) {
                    albumTipShown = enable
                    if (albumTipShown) {
                        val userHome = viewModel.userHome.value
                        if (userHome == null || userHome.is_click_float != 1) {
                            viewModel.reportAlbumViewed(homeUserId)
                            userHome?.is_click_float = 1
                        }
                    }
                }
                // true hides the preview and star and selects the arrow so it scrolls back up;
                // false shows the preview again only when the section is visible.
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

    // A hit returns the cached view. A miss searches the root view and stores the result, even a
    // null one, so an unknown id is searched again on each call. Without a root view it returns
    // null and caches nothing.
    override fun findCachedView(id: Int): View? {
        val cacheViewTemp = null
        if (viewCache77 == null) {
            viewCache77 = HashMap()
        }
        var endCacheViewTemp = viewCache77!![id]
        if (endCacheViewTemp === cacheViewTemp) {
            val view = getView()
            if (view == null) {
                return null
            } else {
                endCacheViewTemp = view.findViewById(id)
                viewCache77!![id] = endCacheViewTemp
            }
        }
        return endCacheViewTemp
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the listener and destroys both frame drawables; the null fields make the next bind
        // decode them again.
        sv_user_home.setScrollViewListener(null)
        album360Drawable?.destroy()
        album360StarDrawable?.destroy()
        album360Drawable = null
        album360StarDrawable = null
        RxBus.getInstance().unregister(this)
        // A hidden or limited page sends its browse event on leaving; for example, browseReason 3
        // sends browse_home_abnormal.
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
        this.clearViewCache()
    }

    /**
     * Binds the view model's live data to the page, its dialogs, the payment flow and unlock tracking.
     */
    override fun initView() {
        // Each emission hides the loading views, binds a non-null value, then runs the one-shot
        // follow-ups left by the route argument or by an unlock.
        viewModel.userHome.observe(this, Observer {
            // The loading background and an unlock's loading are hidden on every emission,
            // including a null one. A null value leaves the current bindings as they are.
            val loadingView = view!!.findViewById<View>(R.id.view_loading_bg)
            loadingView.setVisible(false)
            hostActivity.hideLoading()
            if (it != null) {
                bindUserHome(it)
            }
            // Runs after the bind so the click sees the new browseReason.
            if (isFirstLoad) {
                view!!.findViewById<ImageView>(R.id.iv_album_360).performClick()
                isFirstLoad = false
            }
            // selectedIndex is set by the unlock observers just before they reload, so the bottom
            // or wechat click happens on the refreshed data.
            if (selectedIndex > 0) {
                when (selectedIndex) {
                    1 -> view!!.findViewById<ImageView>(R.id.iv_bottom_left).performClick()
                    2 -> view!!.findViewById<ImageView>(R.id.iv_view_wechat).performClick()
                }
                selectedIndex = -1
            }
        })
        // Refilled in place, because setupAuthStatusList builds its adapter around this same list.
        viewModel.authStatusList.observe(this, Observer {
            authStatusList.clear()
            authStatusList.addAllIfNotEmpty(it)
            setupAuthStatusList(authStatusList)
        })
        // Order details open PayDialog. On submit, displayState 5 or 6 pays as order type 400 and
        // any other state as 300.
        viewModel.unlockModel.orderPayInfo.observe(this, Observer {
            hostActivity.hideLoading()
            PayDialog(context).build()
                    .setPayInfo(it)
                    .setOnSubmitListener(object : PayDialog.OnSubmitListener {
                        override fun onSubmit(money: String?, payType: String?) {
                            hostActivity.showLoading()
                            when (viewModel.displayState) {
                                5, 6 -> viewModel.unlockModel.loadOrderPay("400", money, payType)
                                else -> viewModel.unlockModel.loadOrderPay("300", money, payType)
                            }
                        }
                    })
                    .show()
        })
        // An Alipay or WeChat payload goes to that client with the order number; with neither,
        // success is posted straight away as a balance payment.
        viewModel.unlockModel.getOrderPayLiveData().observe(this, Observer {
            hostActivity.showLoading()
            val alipay = it?.aliPay
            val wxpay = it?.wxPay
            if (alipay != null) {
                viewModel.unlockModel.payWithAlipay(alipay, it!!.orderSn)
            } else if (wxpay != null) {
                viewModel.unlockModel.payWithWechat(wxpay, it!!.orderSn)
            } else {
                // Posting here runs the same success observer as a client payment would.
                viewModel.unlockModel.getSuccessLiveData().value = "余额支付成功"
            }
        })
        // A client result triggers a server query for the final outcome.
        viewModel.unlockModel.getResultLiveData().observe(this, Observer {
            hostActivity.hideLoading()
            viewModel.unlockModel.queryPayResult(it)
        })
        // A paid unlock reloads the profile, and displayState then picks the local follow-up.
        viewModel.unlockModel.getSuccessLiveData().observe(this, Observer {
            hostActivity.showLoading()
            UiUtils.showToast(context, "解锁成功")

            /**
             * 刷新用户资料
             */
            loadUserInfo()
            val userHome = viewModel.userHome.value
            val access = userHome?.access
            // Albums 2 to 4 are marked open and reopened at once. For example, after a coin unlock
            // of album 3, show_album_3 becomes 1, so showAlbumUnlockDialog(3) takes the open
            // branch. States 5 and 6 unlock chat and queue the bottom or wechat click.
            when (viewModel.displayState) {
                1 -> StatsTracker.getInstance().newEvent("unlock_album_pay").put("user_id", LocalDataCache.userId).put("homeuser_id", homeUserId).send()
                2 -> {
                    access?.show_album_2 = 1
                    StatsTracker.getInstance().newEvent("unlock_poseshow_pay").put("user_id", LocalDataCache.userId).put("homeuser_id", homeUserId).send()
                    updateAlbumState(2)
                }
                3 -> {
                    access?.show_album_3 = 1
                    StatsTracker.getInstance().newEvent("unlock_outfitshow_pay").put("user_id", LocalDataCache.userId).put("homeuser_id", homeUserId).send()
                    updateAlbumState(3)
                }
                4 -> {
                    access?.show_album_4 = 1
                    StatsTracker.getInstance().newEvent("unlock_skillshow_pay").put("user_id", LocalDataCache.userId).put("homeuser_id", homeUserId).send()
                    updateAlbumState(4)
                }
                5 -> {
                    access?.show_wechat_pay = 1
                    access?.show_im_pay = 1
                    access?.im_status = 1
                    // Both unlock records are written; saveChatUnlock gets 2 here and 1 in the
                    // privilege observer.
                    UserInfoCache.putBoolean(homeUserId, true)
                    viewModel.saveChatUnlock(homeUserId, 2)
                    StatsTracker.getInstance().newEvent("unlock_chat_pay").put("user_id", LocalDataCache.userId).put("homeuser_id", homeUserId).send()
                    selectedIndex = 1
                }
                6 -> {
                    access?.show_wechat_pay = 1
                    access?.show_im_pay = 1
                    access?.im_status = 1
                    UserInfoCache.putBoolean(homeUserId, true)
                    viewModel.saveChatUnlock(homeUserId, 2)
                    StatsTracker.getInstance().newEvent("unlock_wechat_pay").put("user_id", LocalDataCache.userId).put("homeuser_id", homeUserId).send()
                    selectedIndex = 2
                }
            }
        })
        // A free unlock raises privilegeUse.album.cost by one before the reload answers, and the
        // unlock dialog computes its remaining count from that cost.
        viewModel.sandModel.privilegeResult.observe(this, Observer {
            hostActivity.showLoading()
            UiUtils.showToast(context, "解锁成功")

            val privilegeUse = viewModel.privilegeUse
            val album = privilegeUse?.album
            album?.let {
                it.cost = it.cost + 1
            }

            /**
             * 刷新用户资料
             */
            loadUserInfo()
            val userHome = viewModel.userHome.value
            val access = userHome?.access
            // pendingState was set when the free unlock was submitted, and its values match those
            // of the paid observer above.
            when (viewModel.pendingState) {
                1 -> StatsTracker.getInstance().newEvent("unlock_album_vip").put("user_id", LocalDataCache.userId).put("homeuser_id", homeUserId).send()
                2 -> {
                    access?.show_album_2 = 1
                    StatsTracker.getInstance().newEvent("unlock_poseshow_vip").put("user_id", LocalDataCache.userId).put("homeuser_id", homeUserId).send()
                    updateAlbumState(2)
                }
                3 -> {
                    access?.show_album_3 = 1
                    StatsTracker.getInstance().newEvent("unlock_outfitshow_vip").put("user_id", LocalDataCache.userId).put("homeuser_id", homeUserId).send()
                    updateAlbumState(3)
                }
                4 -> {
                    access?.show_album_4 = 1
                    StatsTracker.getInstance().newEvent("unlock_skillshow_vip").put("user_id", LocalDataCache.userId).put("homeuser_id", homeUserId).send()
                    updateAlbumState(4)
                }
                5 -> {
                    access?.show_wechat_pay = 1
                    access?.show_im_pay = 1
                    access?.im_status = 1
                    UserInfoCache.putBoolean(homeUserId, true)
                    viewModel.saveChatUnlock(homeUserId, 1)
                    val userHome1 = viewModel.userHome.value
                    val userGrade = userHome1?.access?.grade
                    // With access grade 1 the cost rises once more, so a chat unlock then adds two
                    // to the cost in total.
                    if (userGrade == 1 && album != null) {
                        album.cost = album.cost + 1
                    }
                    StatsTracker.getInstance().newEvent("unlock_chat_vip").put("user_id", LocalDataCache.userId).put("homeuser_id", homeUserId).send()
                    selectedIndex = 1
                }
                6 -> {
                    access?.show_wechat_pay = 1
                    access?.show_im_pay = 1
                    access?.im_status = 1
                    UserInfoCache.putBoolean(homeUserId, true)
                    viewModel.saveChatUnlock(homeUserId, 1)
                    val userHome1 = viewModel.userHome.value
                    val userGrade = userHome1?.access?.grade
                    if (userGrade == 1 && album != null) {
                        album.cost = album.cost + 1
                    }
                    StatsTracker.getInstance().newEvent("unlock_wechat_vip").put("user_id", LocalDataCache.userId).put("homeuser_id", homeUserId).send()
                    selectedIndex = 2
                }
            }
        })
        // actionState picks the tip: 5 is a wechat exchange, 6 the homepage, 7 the avatar, and
        // anything else an album. Only 5 also sends change_wechat.
        viewModel.submitResult.observe(this, Observer {
            hostActivity.hideLoading()
            val tip = when (viewModel.actionState) {
                5 -> "已申请交换微信"
                6 -> "已申请查看主页"
                7 -> "已申请查看头像"
                else -> "已申请查看相册"
            }
            CommonAlertDialog(context).builder()
                    .setTitle(tip)
                    .setMessage("待对方同意")
                    .setPositiveButton(getString(R.string.confirm))
                    .setCancelable(true)
                    .show()
            if (viewModel.actionState == 5) {
                StatsTracker.getInstance().newEvent("change_wechat").put("user_id", LocalDataCache.userId).put("homeuser_id", homeUserId).send()
            }
        })
        // The value 1 reports a block; any other value reports an unblock.
        viewModel.stateResult.observe(this, Observer {
            hostActivity.hideLoading()
            UiUtils.showToast(context, if (it == 1) "拉黑成功" else "解除成功")
        })
        // These dialog observers take all their content from the emitted value and ignore null
        // emissions.
        viewModel.accessModel.attributeDialog.observe(this, Observer {
            it?.let {
                CommonAlertDialog(context).builder()
                        .setTitle(it.title)
                        .setMessage(it.message)
                        .setPositiveButton(it.positiveBtn, it.positiveClick)
                        .setNegativeButton(it.negativeBtn, it.negativeClick)
                        .setCancelable(true)
                        .show()
            }
        })
        viewModel.accessModel.unlockDialog.observe(this, Observer {
            it?.let {
                CustomActionDialog(context).builder()
                        .setBigTitle(it.bigTitle).addContentView(it.customView, it.customViewIndex)
                        .setTitle(it.title)
                        .setMessage(it.message)
                        .setMessageBottomMargin(it.messageMarginBottom)
                        .setPositiveButton(it.positiveBtn, it.positiveClick)
                        .setNegativeButton(it.negativeBtn, it.negativeClick)
                        .setNegativeButton2(it.negativeBtn2, it.negativeClick2)
                        .setCancelable(true)
                        .show()
            }
        })
        viewModel.accessModel.contactInfo.observe(this, Observer {
            it?.let {
                WechatDialog(context).initViews()
                        .setWechat(it.wechat)
                        .setQq(it.qq)
                        .setCancelable(true)
                        .show()
                // Showing the contact info also submits an impression review for this user.
                viewModel.submitImpressionReview(homeUserId)
                StatsTracker.getInstance().newEvent("watch_wechat").put("user_id", LocalDataCache.userId).put("homeuser_id", homeUserId).send()
            }
        })
        viewModel.accessModel.chatPanel.observe(this, Observer {
            it?.let {
                WechatApplyDialog(context).initDialog()
                        .setTitle(it.title)
                        .setWechat(it.wechat)
                        .setWechatUnlock(it.wechatUnlock)
                        .setQqUnlock(it.qqUnlock)
                        .setChatUnlock(it.chatUnlock)
                        .setQq(it.qq)
                        .setPositiveButton(it.positiveBtn, it.positiveClick)
                        .setPositiveEnabled(it.positiveEnable)
                        .setNegativeButton(it.negativeBtn, it.negativeClick)
                        .setCancelable(true)
                        .show()
            }
        })
        // The entered WeChat id is submitted as a wechat request, with actionState 5 for the
        // result tip.
        viewModel.accessModel.feedbackEvent.observe(this, Observer {
            WechatInputDialog(context).initDialog()
                    .setInputCallback(object : WechatInputDialog.InputCallback {
                        override fun onInput(wechat: String) {
                            hostActivity.hideLoading()
                            viewModel.submitWechat(homeUserId, "wechat", wechat)
                            viewModel.actionState = 5
                        }
                    })
                    .setCancelable(false)
                    .show()

        })
        // A wechat unlock event submits a wechat request directly, without the input dialog.
        viewModel.accessModel.wechatUnlockEvent.observe(this, Observer {
            hostActivity?.hideLoading()
            viewModel.submitWechat(homeUserId, "wechat")
            viewModel.actionState = 5
        })
        // Requests an order of type 400, keyed by the user id followed by im.
        viewModel.accessModel.inviteFriendEvent.observe(this, Observer {
            hostActivity.hideLoading()
            viewModel.unlockModel.loadOrderPayInfo("400", "$homeUserId:im")
        })
        // Submits a wechat request through sandModel, keyed by the user id alone.
        viewModel.accessModel.teamPublishEvent.observe(this, Observer {
            hostActivity.hideLoading()
            viewModel.sandModel.submit(homeUserId, "wechat")
        })
        // An invite loads greetings, and the greeting chosen in GreetDialog is sent as a team
        // invite.
        viewModel.accessModel.inviteEvent.observe(this, Observer {
            hostActivity.hideLoading()
            viewModel.accessModel.loadGreetInfo()
        })
        viewModel.accessModel.greetInfo.observe(this, Observer {
            hostActivity.hideLoading()
            GreetDialog(context).build()
                    .setGreetings(it?.greet_list)
                    .setOnConfirmListener(object : GreetDialog.OnConfirmListener {
                        override fun onConfirm(text: String) {
                            hostActivity.hideLoading()
                            viewModel.accessModel.sendTeamInvite(text)
                        }
                    })
                    .setCancelable(true)
                    .show()
        })
        // Shows a fixed confirmation dialog; the emitted value is not read.
        viewModel.accessModel.errorMessage.observe(this, Observer {
            hostActivity.hideLoading()
            CommonAlertDialog(context).builder()
                    .setTitle("设置成功")
                    .setMessage("优质男士会收到你的招呼，长期有效")
                    .setPositiveButton("知道了")
                    .setCancelable(true)
                    .show()
        })
        // Messages from the three models show as toasts, and all but accessModel's also hide the
        // loading.
        viewModel.accessModel.messageLiveData.observe(this, Observer {
            UiUtils.showToast(context, it)
        })
        viewModel.unlockModel.messageLiveData.observe(this, Observer {
            hostActivity.hideLoading()
            UiUtils.showToast(context, it)
        })
        viewModel.messageLiveData.observe(this, Observer {
            hostActivity.hideLoading()
            UiUtils.showToast(context, it)
        })
    }

    override fun onPause() {
        super.onPause()
        // Leaving resets the status bar to light mode and pauses the 360 animation.
        StatusBarUtil.setLightMode(mActivity, true)
        album360Drawable?.stop()
        // browse_home is sent only when ll_user_home passes isVisible. bindUserHome makes that
        // view INVISIBLE on hidden and limited pages, which report through onDestroyView instead.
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
        // Restores the status bar mode and the animation that onPause changed.
        StatusBarUtil.setLightMode(mActivity, hasLoaded)
        album360Drawable?.start()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_home
    }

    // Delegates to showAroundAlbumTip, so calling it can show the tip dialog.
    fun isLazyLoad(): Boolean {
        return showAroundAlbumTip()
    }

    override fun onStart() {
        super.onStart()
        // Three bus streams are tied to this fragment. String actions reload or scroll to the
        // albums, AlbumChangeEvent refreshes the album footer and re-caches the home data, and
        // TextTypeHolder sets video_status on the loaded user. Only the string stream is moved to
        // the main thread here.
        RxBus.getDefault().register(this, RxBus.getDefault()
                .toObservable(String::class.java)
                .ioToMainThread()
                .subscribeWith(object : RxBusObserver<Any?>() {
                    override fun onEvent(event: Any?) {
                        onActionEvent(event as String)
                    }

                    fun onActionEvent(action: String) {
                        when (action) {
                            "user_auth_success", "refresh_user_access" -> {
                                loadUserInfo()
                            }
                            "scroll_around_album" -> {
                                iv_album_360.performClick()
                            }
                        }
                    }
                })
        )
        RxBus.getDefault()
                .register(this, RxBus.getDefault()
                        .toObservable(AlbumChangeEvent::class.java)
                        .subscribeWith(object : RxBusObserver<Any?>() {
                            override fun onEvent(event: Any?) {
                                onAlbumChanged(event as AlbumChangeEvent)
                            }

                            fun onAlbumChanged(event: AlbumChangeEvent) {
                                // Refreshes the album list in place and asks the view model to
                                // re-cache this user's home data.
                                albumFooterAdapter?.notifyDataSetChanged()
                                viewModel.cacheUserHome(homeUserId)
                            }
                        }))
        RxBus.getDefault().register(this, RxBus.getDefault().toObservable(TextTypeHolder::class.java)
                .subscribeWith(object : RxBusObserver<Any?>() {
                    override fun onEvent(event: Any?) {
                        onTextEvent(event as TextTypeHolder)
                    }

                    fun onTextEvent(event: TextTypeHolder) {
                        // Writes the new video status into the loaded user without a reload.
                        viewModel.userHome.value?.user?.video_status = event.type
                    }
                }))
    }


    class Route : RouteRegistry {
        override fun registerRoute(routes: MutableMap<String, RouteMeta>?) {
            RouteMeta.of(RouteType.FRAGMENT, UserHomeFragment::class.java, "liudao://user/home").let { routes!![it.path] = it }
        }

    }

    class Param : ParamBinder {
        override fun bindParam(target: Any?) {
            val userHomeFragment = target as UserHomeFragment
            // requireArguments throws when the fragment has no arguments, and a missing
            // scroll_down reads as false.
            with(userHomeFragment.requireArguments()) {
                userHomeFragment.homeUserId = this.getString("user_id")
                userHomeFragment.isFirstLoad = this.getBoolean("scroll_down")
                userHomeFragment.sourcePage = this.getString("sourcepage")
            }
        }

    }

    /** 三列布局的item装饰器 */
    class ThreeColumnDecoration(private val containerWidth: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val childWidth = view.layoutParams.width
            // Children without a fixed positive width get no offsets.
            if (childWidth <= 0) {
                return
            }
            val position = parent.getChildLayoutPosition(view)
            val margin = ScreenAdapter.adaptWidth(40)
            // Example with container 1080, child 300 and margin 40: sideMargin = (1080 - 980) / 2
            // = 50 and default = 360 - 40 - 300 = 20.
            val sideMargin = (containerWidth - (childWidth * 3 + margin * 2)) / 2
            val default = containerWidth / 3 - margin - childWidth
            // Left offsets by column: 0 gets margin, 2 gets sideMargin minus (sideMargin -
            // default), which equals default, and 1 gets sideMargin - default. With the numbers
            // above, that is 40, 20 and 30.
            when (position % 3) {
                0 -> outRect.left = margin
                else -> {
                    if ((position + 1) % 3 == 0) {
                        val tempMargin = sideMargin - default
                        outRect.left = sideMargin - tempMargin
                    } else {
                        val tempMargin = sideMargin - default
                        outRect.left = tempMargin
                    }
                }

            }
            // Rows after the first get a top gap.
            if (position >= 3) {
                outRect.top = ScreenAdapter.adaptHeight(20)
            }
        }

    }

    /** 按条目数量自适应列数的item装饰器 */
    class AdaptiveColumnDecoration(private val containerWidth: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildLayoutPosition(view)
            val count = parent.adapter?.itemCount ?: 0
            // Spacing follows the adapter's total count, with the same three-item threshold as the
            // span lookup in setupAlbumList2.
            if (count >= 3) {
                val childWidth = ScreenAdapter.adaptWidth(210)
                val margin = ScreenAdapter.adaptWidth(40)
                // For example, with container 1080, adapted child 210 and margin 40: sideMargin =
                // (1080 - 710) / 2 = 185, applied on both sides of the middle item.
                val sideMargin = (containerWidth - (childWidth * 3 + margin * 2)) / 2

                if (position % 3 == 0) {
                    outRect.left = margin
                } else if ((position + 1) % 3 == 0) {
                    outRect.right = margin
                } else {
                    outRect.left = sideMargin
                    outRect.right = sideMargin
                }
            } else {
                val childWidth = ScreenAdapter.adaptWidth(320)
                val margin = ScreenAdapter.adaptWidth(40)
                // For example, with container 1080, child 320 and margin 40: sideMargin = (1080 -
                // 720) / 2 = 180, on each item's inner side.
                val sideMargin = (containerWidth - (childWidth + margin) * 2) / 2

                if (position % 2 == 0) {
                    outRect.left = margin
                    outRect.right = sideMargin
                } else {
                    outRect.left = sideMargin
                    outRect.right = margin
                }
            }
        }

    }

    class LeftEdgeDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildLayoutPosition(view)
            val margin = ScreenAdapter.adaptWidth(40)
            // The first item gets the full margin and the others 60 percent of it, truncated; for
            // example, 40 and then 24.
            outRect.left = if (position == 0) margin else (margin * 0.6f).toInt()
        }

    }

}

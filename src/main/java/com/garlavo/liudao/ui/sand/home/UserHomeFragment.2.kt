package com.garlavo.liudao.ui.sand.home

import android.support.rastermill.FrameSequenceDrawable
import android.view.View
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.adapter.AlbumAdapter2
import com.garlavo.liudao.adapter.AlbumLockAdapter
import com.garlavo.liudao.adapter.AuthStatusAdapter
import com.garlavo.liudao.adapter.DynamicListAdapter2
import com.garlavo.liudao.adapter.UserImpressionAdapter
import com.garlavo.liudao.adapter.UserLabelAdapter2
import com.garlavo.liudao.adapter.ActiveCityAdapter
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.analytics.PageTitle
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.model.entity.ActiveCityEntity
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.AuthStatusEntity
import com.garlavo.liudao.model.entity.DynamicListEntity
import com.garlavo.liudao.model.entity.UserHomeEntity
import com.garlavo.liudao.model.entity.UserLabelEntity
import com.garlavo.liudao.widget.CustomActionDialog
import com.meituan.robust.ChangeQuickRedirect
import io.reactivex.disposables.Disposable

@PageTitle("个人主页")
class UserHomeFragment : LifecycleFragment<HomeViewModel>(), View.OnClickListener {
    private val authStatusList = ArrayList<AuthStatusEntity>()
    private var albumAdapter3: AuthStatusAdapter? = null

    private val albumList = ArrayList<AlbumListEntity>()
    private var albumAdapter2: AlbumLockAdapter? = null

    private val activeCityList = ArrayList<ActiveCityEntity>()
    private var activeCityAdapter: ActiveCityAdapter? = null

    private val aboutMeList = ArrayList<UserLabelEntity>()
    private var labelAdapter: UserLabelAdapter2? = null

    private val impressionList = ArrayList<UserLabelEntity>()
    private var cityAdapter: UserImpressionAdapter? = null

    private val dynamicList = ArrayList<DynamicListEntity>()
    private var albumAdapter: DynamicListAdapter2? = null

    lateinit var homeUserId: String
    @JvmField
    var isFirstLoad: Boolean = false
    private var userInfoDisposable: Disposable? = null
    private var albumDisposable: Disposable? = null
    private var browseReason: Int = 0
    private var hasLoaded: Boolean = false
    private var albumFooterAdapter: com.renvafen.a.a.c.b? = null

    private val albumInfoList = ArrayList<UserHomeEntity.AlbumInfo>()
    private var albumAdapter4: AlbumAdapter2? = null
    private var albumTipShown: Boolean = false
    private var selectedAlbumIndex: Int = -1

    lateinit var sourcePage: String
    private var album360StarDrawable: FrameSequenceDrawable? = null
    private var album360Drawable: FrameSequenceDrawable? = null
    private var viewCache77: HashMap<*, *>? = null

    /**
     * 获取用户信息
     */
    private fun loadUserInfo() {
        // The last location stored on the application is sent with the request, so the home page
        // reflects where this device was last located.
        val latitude = LiuDaoApplication.instance.lastLatitude
        val  longitude = LiuDaoApplication.instance.lastLongitude
        viewModel.loadUserHome(this.homeUserId, latitude, longitude)
    }

    /**
     * 点击相册时展示解锁框
     * @param index 相册序号，2、3、4对应相册2至4，其余为相册1
     */
    private fun showAlbumUnlockDialog(index: Int) {
        // All values read here may be null when the home data has not loaded; the name and price
        // then go into the dialog text as null.
        val userHome = viewModel.getUserHome().value
        val userInfoEntity = userHome?.user
        val userSex = genderPronoun(userInfoEntity?.sex)
        val accessEntity = userHome?.access
        // Index 2, 3 and 4 map to album_2 to album_4, and any other index falls back to album_1,
        // so the name, price and visibility always describe the same album.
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
        // show_album_N selects the flow: 1 opens the album directly, 0 offers to request access,
        // and 2 offers an unlock; any other value, including null, does nothing.
        when (showAlbum) {
            1 -> openAlbumList(index)
            0 -> {
                hostContext.let {
                    CustomActionDialog(it).show3()
                            .setMessage(userSex + "未公开" + albumName + "展示，向" + userSex + "申请查看")
                            .setPositiveButton("申请查看", View.OnClickListener {
                                baseActivity.dismissDialog()
                                // The view is tracked under the key "album_" plus the index, which
                                // matches the album_N field naming used above.
                                viewModel.trackAlbumView(homeUserId, "album_$index")
                                viewModel.setActionState(index)
                                // Only albums 2 to 4 have a request event type; album 1 is sent
                                // with an empty event type.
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
                val userMe = LocalDataCache.userInfoTable
                val isVip = userMe.is_vip == 1
                // A member who is not VIP sees the pay-or-upgrade dialog unless sex is 2 with
                // album_auth 1; VIP members and authenticated members with sex 2 go to the
                // free-unlock path instead.
                if (!isVip && (userMe.sex != 2 || userMe.album_auth != 1)) {
                    // When must_vip is 1 in the app config, the negative button gets a null label
                    // and listener, so the dialog offers no coin unlock.
                    val isMustVip = viewModel.getAppConfig()?.display?.must_vip == 1
                    hostContext.let {
                        CustomActionDialog(it).show3()
                                .setMessage("解锁" + userSex + "的" + albumName + "展示")
                                .setPositiveButton("" + (if (userMe.sex == 2) "认证后" else "升级诚意会员") + "，免费解锁", View.OnClickListener {
                                    // The free unlock route follows the viewer's sex: sex 2 is
                                    // sent to authentication and everyone else to the member
                                    // upgrade.
                                    if (userMe.sex == 2) {
                                        viewModel.dialogModel.showAuthDialog()
                                    } else {
                                        viewModel.dialogModel.showUpgradeDialog()
                                    }
                                })
                                .setNegativeButton(if (isMustVip) null else formatDecimal(pay) + "金币解锁", if (isMustVip) null else View.OnClickListener {
                                    baseActivity.dismissDialog()
                                    // Coin unlocks are tracked with event type "300" and a
                                    // "userId:index" payload before the display state is set for
                                    // this album.
                                    viewModel.unlockModel.trackEvent("300", "$homeUserId:$index")
                                    viewModel.setDisplayState(index)
                                })
                                .setCanceledOnTouchOutside(true)
                                .show()
                    }
                } else {
                    val album = viewModel.getPrivilegeUse()?.album
                    // Remaining free unlocks are total minus cost, with a missing field counted as
                    // 0; for example, total 3 and cost 1 leave 2 free unlocks, and zero or below
                    // counts as used up.
                    val useCount = (album?.total ?: 0) - (album?.cost ?: 0)
                    // When no free unlocks remain, the dialog offers a coin unlock at the album's
                    // price instead of the free-unlock confirmation.
                    val use = useCount <= 0
                    hostContext.let {
                        CustomActionDialog(it).show3()
                                .setMessage(if (use) "" + (if (isVip) "诚意会员" else "") + "免费次数已用完，请付费解锁"
                                else "是否使用一次免费机会解锁" + (if (index == 1) "" else albumName) + "相册\n(今日剩余" + useCount + "次免费)")
                                .setPositiveButton(if (use) formatDecimal(pay) + "金币解锁" else getString(R.string.confirm), View.OnClickListener {
                                    if (use) {
                                        baseActivity.dismissDialog()
                                        viewModel.unlockModel.trackEvent("300", "$homeUserId:$index")
                                        viewModel.setDisplayState(index)
                                    } else {
                                        baseActivity.dismissDialog()
                                        // Free unlocks are tracked through sandModel instead of
                                        // unlockModel and move the album into the pending state,
                                        // not the display state.
                                        viewModel.sandModel.trackEvent("album", "$homeUserId:$index")
                                        viewModel.setPendingState(index)
                                    }
                                })
                                .setCanceledOnTouchOutside(true)
                                .show()
                    }
                }
            }
        }
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

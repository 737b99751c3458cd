/*
 * Handles parts of a user's home page: a list of authentication entries whose videos open in an
 * album viewer, switching the app bar's scroll behaviour, and gating for four photo albums. When
 * an album is tapped, its access code in userHome decides what happens. The album either opens, or
 * a dialog leads to a view request, a paid unlock, a free-use unlock or a member or auth screen.
 * Each request goes through the presenter, and the tapped index is stored in albumIndex,
 * payAlbumIndex or freeAlbumIndex depending on the path. When userHome is null every lookup is
 * null, so a tap does nothing.
 */
package com.garlavo.liudao.ui.dynamic

import android.graphics.Rect
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.ViewUtils
import com.garlavo.liudao.adapter.ActiveCityAdapter
import com.garlavo.liudao.adapter.ImpressionAdapter2
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.AuthStatusEntity
import com.garlavo.liudao.model.entity.PrivilegeUseEntity
import com.garlavo.liudao.model.entity.UserHomeEntity
import com.garlavo.liudao.ui.album.AlbumViewFragment
import com.garlavo.liudao.ui.auth.AuthCenterFragment
import com.garlavo.liudao.ui.person.MyMemberFragment
import com.garlavo.liudao.widget.MessageDialog
import com.renvafen.adapter.recyclerview.listener.OnItemClickListener
import com.renvafen.fragmentation.anim.DefaultNoAnimator
import kotlinx.android.synthetic.main.fragment_user_home.*
import java.util.ArrayList

class UserHomeFragment : MVVMFragment(), View.OnClickListener {

    companion object {
        /**
         * Attaches args as the fragment arguments so they are kept when the fragment manager
         * recreates the fragment.
         */
        fun newInstance(args: Bundle): UserHomeFragment {
            val fragment = UserHomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Index of the album whose view request was last sent from the apply dialog.
     */
    private var albumIndex: Int = 0
    /**
     * Index of the album last sent for a paid unlock, set by both pay buttons.
     */
    private var payAlbumIndex: Int = 0
    /**
     * Index of the album last unlocked with a free use.
     */
    private var freeAlbumIndex: Int = 0
    private var isLoaded: Boolean = false
    private var userHome: UserHomeEntity? = null
    private var authAdapter: ImpressionAdapter2? = null
    private var activeCityAdapter: ActiveCityAdapter? = null
    /**
     * Read from UserManager on first access and then cached for the fragment's life, a null result
     * included, so later privilege changes are not seen here.
     */
    private val privileges: PrivilegeUseEntity? by lazy { UserManager.getPrivilegeUse() }

    private fun renderAuthList(list: ArrayList<AuthStatusEntity>) {
        // The adapter and click listener are set up only on the first call, and later calls just
        // refresh. The adapter therefore keeps the list it was built with, and updates must go
        // into that same list.
        if (authAdapter == null) {
            authAdapter = ImpressionAdapter2(mContext, list, R.layout.recycler_item_user_auth)
            rv_user_auth.layoutManager = LinearLayoutManager(mContext)
            rv_user_auth.isNestedScrollingEnabled = false
            rv_user_auth.adapter = authAdapter
            authAdapter?.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // A click opens the viewer only for an entry with a non-empty authVideo, and
                    // only when the presenter allows it; a null presenter counts as not allowed.
                    val entity = authAdapter?.getItem(position) as AuthStatusEntity?
                    if (entity != null) {
                        val authVideo = entity.authVideo
                        if (authVideo != null && authVideo.isNotEmpty()) {
                            if (presenter?.canOpenAlbum() ?: false) {
                                // findViewByPosition gives null for a row that is not laid out,
                                // and then rect stays empty as the viewer's start location.
                                val targetView = rv_user_auth.layoutManager.findViewByPosition(position)

                                val rect = Rect()
                                targetView?.getGlobalVisibleRect(rect)

                                // The viewer gets a one-item list built from the video, its cover
                                // and the row's on-screen bounds.
                                val albumList = ArrayList<AlbumListEntity>()
                                albumList.add(AlbumListEntity(
                                        sourceType = 2,
                                        source = entity.authVideo,
                                        imgUrl = entity.videoCover,
                                        location = rect
                                ))

                                // The animator is replaced before start so this transition runs
                                // with no fragment animation.
                                setFragmentAnimator(DefaultNoAnimator())
                                val bundle = Bundle()
                                bundle.putParcelableArrayList("album_list", albumList)
                                start(AlbumViewFragment.newInstance(bundle))
                            }
                        }
                    }
                }
            })
        } else {
            authAdapter?.notifyDataSetChanged()
        }
    }

    private fun setAppBarScrollFlags(scrollable: Boolean) {
        // Only the first child of appbar_layout is changed, and its params must be
        // AppBarLayout.LayoutParams or the cast throws.
        val mAppBarChildAt = appbar_layout.getChildAt(0)
        val params = mAppBarChildAt.layoutParams as AppBarLayout.LayoutParams
        if (scrollable) {
            params.scrollFlags = 3
        } else {
            // Zero clears every scroll flag, so the child stays fixed.
            params.scrollFlags = 0
        }
    }

    private fun onAlbumClick(index: Int) {
        var amount: PrivilegeUseEntity.Amount? = null
        val sex = userHome?.user?.sex
        val access = userHome?.access

        // Index 2, 3 or 4 selects that album. Any other value, 1 included, falls back to the first
        // album's name, price and access code.
        val albumName = when (index) {
            2 -> userHome?.album?.album_2?.album_name
            3 -> userHome?.album?.album_3?.album_name
            4 -> userHome?.album?.album_4?.album_name
            else -> userHome?.album?.album_1?.album_name
        }

        val price = when (index) {
            2 -> access?.album_2_pay
            3 -> access?.album_3_pay
            4 -> access?.album_4_pay
            else -> access?.album_1_pay
        }

        val showable = when (index) {
            2 -> access?.show_album_2
            3 -> access?.show_album_3
            4 -> access?.show_album_4
            else -> access?.show_album_1
        }

        // 1: album is open, 0: must apply to view, 2: unlock by free privilege or payment
        when (showable) {
            // A null or unlisted access code matches no branch, so the tap does nothing.
            1 -> {
                openAlbumList(index)
            }
            0 -> {
                MessageDialog(mContext)
                        .builder()
                        .setTitle(ViewUtils.getSexLabel(sex) + "未公开" + albumName + "展示，向" + ViewUtils.getSexLabel(sex) + "申请查看")
                        .setPositiveButton("申请查看", View.OnClickListener {
                            mActivity.showLoading()
                            // The request is logged with a key built from the index, such as
                            // album_3 for index 3.
                            presenter?.recordEvent(userId, "album_$index")
                            albumIndex = index
                        })
                        .setCancelable(false)
                        .show()
            }
            2 -> {
                // The checks below use the signed-in user's cached record, while the sex used in
                // the titles is the viewed user's.
                val user = LocalDataCache.userInfoTable
                val isVIP = user.is_vip == 1
                val privilegeUse = privileges
                if (privilegeUse != null) {
                    amount = privilegeUse.album
                }
                // Remaining free uses are total minus cost, and a missing privilege record counts
                // as 0; for total 3 and cost 1 the dialog shows 2.
                val freePrivilege = (amount?.total ?: 0) - (amount?.cost ?: 0)

                // A non-VIP user gets the upsell dialog unless sex is 2 and album_auth is 1. VIPs
                // and users with sex 2 and album_auth 1 go on to the free-use check.
                if (!isVIP && (user.sex != 2 || user.album_auth != 1)) {
                    MessageDialog(mContext)
                            .builder()
                            .setTitle("解锁" + ViewUtils.getSexLabel(sex) + "的" + albumName + "展示")
                            .setPositiveButton("${if (user.sex == 2) "认证后" else "升级诚意会员"}，免费解锁", View.OnClickListener {
                                // Users with sex 2 are sent to the auth center and everyone else
                                // to the member page.
                                if (user.sex == 2) {
                                    start(AuthCenterFragment())
                                } else {
                                    start(MyMemberFragment())
                                }
                            })
                            .setNegativeButton("${ViewUtils.formatPrice(price)}元解锁", View.OnClickListener {
                                mActivity.showLoading()
                                // The target joins userId and the index with a colon, so index 3
                                // ends in :3.
                                presenter?.payUnlock("300", "$userId:$index")
                                payAlbumIndex = index
                            })
                            .setCancelable(false)
                            .show()
                } else if (freePrivilege > 0) {
                    val dialog = MessageDialog(mContext)
                            .builder()
                            .setTitle("是否使用一次免费机会解锁${if (index == 1) "" else albumName}相册\n(今日剩余${freePrivilege}次免费)")
                    val confirm = getString(R.string.confirm)
                    dialog.setPositiveButton(confirm, View.OnClickListener {
                        mActivity.showLoading()
                        presenter?.recordClick("album", "$userId:$index")
                        freeAlbumIndex = index
                    })
                            .setCancelable(false)
                            .show()
                } else {
                    // With no free uses left, only the pay button is offered, and the title adds a
                    // member label when the viewer's sex is 1.
                    MessageDialog(mContext)
                            .builder()
                            .setTitle("${if (user.sex == 1) "诚意会员" else ""}免费次数已用完，请付费解锁")
                            .setNegativeButton("${ViewUtils.formatPrice(price)}元解锁", View.OnClickListener {
                                mActivity.showLoading()
                                presenter?.payUnlock("300", "$userId:$index")
                                payAlbumIndex = index
                            })
                            .setCancelable(false)
                            .show()
                }
            }
        }
    }
}

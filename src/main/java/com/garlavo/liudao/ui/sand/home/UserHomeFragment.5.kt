package com.garlavo.liudao.ui.sand.home

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.Button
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
import com.garlavo.liudao.adapter.UserLabelAdapter2
import com.garlavo.liudao.addAllIfNotEmpty
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.isVisible
import com.garlavo.liudao.model.entity.ActiveCityEntity
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.UserHomeEntity
import com.garlavo.liudao.model.entity.UserLabelEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.router.FragmentStarter
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.AroundAlbumDialog
import com.garlavo.liudao.widget.AutoFlowLayout
import com.garlavo.liudao.widget.CenteredImageSpan
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.adapter.recyclerview.wrapper.FooterViewAdapter
import com.renvafen.router.Router
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

/**
 * 个人主页
 */
@PageName(value = "个人主页")
class UserHomeFragment : LifecycleFragment<HomeViewModel>(), View.OnClickListener {

    private var hasLoaded: Boolean = false
    private var albumTipShown: Boolean = false
    private var albumAdapter4: AlbumAdapter2? = null
    private var albumFooterAdapter: FooterViewAdapter? = null
    private var activeCityAdapter: ActiveCityAdapter? = null
    private var labelAdapter: UserLabelAdapter2? = null
    // 相册
    private val albumList = ArrayList<AlbumListEntity>()
    // 间距相册
    private val albumInfoList = ArrayList<UserHomeEntity.AlbumInfo>()
    // 选择相册图片的位置
    private var selectedAlbumIndex: Int = -1

    @JvmField
    var homeUserId: String? = null
    @JvmField
    var sourcePage: String? = null
    @JvmField
    var isFirstLoad = false

    private fun setupAlbumList(albumList: ArrayList<AlbumListEntity>) {
        // When the patch proxy reports the call as supported, the patched code has already run and
        // the body here is skipped. Every PatchProxy check in this class follows the same rule.
        if (PatchProxy.proxy(arrayOf<Any>(albumList), this, changeQuickRedirect, false, 6655, arrayOf<Class<*>>(ArrayList::class.java), Void.TYPE).isSupported) {
            return
        }
        // Adapters are built once, on the first call. Later calls only refresh the outer footer
        // adapter, which wraps both the empty-view adapter and the album adapter.
        if (albumAdapter4 == null) {
            albumAdapter4 = AlbumAdapter2(context, albumList, R.layout.recycler_item_user_album)
            val gridLayoutManager = GridLayoutManager(context, 3)
            (findCachedViewById(ViewIds.ViewId.rv_album_list) as RecyclerView).layoutManager = gridLayoutManager

            (findCachedViewById(ViewIds.ViewId.rv_album_list) as RecyclerView).addItemDecoration(ThreeColumnDecoration(ScreenUtils.getScreenWidth(context)))
            (findCachedViewById(ViewIds.ViewId.rv_album_list) as RecyclerView).setNestedScrollingEnabled(false)
            // The empty view takes its pronoun from the user's sex at bind time. If userHome is
            // not loaded yet, sex is null, and genderPronoun is passed that null.
            val albumEmptyAdapter = object : EmptyViewAdapter(context, albumAdapter4) {
                @JvmField
                var changeQuickRedirect: ChangeQuickRedirect? = null

                override fun onBindEmptyView(emptyView: View) {
                    if (PatchProxy.proxy(arrayOf<Any>(emptyView), this, changeQuickRedirect, false, 6726, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                        return
                    }
                    super.onBindEmptyView(emptyView)

                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    val sex = viewModel.userHome.value?.user?.sex
                    tvEmptyTitle.text = String.format("%1\$s还未上传照片",
                            genderPronoun(sex))
                }
            }
            albumEmptyAdapter.setLayoutRes(R.layout.layout_home_album_empty)

            // The wrapping order is album adapter, then empty view, then footer. The footer
            // adapter is the one attached to the RecyclerView, so it is the one refreshed.
            albumFooterAdapter = object : FooterViewAdapter(context, albumEmptyAdapter) {
                @JvmField
                var changeQuickRedirect: ChangeQuickRedirect? = null

                override fun onBindFooterView(footerView: View) {
                    if (PatchProxy.proxy(arrayOf<Any>(footerView), this, changeQuickRedirect, false, 6723, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                        return
                    }
                    super.onBindFooterView(footerView)

                    val albumMore = footerView.findViewById<Button>(R.id.btn_album_more)

                    // A GONE button means the list was already expanded, so the count and click
                    // handler are not set up again on later binds.
                    if (albumMore.visibility != View.GONE) {
                        val album1 = viewModel.userHome.value?.album?.album_1
                        // Nine is the number of items the collapsed grid shows, so this counts
                        // what is left once nine are on screen. With 7 photos and 5 videos the
                        // count is 12 - 9 = 3 and the button reads "显示剩余 3+". The button is shown
                        // only when the count is above zero.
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
                                    // Appends everything from index 9 onward to the list the grid
                                    // shows, on the assumption that the first nine are already in
                                    // it. subList(9, size) throws when content holds fewer than
                                    // nine items, so this click relies on the button being shown
                                    // only when the count is above zero.
                                    getAlbumList(this@UserHomeFragment).addAll(content.subList(9, content.size))
                                }
                                refreshAlbumList(this@UserHomeFragment, getAlbumList(this@UserHomeFragment))
                                // Hiding the button also stops it from being bound again: the
                                // check above skips all footer work once the visibility is GONE,
                                // so the remaining items are appended only once.
                                v.visibility = View.GONE
                            }
                        })
                    }
                }
            }
            val footer = UiUtils.inflateView(context, R.layout.footer_home_album_more)
            albumFooterAdapter?.setFooterView(footer)

            (findCachedViewById(ViewIds.ViewId.rv_album_list) as RecyclerView).adapter = albumFooterAdapter
            albumAdapter4?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                @JvmField
                var changeQuickRedirect: ChangeQuickRedirect? = null

                override fun onItemClick(v: View, position: Int) {
                    if (PatchProxy.proxy(arrayOf<Any>(v, position), this, changeQuickRedirect, false, 6725, arrayOf<Class<*>>(View::class.java, Int::class.javaPrimitiveType!!), Void.TYPE).isSupported) {
                        return
                    }
                    openAlbumAtPosition(this@UserHomeFragment, position)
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

        // Any null field is written out as the text "null". The cup size appears only when the app
        // config's display.cup_size equals 1.
        val profile = "${user?.city} · ${user?.year} · ${user?.job_name} · ${user?.height}${if (display?.cup_size == 1) user?.cup_size else ""}  · ${user?.weight}kg"

        val album1 = viewModel.userHome.value?.album?.album_1
        val albumList = album1?.content

        // Records where each visible thumbnail sits on screen for the album viewer. Items that are
        // not laid out get an empty Rect, because findViewByPosition returns null for them.
        for ((k, v) in this.albumList.withIndex()) {
            val rect = Rect()
            (findCachedViewById(ViewIds.ViewId.rv_album_list) as RecyclerView).layoutManager?.findViewByPosition(k)?.getGlobalVisibleRect(rect)
            v.thumb_rect = rect
        }

        // The viewer gets the full album_1 content, not the truncated grid list. When the around
        // section is visible, a marker entry is added at the end.
        val list2 = ArrayList<AlbumListEntity>()
        list2.addAllIfNotEmpty(albumList)
        if ((findCachedViewById(ViewIds.ViewId.ll_around_album) as LinearLayout).isVisible) {
            list2.add(AlbumListEntity(isAroundAlbum = true))
        }
        val request = Router.getInstance().buildBundleRequest("liudao://album/view")
                .withInt("album_type", 1)
                .withInt("album_position", position)
                .withParcelableArrayList("album_list", list2)
                .withString("user_id", homeUserId)
                .withString("user_profile", profile)
                .withInt("user_sex", user?.sex ?: 0)
                .withString("head_image", user?.headimg_original)
                .withParcelableArrayList("around_albums", albumInfoList)
        request.setCallback(FragmentStarter(this.hostActivity()))
        request.navigate()
    }

    private fun setupActiveCities(activeCityList: ArrayList<ActiveCityEntity>) {
        if (PatchProxy.proxy(arrayOf<Any>(activeCityList), this, changeQuickRedirect, false, 6659, arrayOf<Class<*>>(ArrayList::class.java), Void.TYPE).isSupported) {
            return
        }
        if (activeCityAdapter == null) {
            activeCityAdapter = ActiveCityAdapter(context, activeCityList, R.layout.list_item_active_city)
            (findCachedViewById(ViewIds.ViewId.fl_active_city) as AutoFlowLayout<ActiveCityEntity>).setAdapter(activeCityAdapter)
        } else {
            (findCachedViewById(ViewIds.ViewId.fl_active_city) as AutoFlowLayout<ActiveCityEntity>).notifyDataSetChanged2()
        }
    }

    private fun setupUserLabels(userLabelList: ArrayList<UserLabelEntity>) {
        if (PatchProxy.proxy(arrayOf<Any>(userLabelList), this, changeQuickRedirect, false, 6660, arrayOf<Class<*>>(ArrayList::class.java), Void.TYPE).isSupported) {
            return
        }
        if (labelAdapter == null) {
            labelAdapter = UserLabelAdapter2(context, userLabelList, R.layout.list_item_user_label)
            (findCachedViewById(ViewIds.ViewId.fl_user_label) as AutoFlowLayout<UserLabelEntity>).setAdapter(labelAdapter)
        } else {
            (findCachedViewById(ViewIds.ViewId.fl_user_label) as AutoFlowLayout<UserLabelEntity>).notifyDataSetChanged2()
        }
    }

    /**
     * Returns true only when the dialog was shown this time. Once it has been shown, the stored
     * preference keeps it from ever appearing again.
     */
    private fun showAroundAlbumTip(): Boolean {
        val result = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 6664, arrayOfNulls<Class<*>>(0), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            return result.result as Boolean
        }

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

        if (!(findCachedViewById(ViewIds.ViewId.ll_around_album) as LinearLayout).isVisible || albumTipShown) {
            return false
        }

        val tip = SpannableStringBuilder("她还上传了间距展示")
        // Characters 5 to 7 of the nine-character tip ("间距") are swapped for the tag image.
        tip.setSpan(CenteredImageSpan(context, R.drawable.ic_around_album_tag2), 5, 7, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        AroundAlbumDialog(context).create()
                .setTitle(tip)
                .setAlbums(albumInfoList)
                .setPositiveButton(userHome.album_tips_button
                        ?: "", object : View.OnClickListener {
                    @JvmField
                    var changeQuickRedirect: ChangeQuickRedirect? = null
                    override fun onClick(v: View?) {
                        if (PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 6682, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                            return
                        }
                        (findCachedViewById(ViewIds.ViewId.iv_album_360) as ImageView?)?.performClick()
                    }
                })
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .show()

        // The tip is marked as seen as soon as the dialog is shown, whatever the user then taps.
        UserPrefs.instance?.albumAroundViewTip = true

        return true
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        @JvmStatic
        fun openAlbumViewAt(fragment: UserHomeFragment, position: Int) {
            if (PatchProxy.proxy(arrayOf<Any>(fragment, position), null, changeQuickRedirect, true, 6675, arrayOf<Class<*>>(UserHomeFragment::class.java, Int::class.javaPrimitiveType!!), Void.TYPE).isSupported) {
                return
            }
            // A static entry point lets listeners defined in other classes reach the private
            // unlock dialog.
            fragment.showAlbumUnlockDialog(position)
        }

        @JvmStatic
        fun isAlbumTipShown(fragment: UserHomeFragment) = fragment.albumTipShown

        @JvmStatic
        fun getSelectedAlbumIndex(fragment: UserHomeFragment) = fragment.selectedAlbumIndex
    }

    private fun openAlbumListOf(albumType: Int) {
        if (PatchProxy.proxy(arrayOf<Any>(albumType), this, changeQuickRedirect, false, 6658, arrayOf<Class<*>>(Int::class.javaPrimitiveType!!), Void.TYPE).isSupported) {
            return
        }
        val request = Router.getInstance().buildBundleRequest("liudao://album/list")
                .withString("user_id", homeUserId)
                .withInt("user_sex", viewModel.userHome.value?.user?.sex ?: 0)
                .withInt("album_type", albumType)
        // Here the request is routed through the fragment itself. openAlbumView instead starts
        // from the host activity.
        request.setCallback(FragmentRouter(this))
        request.navigate()

        // Album types 2, 3 and 4 map to tracking events. Any other type sends an event with an
        // empty name.
        StatsTracker.getInstance().sendEvent(when (albumType) {
            2 -> "browse_poseshow"
            3 -> "browse_outfitshow"
            4 -> "browse_skillshow"
            else -> ""
        }).withString("user_id", LocalDataCache.userId).withString("homeuser_id", homeUserId).send()
    }
}

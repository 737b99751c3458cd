package com.garlavo.liudao.ui.sand.home

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.adapter.AlbumAdapter2
import com.garlavo.liudao.adapter.AlbumLockAdapter
import com.garlavo.liudao.adapter.AuthStatusAdapter
import com.garlavo.liudao.adapter.DynamicListAdapter2
import com.garlavo.liudao.adapter.UserImpressionAdapter
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.AuthStatusEntity
import com.garlavo.liudao.model.entity.DynamicListEntity
import com.garlavo.liudao.model.entity.UserHomeEntity
import com.garlavo.liudao.model.entity.UserLabelEntity
import com.garlavo.liudao.widget.AutoFlowLayout
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.AdapterWrapper
import com.renvafen.utils.ScreenUtils
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import java.util.ArrayList

/**
 * Page name reported to analytics for this screen.
 */
@PageName(value = "个人主页")
class UserHomeFragment : LifecycleFragment<HomeViewModel>(), View.OnClickListener {
    companion object {
        /**
         * Exposed as a static field so a hot-fix patch can be installed on this class; while it is
         * set, the PatchProxy checks below may replace method bodies.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    private var cityAdapter: UserImpressionAdapter? = null
    private var albumAdapter: DynamicListAdapter2? = null
    private var albumAdapter2: AlbumLockAdapter? = null
    private var albumAdapter3: AuthStatusAdapter? = null
    private var albumAdapter4: AlbumAdapter2? = null
    private var albumFooterAdapter: AdapterWrapper? = null

    var homeUserId: String? = null
    var sourcePage: String? = null
    var isFirstLoad: Boolean = false
    private var hasLoaded = false

    private val authStatusList = ArrayList<AuthStatusEntity>()
    private val albumList = ArrayList<AlbumListEntity>()

    private fun showImpressions(cityEntities: ArrayList<UserLabelEntity>) {
        // When a patch handles this call, its result is used and the body below is skipped. The
        // same pattern appears at the top of every method here.
        if (PatchProxy.proxy(arrayOf(cityEntities), this, changeQuickRedirect, false, 6661, arrayOf(ArrayList::class.java), Void.TYPE).isSupported) {
            return
        }
        // The adapter is bound to the first list passed in. Later calls only refresh the layout,
        // so callers must update that same list in place. A different list passed later is
        // ignored.
        if (cityAdapter == null) {
            cityAdapter = UserImpressionAdapter(hostContext, cityEntities, R.layout.list_item_user_impression)
            (findCachedViewById(ViewIds.Id.fl_user_impression) as AutoFlowLayout<UserLabelEntity>).setAdapter(cityAdapter)
        } else {
            (findCachedViewById(ViewIds.Id.fl_user_impression) as AutoFlowLayout<UserLabelEntity>).refresh()
        }
    }

    private fun setupDynamicList(dataList: ArrayList<DynamicListEntity>) {
        if (PatchProxy.proxy(arrayOf(dataList), this, changeQuickRedirect, false, 6662, arrayOf(ArrayList::class.java), Void.TYPE).isSupported) {
            return
        }
        // As with the impressions, only the first list is bound to the adapter. Later calls just
        // notify it, so updates must go into the original list.
        if (albumAdapter == null) {
            albumAdapter = DynamicListAdapter2(hostContext, dataList, R.layout.recycler_item_user_dynamic)
            val linearLayoutManager = LinearLayoutManager(hostContext)
            // Horizontal strip; LeftEdgeDecoration supplies the leading spacing.
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            (findCachedViewById(ViewIds.Id.rv_dynamic_list) as RecyclerView).layoutManager = linearLayoutManager
            (findCachedViewById(ViewIds.Id.rv_dynamic_list) as RecyclerView).addItemDecoration(LeftEdgeDecoration())
            (findCachedViewById(ViewIds.Id.rv_dynamic_list) as RecyclerView).adapter = albumAdapter
            albumAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // In the listener, "this" is the anonymous object, so the patch key is the
                    // listener rather than the fragment.
                    if (PatchProxy.proxy(arrayOf(view, position), this, changeQuickRedirect, false, 6730, arrayOf(View::class.java, Int::class.java), Void.TYPE).isSupported) {
                        return
                    }
                    (findCachedViewById(ViewIds.Id.ll_user_dynamic) as LinearLayout).performClick()
                }
            })
        } else {
            albumAdapter?.notifyDataSetChanged()
        }
    }

    private fun setupAlbumList2(dataList: ArrayList<UserHomeEntity.AlbumInfo>) {
        if (PatchProxy.proxy(arrayOf(dataList), this, changeQuickRedirect, false, 6663, arrayOf(ArrayList::class.java), Void.TYPE).isSupported) {
            return
        }
        // Only the first list is kept here too; later data must be written into it before the
        // notify below.
        if (albumAdapter2 == null) {
            albumAdapter2 = AlbumLockAdapter(hostContext, dataList, R.layout.recycler_item_around_album)
            // Six spans split evenly into 2 or 3 columns. With 2 albums, each spans 3, giving two
            // per row. With 5 albums, each spans 2, giving rows of three.
            val gridLayoutManager = GridLayoutManager(hostContext, 6).apply {
                this.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // Three columns once there are at least three albums, two otherwise.
                    override fun getSpanSize(position: Int): Int {
                        // A patch may return its own span size, which replaces the column rule.
                        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(position), this, changeQuickRedirect, false, 6719, arrayOf(Int::class.java), Int::class.java)
                        return if (result.isSupported) {
                            // The column rule reads the adapter's current count on every lookup,
                            // so it changes after a notify without rebuilding the layout manager.
                            result.result as Int
                        } else if ((albumAdapter2?.itemCount ?: 0) >= 3) 2 else 3
                    }
                }
            }
            (findCachedViewById(ViewIds.Id.rv_around_album) as RecyclerView).layoutManager = gridLayoutManager
            (findCachedViewById(ViewIds.Id.rv_around_album) as RecyclerView).addItemDecoration(AdaptiveColumnDecoration(ScreenUtils.getScreenWidth(hostContext)))
            (findCachedViewById(ViewIds.Id.rv_around_album) as RecyclerView).adapter = albumAdapter2
            albumAdapter2?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    if (PatchProxy.proxy(arrayOf(view, position), this, changeQuickRedirect, false, 6721, arrayOf(View::class.java, Int::class.java), Void.TYPE).isSupported) {
                        return
                    }
                    albumAdapter2?.getItem(position)?.let {
                        // The tap opens the album view by the item's album_type. A position with
                        // no item does nothing.
                        openAlbumView(it.album_type)
                    }
                }
            })
        } else {
            albumAdapter2?.notifyDataSetChanged()
        }
    }

}

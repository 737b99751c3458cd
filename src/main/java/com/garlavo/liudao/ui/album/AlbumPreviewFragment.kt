/*
 * Shows a swipeable pager of album entries passed in as route arguments, and lets the user delete
 * the entry on screen or toggle its snapchat flag. Router.inject fills position and albumList
 * through Param, so it must run before loadData, which builds the pager only when albumList is
 * set. A delete goes to the view model; its singleAlbum LiveData returns the removed entity, which
 * is dropped from the shared list before the pager is rebuilt or the fragment is closed. The
 * position field is shared by the pager listener, the delete sheet and the snapchat toggle. Video
 * playback follows the fragment's visibility.
 */
package com.garlavo.liudao.ui.album

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.AlbumPreviewAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegister
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import com.renvafen.videoplayer.JCVideoPlayer
import com.renvafen.widget.ActionSheet
import kotlinx.android.synthetic.main.fragment_album_preview.*

class AlbumPreviewFragment : LifecycleFragment<AlbumViewModel>(), View.OnClickListener {

    // Null until the first showPreviewList call, which uses it to decide between creating the
    // adapter and refreshing it.
    private var adapter: AlbumPreviewAdapter? = null
    // Index of the page on screen; set from the arguments, then by page swipes and deletions, and
    // read by the delete sheet and the snapchat toggle.
    @JvmField
    var position: Int = 0
    @JvmField
    var albumList: ArrayList<AlbumAddEntity>? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_album_preview
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })

        Router.getInstance().inject(this)
        title_bar.setRightImage3ClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (albumList != null) {
                    // The entity is captured when the sheet opens, so the delete acts on that
                    // entry.
                    val entity = albumList?.get(position)
                    ActionSheet(hostContext)
                            .builder()
                            .setTitle(if (entity?.source_type == 2) "要删除这段视频吗？" else "要删除这张照片吗？")
                            .addSheetItem("删除", "#E32E2B", object : ActionSheet.ActionSheetListener {
                                override fun onSheetItemClick(position: Int) {
                                    if (entity != null) {
                                        hostActivity.showLoading()
                                        // No result is handled here; the singleAlbum observer in
                                        // initView receives the deleted entity and dismisses the
                                        // loading.
                                        viewModel.pageState?.deleteAlbum(entity)
                                    }
                                }
                            }).
                            setCancelable(true)
                            .show()
                }
            }
        })
        iv_album_snapchat.setOnClickListener(this)
    }


    override fun loadData(savedInstanceState: Bundle?) {
        super.loadData(savedInstanceState)

        if (albumList != null) {
            showPreviewList(position, albumList)
            vp_album_preview.setCurrentItem(position)
        }
    }

    override fun initView() {
        viewModel.pageState?.let {
            it.singleAlbum.observe(this@AlbumPreviewFragment, Observer { t ->
                val entity = t
                hostActivity.dismissLoading()
                // Deleting the only entry would leave an empty pager, so the fragment closes
                // instead.
                if (albumList?.size == 1) {
                    albumList?.remove(entity)
                    pop()
                } else {
                    albumList?.remove(entity)
                    // After a delete the pager steps back one page only when the last page went, so
                    // position stays within the shorter list. Deleting page 4 of 4 shows page 3 of
                    // 3; any other page shows the entry that slid into its place.
                    position = if (position < (albumList?.size ?: 0)) position else position - 1
                    showPreviewList(position, albumList)
                }
            })
        }
        // Failures come back as a message, so the loading is dismissed here too and the text is
        // shown as a toast.
        viewModel.messageLiveData.observe(this@AlbumPreviewFragment, Observer { t ->
            hostActivity.dismissLoading()
            UiUtils.showToast(hostContext, t)
        })
    }

    private fun showPreviewList(p: Int, albumList: java.util.ArrayList<AlbumAddEntity>?) {
        // The page listener is attached only once, along with the adapter; later calls hand over
        // the updated list and notify the adapter.
        if (adapter == null) {
            adapter = AlbumPreviewAdapter(hostContext)
            adapter?.setData(albumList)
            vp_album_preview.adapter = adapter
            vp_album_preview.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    JCVideoPlayer.goOnPlayOnResume()
                    refreshPageState(position)
                    // The field is updated after the refresh, so the delete and toggle actions act
                    // on the page now shown.
                    this@AlbumPreviewFragment.position = position
                }
            })
        } else {
            adapter?.setData(albumList)
            adapter?.notifyDataSetChanged()
        }
        // The listener fires only on page changes, so the title and snapchat state for p are set
        // here directly.
        refreshPageState(p)
    }

    private fun refreshPageState(position: Int) {
        val c = albumList?.size
        // With 5 entries, page index 2 shows "3/5"; a single entry shows no count.
        title_bar.setTitle(if (c == 1) "" else "${position + 1}/$c")

        val entity = albumList?.get(position)
        // show_type 3 marks a snapchat item
        iv_album_snapchat.isSelected = entity != null && entity.show_type == 3
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_album_snapchat -> {
                val entity = albumList?.get(position)
                // toggle between snapchat (3) and normal (1)
                if (entity != null && entity.show_type == 3) {
                    // The flag changes on the entity inside albumList itself, so it stays when the
                    // user swipes away and back.
                    entity.show_type = 1
                } else entity?.show_type = 3
                iv_album_snapchat.isSelected = entity != null && entity.show_type == 3
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Playback is released with the view, and paused or resumed below as the fragment is
        // hidden or shown.
        JCVideoPlayer.releaseAllVideos()
    }

    override fun onInvisible() {
        super.onInvisible()
        JCVideoPlayer.goOnPlayOnPause()
    }

    override fun onVisible() {
        super.onVisible()
        JCVideoPlayer.goOnPlayOnResume()
    }

    class Param : ParamBinder {
        override fun bindParam(any: Any) {
            with(any as AlbumPreviewFragment) {
                // Both values come from the arguments bundle under "album_position" and
                // "album_list"; with no arguments the !! throws.
                arguments!!.run {
                    position = getInt("album_position")
                    albumList = getParcelableArrayList("album_list")
                }
            }
        }
    }

    class Route : RouteRegister {
        override fun registerRoute(routes: MutableMap<String, RouteMeta>) {
            var meta = RouteMeta.of(RouteType.FRAGMENT, AlbumPreviewFragment::class.java, "liudao://album/preview")
            routes[meta.path] = meta
        }
    }
}

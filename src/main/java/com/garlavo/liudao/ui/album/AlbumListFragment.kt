/*
 * Shows a user's albums in a two-column staggered grid backed by a paged view model, with
 * pull-to-refresh and a toast for each view-model message. Route parameters are injected in
 * setupView and copied into the view model before the first refresh. The first onRefreshed builds
 * the adapter chain once: the album adapter, wrapped in an empty-view adapter, wrapped in the
 * load-more adapter. Later refreshes only notify that chain. Item clicks record thumbnail screen
 * bounds and open the album viewer. Album change events from RxBus update item status, and their
 * subscription is released in onDestroyView.
 */
package com.garlavo.liudao.ui.album

import android.arch.lifecycle.Observer
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.garlavo.liudao.R
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.adapter.AlbumListAdapter6
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.base.PagedListViewModel.RefreshRange
import com.garlavo.liudao.event.AlbumChangeEvent
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.router.FragmentStarter
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegistry
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils

import kotlinx.android.synthetic.main.fragment_album_list.*

/**
 * 相册列表
 */
class AlbumListFragment : BaseListFragment<AlbumListViewModel, AlbumListAdapter6>() {
    // Owner of the albums; copied into the view model and passed to the viewer route, and may be
    // null if no argument supplies it.
    @JvmField
    var userId: String? = null
    // Only used to pick the pronoun for the title.
    @JvmField
    var userSex: Int = 0
    // Values 2, 3 and 4 select a pronoun-based title; any other value, including the default 1,
    // gives the generic title.
    @JvmField
    var albumType: Int = 1

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the disposable added in subscribeEvents so change events no longer reach a
        // destroyed view.
        RxBus.getInstance().unregister(this)
    }

    override fun setupView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goBack()
            }
        })

        // Must run before the view model is configured, or it would receive the field defaults
        // instead of the route values.
        Router.getInstance().inject(this)

        with(viewModel) {
            userId = this@AlbumListFragment.userId
            albumType = this@AlbumListFragment.albumType
        }

        val pronoun = genderPronoun(userSex)

        // For example, albumType 3 gives the pronoun followed by "的行头".
        val title = when (albumType) {
            2 -> "$pronoun" + "的姿态"
            3 -> "$pronoun" + "的行头"
            4 -> "$pronoun" + "的才艺"
            else -> "相册列表"
        }

        title_bar.setTitle(title)

        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                viewModel.refresh()
            }
        })
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        // The first load starts only when the fragment is lazily initialised, not in setupView.
        pr_layout.autoRefresh()
    }

    override fun initView() {
        super.initView()
        viewModel.getRangeLiveData()?.observe(this, object : Observer<RefreshRange> {
            override fun onChanged(curr: RefreshRange?) {
                // Rebinds only the reported range rather than the whole list.
                curr?.let { loadMoreAdapter?.notifyItemRangeChanged(curr.start, curr.count) }
            }
        })

        viewModel.messageLiveData.observe(this, object : Observer<String> {
            override fun onChanged(message: String?) {
                UiUtils.showToast(hostContext, message)
            }
        })
    }

    override fun onRefreshed() {
        // A null adapter means this is the first completed refresh, so the layout, decoration and
        // adapter chain are set up exactly once.
        if (data == null) {
            data = AlbumListAdapter6(hostContext, viewModel.getItems(), R.layout.recycler_item_album)
            val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            rv_album_list.layoutManager = layoutManager

            val screenWidth = ScreenUtils.getScreenWidth(hostContext)
            // The decoration needs the screen width to derive the outer gap of each column.
            rv_album_list.addItemDecoration(ItemOffsetDecoration(screenWidth))

            val emptyViewAdapter = object : EmptyViewAdapter(hostContext, data) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无相册"
                }
            }
            emptyViewAdapter.setEmptyLayout(R.layout.view_loading_data_empty)
            // The load-more adapter wraps the empty-view adapter, and it is the outermost adapter
            // given to the RecyclerView.
            initLoadMoreAdapter(emptyViewAdapter)

            rv_album_list.adapter = loadMoreAdapter

            data?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val albumList = viewModel.getItems()

                    // Off-screen rows have no attached view, so their entity gets an empty Rect
                    // with all sides zero.
                    albumList.forEachIndexed { index, albumListEntity ->
                        val thumbRect = Rect()
                        val imageView: ImageView? = layoutManager.findViewByPosition(index)?.findViewById(R.id.iv_album_avatar)
                        imageView?.getGlobalVisibleRect(thumbRect)

                        albumListEntity.bounds = thumbRect
                    }

                    // Passes the whole list with the bounds just computed, plus the clicked
                    // position, to the viewer route.
                    Router.getInstance().buildBundleRequest("liudao://album/view")
                            .put("album_type", albumType)
                            .put("album_position", position)
                            .put("album_list", albumList)
                            .put("user_id", userId)
                            .callback(FragmentStarter(this@AlbumListFragment))
                            .navigate()
                }
            })

            data?.setOnAlbumClickListener(object : AlbumListAdapter6.OnAlbumClickListener {
                override fun onAlbumClick(item: AlbumListEntity) {
                    // 点赞相册
                    if (item.is_praise != 1) {
                        // Only albums not already marked as praised are sent, so repeated taps do
                        // not praise twice.
                        viewModel.praiseAlbum(item)
                    }

                }
            })
        } else {
            // Data is already attached to the existing chain, so a full rebind is enough.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun onPageLoaded() {
        // Stops the pull-to-refresh indicator once a page has arrived.
        pr_layout.finishRefresh()
    }

    override fun getLayoutId(): Int = R.layout.fragment_album_list



    override fun subscribeEvents() {
        super.subscribeEvents()

        // 相册状态变化时刷新列表
        RxBus.getInstance().addDisposable(this,
                RxBus.getInstance().toObservable(AlbumChangeEvent::class.java)
                        .subscribeWith(object : RxBusObserver<AlbumChangeEvent>() {
                            override fun onEvent(event: AlbumChangeEvent) {
                                // Updates the matching entity in the view model's list, then
                                // redraws every row since the changed position is not known here.
                                viewModel.updateAlbumStatus(event.albumId, event.type)

                                loadMoreAdapter?.notifyDataSetChanged()
                            }
                        }))
    }

    class Route : RouteRegistry {
        override fun registerRoute(registryMap: MutableMap<String, RouteMeta>) {
            val routeMeta = RouteMeta.of(RouteType.FRAGMENT, AlbumListFragment::class.java, "liudao://album/list")
            registryMap.set(routeMeta.path, routeMeta)
        }
    }

    class Param : ParamBinder {
        override fun bindParam(binder: Any?) {
            val fragment = binder as AlbumListFragment

            // Throws if the fragment has no arguments; getInt yields 0 for a missing key, so
            // albumType then falls back to the generic title.
            fragment.arguments!!.apply {
                fragment.userId = getString("user_id")
                fragment.userSex = getInt("user_sex")
                fragment.albumType = getInt("album_type")
            }
        }
    }

    class ItemOffsetDecoration internal constructor(private val screenWidth: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // 图片宽度 334 dp ，分页左右留白 30 dp
            val cardWidth = ScreenAdapter.adaptWidth(334)
            val cardMargin = ScreenAdapter.adaptWidth(30)

            // 左右间距 (cardMargin - (screenWidth /2 - cardWidth) /2) * 2
            val px = 2 * (cardMargin - (screenWidth / 2 - cardWidth) / 2)

            val params = view.layoutParams as StaggeredGridLayoutManager.LayoutParams

            // 第一列留左边距，第二列留右边距
            if (params.spanIndex == 0) {
                outRect.left = px
            } else {
                outRect.right = px
            }

            // Every item gets a top gap of 0.8 of the margin, so a margin of 45 gives 36.
            outRect.top = (cardMargin * 0.8f).toInt()
        }


    }
}

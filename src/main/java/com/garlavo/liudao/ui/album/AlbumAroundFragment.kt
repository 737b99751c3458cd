/*
 * Shows the user's album for one of three tab-selected album types (2, 3 or 4) as a two-column
 * staggered grid with a cover header and an empty-state view, and drives adding, editing,
 * reordering, previewing and cover-setting through dialogs, routes and activity results. The view
 * model supplies items and LiveData; initView wires its observers, initEvent and initData set
 * listeners and start the first pull-refresh, and onRefreshed builds the adapter chain once and
 * later only re-notifies it. Uploads go through the view model's requestHelper, whose result is
 * caught by AlbumAddObserver, which asks for a description before calling addAlbums. coverId and
 * albumType are shared by the header, adapter, routes and upload calls.
 */
package com.garlavo.liudao.ui.album

import android.arch.lifecycle.Observer
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.AlbumListAdapter3
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.event.NameHolder
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.ui.GLCaptureActivity
import com.garlavo.liudao.ui.VideoCutActivity
import com.garlavo.liudao.widget.AlbumEditDialog
import com.garlavo.liudao.widget.CustomActionDialog
import com.garlavo.liudao.widget.ReorderTouchCallback
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.adapter.recyclerview.wrapper.HeaderAdapter
import com.renvafen.albums.selector.bean.Album
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.RouteRegister
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.tablayout.listener.TabSelectListener
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.AlertDialog
import kotlinx.android.synthetic.main.fragment_album_around.*

class AlbumAroundFragment : BaseListFragment<AlbumListViewModel, AlbumListAdapter3>() {

    // Id of the cover album, written both by the NameHolder bus event and by coverAlbumLiveData,
    // whichever arrives last; passed to the adapter through setAlbumId and to the preview route.
    private var coverId: String? = null
    // Set only after the cover sheet's upload choice; while true, AlbumAddObserver passes 1 as the
    // last argument of addAlbums instead of null. onAddClick clears it.
    private var uploadPending: Boolean = false
    // Holds the picked video between the picker result and the VideoCutActivity result (request
    // code 12), where its flag is read.
    private var selectedAlbum: Album? = null
    // Set when a preview is opened so that the next onVisible re-runs onRefreshed once.
    private var needsRefresh: Boolean = false
    // Tab index plus 2, so tabs 0, 1 and 2 map to types 2, 3 and 4; mirrored into
    // viewModel.albumType.
    private var albumType: Int = 2

    companion object

    // Registers this fragment under the album-around path so the router can look it up by that
    // string; the map key is taken from the built RouteMeta, so it always equals the path passed
    // to RouteMeta.of.
    open class Route : RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            val routeInfo = RouteMeta.of(RouteType.FRAGMENT, AlbumAroundFragment::class.java, "liudao://album/around")
            routeMap[routeInfo.path] = routeInfo
        }
    }

    // Listens on the RxBus for NameHolder events and copies their name into coverId; the
    // subscription is registered under this fragment and removed in onDestroyView.
    override fun subscribeEvents() {
        super.subscribeEvents()
        RxBus.getInstance().register(this, RxBus.getInstance().toObservable(NameHolder::class.java)
                .subscribeWith(object : RxBusObserver<NameHolder>() {

                    override fun onEvent(event: NameHolder) {
                        coverId = event.name
                    }

                })
        )
    }

    // Hooks the view model's LiveData to the UI; each observer is bound to this fragment's
    // lifecycle, and the nullable ones are skipped when the view model leaves them null.
    override fun initView() {
        super.initView()
        viewModel.rangeLiveData?.observe(this, Observer { range ->
            if (range != null) {
                // Notifies the outermost adapter, so range.start must already be in that adapter's
                // positions.
                loadMoreAdapter?.notifyItemRangeChanged(range.start, range.count)
            }
        })
        // A null value hides the upload icon, the same as false.
        viewModel.hasAlbumsLiveData?.observe(this, Observer { hasAlbums ->
            iv_album_upload.setVisible(hasAlbums ?: false)
        })
        viewModel.coverAlbumLiveData?.observe(this, Observer { coverAlbum ->
            coverId = coverAlbum?.album_id
        })
        viewModel.requestHelper?.let {
            // Uploaded items arrive here; AlbumAddObserver shows the description dialog before
            // they are saved.
            it.albumList?.observe(this, AlbumAddObserver(this))
        }
        // A successful settings call dismisses the loading shown before it, shows a toast and
        // reloads the list.
        viewModel.resultLiveData?.observe(this, Observer<Any> { _ ->
            hostActivity.dismissLoading()
            UiUtils.showToast(hostContext, "设置成功")
            refreshData()
        })
        // Used for completed actions without a toast, such as deletions and edits; still reloads
        // the list.
        viewModel.eventLiveData.observe(this, Observer<Any> { _ ->
            hostActivity.dismissLoading()
            refreshData()
        })
        // Error and info messages also end any loading that was showing.
        viewModel.messageLiveData.observe(this, Observer<String> { message ->
            hostActivity.dismissLoading()
            UiUtils.showToast(hostContext, message)
        })
    }

    // Fills the three tabs and starts the first refresh; the tab order must stay aligned with the
    // albumType mapping below.
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        val tabs = arrayOf("姿态展示", "行头展示", "才艺展示")
        tab_album_around.setTabData(tabs)
        tab_album_around.setOnTabSelectListener(object : TabSelectListener {
            override fun onTabSelect(position: Int) {
                // While a cover album exists without a thumb, switching is refused: the tab is
                // forced back to albumType - 2 (the currently shown tab) and the cover dialog is
                // shown instead.
                if (!showFailedFooter()) {
                    tab_album_around.setCurrentTab(albumType - 2)
                    return
                }
                // Example: tapping the second tab (position 1) gives albumType 3, which the view
                // model uses for the reload triggered next.
                albumType = position + 2
                viewModel.albumType = albumType
                pr_layout.startRefresh()
            }

            override fun onTabReselect(position: Int) {
            }
        })

        pr_layout.startRefresh()
    }

    // Sets click handlers for back, pull-refresh, the red-packet title action and the upload icon,
    // and seeds viewModel.albumType before any refresh runs.
    override fun initEvent(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Back on the title bar leaves only when no cover without a thumb is pending.
                if (showFailedFooter()) {
                    pop()
                }
            }
        })
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                refreshData()
            }
        })
        title_bar.setRightTitleClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The red-packet action needs at least one item in the list.
                if (viewModel.items.isEmpty()) {
                    UiUtils.showToast(hostContext, "请先上传图片/视频")
                    return
                }
                val userInfo = LocalDataCache.userInfoEntity
                // Only users with video_auth equal to 1 may choose a red-packet item; everyone
                // else is offered the auth route instead.
                if (userInfo != null && userInfo.video_auth == 1) {
                    CustomActionDialog(hostContext).show3()
                            .setMessage("可以把一张照片（或视频）设为红包照片，他人查看需付${formatDecimal(userInfo.album_packet_price.toDouble())}金币红包")
                            .setPositiveButton("设置红包照片", object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    // select_type 2 with target level 2 sends the chosen item back
                                    // to onFragmentResult under request code 2.
                                    Router.getInstance().buildBundleRequest("liudao://album/select")
                                            .put("album_type", albumType)
                                            .put("select_type", 2)
                                            .setCallback(FragmentRouter(this@AlbumAroundFragment)
                                                    .setTargetLevel(2)).navigate()
                                }
                            })
                            .setCanceledOnTouchOutside(true)
                            .show()
                } else {
                    CustomActionDialog(hostContext).show3()
                            .setMessage("通过人工视频认证后可用此功能")
                            .setPositiveButton(getString(R.string.to_auth), object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    Router.getInstance().buildRequest("liudao://auth").setCallback(FragmentRouter(this@AlbumAroundFragment)).navigate()
                                }
                            })
                            .setCanceledOnTouchOutside(true)
                            .show()
                }
            }
        })
        iv_album_upload.setOnClickListener { onAddClick() }
        viewModel.albumType = albumType
    }

    // Offers camera capture or gallery pick, each behind a runtime-permission request; refused
    // when the list holds exactly 50 items.
    private fun onAddClick() {
        val itemCount = viewModel.items.size
        if (itemCount == 50) {
            UiUtils.showToast(hostContext, "相册数量已达限制")
            return
        }
        ActionSheet(hostContext).initSheet().addItem("拍摄", "#333333", object : ActionSheet.ActionSheetListener {
            override fun onItemClick(position: Int) {
                // Capture needs camera, storage and microphone; the capture screen starts only
                // when all were granted, and its result returns under request code 22.
                XXPermissions.with(hostActivity)
                        .permission(Permission.CAMERA)
                        .permission(Permission.Group.STORAGE)
                        .permission(Permission.RECORD_AUDIO)
                        .request(object : OnPermission {
                            override fun hasPermission(granted: List<String>, isAll: Boolean) {
                                if (isAll) {
                                    startActivityForResult(Intent(hostContext, GLCaptureActivity::class.java), 22)
                                }
                            }

                            override fun noPermission(denied: List<String>, quick: Boolean) {
                                // Picks the hint from the first denied permission: camera, then
                                // audio, otherwise storage.
                                AlertDialog(hostContext).create().setTitle("温馨提示").setMessage(
                                        when {
                                            !denied.isEmpty() && denied[0] == Permission.CAMERA ->
                                                getString(R.string.apply_permission_camera_hint)
                                            !denied.isEmpty() && denied[0] == Permission.RECORD_AUDIO ->
                                                getString(R.string.apply_permission_audio_hint)
                                            else ->
                                                getString(R.string.apply_permission_storage_hint)
                                        }).setNegativeButton(getString(R.string.cancel), null)
                                        .setPositiveButton("带我去设置", object : View.OnClickListener {
                                            override fun onClick(v: View?) {
                                                XXPermissions.gotoPermissionSettings(hostContext)
                                            }
                                        }).show()
                            }

                        })
            }
        }).addItem("从相册中选择", "#333333", object : ActionSheet.ActionSheetListener {
            override fun onItemClick(position: Int) {
                XXPermissions.with(hostActivity)
                        .permission(Permission.Group.STORAGE)
                        .request(object : OnPermission {
                            override fun hasPermission(granted: List<String>, isAll: Boolean) {
                                // Runs the gallery picker whose result is handled under
                                // REQUEST_ALBUM in onActivityResult.
                                pickAlbumMedia(2, 1, false, false, true)
                            }

                            override fun noPermission(denied: List<String>, quick: Boolean) {
                                AlertDialog(hostContext).create().setTitle("温馨提示")
                                        .setMessage(getString(R.string.apply_permission_storage_hint))
                                        .setNegativeButton(getString(R.string.cancel), null)
                                        .setPositiveButton("带我去设置", object : View.OnClickListener {
                                            override fun onClick(v: View?) {
                                                XXPermissions.gotoPermissionSettings(hostContext)
                                            }
                                        }).show()
                            }

                        })
            }
        }).setCanceledOnTouchOutside(true).show()
        // Runs right after the sheet is shown, not after a choice, so any earlier cover-upload
        // mark is cleared before this add.
        uploadPending = false
    }

    // Returns true when leaving or switching is allowed; returns false and shows the set-cover
    // dialog when the cover album exists but has a null thumb. A null cover album counts as
    // allowed.
    private fun showFailedFooter(): Boolean {
        val coverValue = viewModel.coverAlbumLiveData?.value
        if (coverValue != null && coverValue.thumb == null) {
            CustomActionDialog(hostContext).show3().setMessage("你还未设置封面")
                    .setPositiveButton("设置封面", object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            showEmptyFooter()
                        }
                    })
                    .setCanceledOnTouchOutside(true)
                    .show()
            return false
        }
        return true
    }

    // Cover choices: upload a new photo (marking uploadPending so the saved item is sent with 1),
    // or pick an existing one through the select route, whose result returns under request code 1.
    private fun showEmptyFooter() {
        ActionSheet(hostContext).initSheet().addItem("上传照片", "#333333", object : ActionSheet.ActionSheetListener {
            override fun onItemClick(position: Int) {
                pickAlbumMedia(0, 1, false, true, false)
                uploadPending = true
            }
        }).addItem("从现有的照片中选取", "#333333", object : ActionSheet.ActionSheetListener {
            override fun onItemClick(position: Int) {
                Router.getInstance().buildBundleRequest("liudao://album/select")
                        .put("album_type", albumType)
                        .put("select_type", 1)
                        .setCallback(FragmentRouter(this@AlbumAroundFragment)
                                .setTargetLevel(1)).navigate()
            }
        }).setCanceledOnTouchOutside(true).show()
    }

    override fun getLayoutId(): Int = R.layout.fragment_album_around

    // Applies a refresh deferred by opening a preview, then clears the flag so it runs once.
    override fun onVisible() {
        super.onVisible()
        if (needsRefresh) {
            onRefreshed()
            needsRefresh = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.getInstance().unregister(this)
    }

    // Handles items picked in the select route: request 1 goes to deleteAlbum with the parcel as
    // read, request 2 to deleteAlbumById only when a parcel was returned. A null Bundle does
    // nothing; loading is ended by the view model's observers.
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {
                if (data != null) {
                    val album = data.getParcelable<AlbumListEntity>("selected_album")
                    hostActivity.showLoading()
                    viewModel.deleteAlbum(album)
                }
            }
            2 -> {
                if (data != null) {
                    val coverAlbum = data.getParcelable<AlbumListEntity>("selected_album")
                    if (coverAlbum != null) {
                        hostActivity.showLoading()
                        viewModel.deleteAlbumById(coverAlbum.album_id)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only the first picked item's mediaType decides the path: type 2 goes through the
            // video cutter first, anything else uploads the whole list at once.
            REQUEST_ALBUM -> {
                data?.let {
                    val albums = data.getParcelableArrayListExtra<Album>("select_result")
                    if (albums != null && albums.isNotEmpty()) {
                        val album = albums[0]
                        if (album.mediaType == 2) {
                            selectedAlbum = album
                            val path = selectedAlbum?.path
                            // A missing duration is sent as 0.
                            val duration = selectedAlbum?.duration ?: 0
                            startActivityForResult(Intent(hostContext, VideoCutActivity::class.java)
                                    .putExtra("video_path", path)
                                    .putExtra("video_duration", duration), 12)
                        } else {
                            hostActivity.showLoading()
                            viewModel.requestHelper?.uploadAlbumFiles(albums, 3)
                        }
                    }
                }
            }
            22 -> {
                data?.let {
                    // output_type 1 uploads a photo and 2 a video; any other value, including the
                    // default 0, does nothing.
                    val outputType = data.getIntExtra("output_type", 0)
                    val outputPath = data.getStringExtra("output_path")
                    when (outputType) {
                        1 -> {
                            hostActivity.showLoading()
                            viewModel.requestHelper?.uploadAlbum(outputPath, 3)
                        }
                        2 -> {
                            hostActivity.showLoading()
                            viewModel.requestHelper?.uploadVideo(outputPath, 4)
                        }
                        else -> {}
                    }
                }
            }
            12 -> {
                data?.let {
                    val outPath = data.getStringExtra("video_out_path")
                    hostActivity.showLoading()
                    // Uploads the cut video; a missing picked album sends false as the flag.
                    viewModel.requestHelper?.uploadVideo(outPath, 4, selectedAlbum?.flag ?: false)
                }
            }
        }
    }

    // Back is held, and the cover dialog shown, while a cover album exists without a thumb.
    override fun onBackPressedSupport(): Boolean = !showFailedFooter()

    // On the first call builds the grid, decoration, empty view, header, drag helper and click
    // handlers; later calls only push the current coverId to the adapter and redraw.
    override fun onRefreshed() {
        if (data == null) {
            data = AlbumListAdapter3(hostContext, viewModel.items, R.layout.recycler_item_album_around)
            val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            val recyclerView = rv_album_list
            recyclerView.layoutManager = layoutManager
            // Screen width in pixels, used for the column-spacing maths below.
            val paddingDistance = ScreenUtils.getScreenWidth(hostContext).toFloat()
            rv_album_list.addItemDecoration(object : RecyclerView.ItemDecoration() {

                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val position = parent.getChildAdapterPosition(view)
                    // Position 0 is skipped because the header takes it; with no items only the
                    // empty view is shown, so no offsets are applied.
                    if (position != 0 && !viewModel.items.isEmpty()) {
                        val desiredWidth = ScreenAdapter.adaptWidth(334)
                        val real = ScreenAdapter.adaptWidth(30)
                        // Gap between the half-screen column and the adapted item width,
                        // subtracted from the adapted margin and doubled. Example: width 750 with
                        // adapted values 334 and 30 gives 2 * (30 - (375 - 334) / 2) = 2 * (30 -
                        // 20.5) = 19 pixels.
                        val pushDistance = 2 * (real - (paddingDistance / 2 - desiredWidth) / 2)
                        val params = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
                        // The left column is pushed in from the left edge, the right column from
                        // the right edge.
                        if (params.spanIndex == 0) {
                            outRect.left = pushDistance.toInt()
                        } else {
                            outRect.right = pushDistance.toInt()
                        }
                        // Positions 1 and 2 get no top offset; every later item gets 0.8 of the
                        // adapted margin.
                        if (position > 2) {
                            outRect.top = (real * 0.8f).toInt()
                        }
                    }
                }

            })
            // Shown instead of items when the list is empty; title and picture follow albumType,
            // and the picture also follows LocalDataCache.sex2 and the user's attribute.
            val wrappedAdapter = object : EmptyViewAdapter(hostContext, data) {
                override fun bindEmptyView(emptyView: View) {
                    super.bindEmptyView(emptyView)
                    var emptyTip = "暂无图片/视频~"
                    emptyView.findViewById<TextView>(R.id.tv_empty_title).text = when (albumType) {
                        2 -> "你还没有上传过姿态展示哦"
                        3 -> "你还没有上传过行头展示哦"
                        4 -> "你还没有上传过才艺展示哦"
                        else -> emptyTip
                    }
                    val sex = LocalDataCache.sex2
                    val attribute = LocalDataCache.userInfoTable.attribute
                    // Type 2 and 3 pick one of four pictures: sex 2 with attribute 3, sex 2 only,
                    // attribute 3 only, or neither; unknown types use the generic picture.
                    val emptyPic = when (albumType) {
                        2 ->
                            if (sex == 2 && attribute == 3) {
                                R.drawable.ic_album_posture_empty4
                            } else if (sex == 2) {
                                R.drawable.ic_album_posture_empty2
                            } else if (attribute == 3) {
                                R.drawable.ic_album_posture_empty3
                            } else {
                                R.drawable.ic_album_posture_empty
                            }
                        3 ->
                            if (sex == 2 && attribute == 3) {
                                R.drawable.ic_album_outfit_empty4
                            } else if (sex == 2) {
                                R.drawable.ic_album_outfit_empty2
                            } else if (attribute == 3) {
                                R.drawable.ic_album_outfit_empty3
                            } else {
                                R.drawable.ic_album_outfit_empty
                            }
                        4 -> when {
                            sex == 2 && attribute == 3 -> R.drawable.ic_album_art_empty3
                            sex == 2 -> R.drawable.ic_album_art_empty2
                            attribute == 3 -> R.drawable.ic_album_art_empty3
                            else -> R.drawable.ic_album_art_empty
                        }
                        else -> R.drawable.ic_empty_data
                    }
                    emptyView.findViewById<ImageView>(R.id.iv_album_empty)
                            .setImageResource(emptyPic)
                    // The empty view's upload button runs the same flow as the upload icon,
                    // including the 50-item limit.
                    emptyView.findViewById<Button>(R.id.btn_upload_album)
                            .setOnClickListener { onAddClick() }
                }
            }
            wrappedAdapter.setEmptyLayout(R.layout.layout_album_show_empty)
            // Header above the grid with the cover button; it reads coverAlbumLiveData each time
            // it is bound.
            val headerAdapter = object : HeaderAdapter(hostContext, wrappedAdapter) {
                override fun bindHeaderView(headerView: View) {
                    super.bindHeaderView(headerView)
                    val flSetCover = headerView.findViewById<FrameLayout>(R.id.fl_set_cover)
                    val tvSetCover = headerView.findViewById<TextView>(R.id.tv_set_cover)
                    val coverProperty: AlbumListEntity? = viewModel.coverAlbumLiveData?.value
                    val authState = coverProperty?.auth_stats
                    val typeName = when (albumType) {
                        2 -> "姿态"
                        3 -> "行头"
                        4 -> "才艺"
                        else -> "相册"
                    }
                    // Hidden when there is no cover album.
                    flSetCover.setVisible(coverProperty != null)
                    // An auth_stats of 0 disables the button and greys it; null or any other value
                    // keeps it enabled with the brown style (ARGB 0xFFB39881).
                    flSetCover.isEnabled = (authState == null || authState != 0)
                    flSetCover.setBackgroundResource(if (authState == null || authState != 0) R.drawable.btn_album_set_cover else R.drawable.btn_album_set_cover2)
                    tvSetCover.setTextColor(if (authState == null || authState != 0) 0xFFB39881.toInt() else 0xFFAAAAAA.toInt())
                    // The tip icon on the left shows only while the cover has no thumb.
                    tvSetCover.setCompoundDrawablesWithIntrinsicBounds(if (coverProperty?.thumb != null) 0 else R.drawable.ic_tip_brown, 0, 0, 0)
                    // Template choice: thumb present means change, absent means set; auth_stats 0
                    // overrides both with the change-under-review text. %1$s is filled with the
                    // type name.
                    var template = if (coverProperty?.thumb != null) "点击更换%1\$s封面" else "点击设置%1\$s封面"
                    if (authState != null && authState == 0) {
                        template = "点击更换%1\$s封面(审核中)"
                    }
                    tvSetCover.text = String.format(template, typeName)
                    flSetCover.setOnClickListener { showEmptyFooter() }
                }
            }
            headerAdapter.setHeaderView(UiUtils.inflateView(hostContext, R.layout.header_album_set_cover))
            setAdapter(headerAdapter)
            // Long-press dragging is off, so the helper starts no drag by itself; it is handed to
            // the adapter below.
            val helper = ItemTouchHelper(ReorderTouchCallback(data).apply {
                setLongPressDragEnabled(false)
            })
            helper.attachToRecyclerView(rv_album_list)
            data?.apply {
                setItemTouchHelper(helper)
                // Gives the item adapter the outermost adapter, so it can notify positions that
                // include the wrappers.
                setWrappedAdapter(loadMoreAdapter)
                this.setAlbumId(coverId)
            }
            // The RecyclerView gets loadMoreAdapter rather than headerAdapter.
            rv_album_list.adapter = loadMoreAdapter
            data?.itemClickListener = object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // album_position is the clicked position minus one; the full item list and
                    // coverId go along so the preview can page through them.
                    Router.getInstance().buildBundleRequest("liudao://album/preview2")
                            .put("album_type", albumType)
                            .put("album_position", position - 1)
                            .put("album_list", viewModel.items)
                            .put("album_cover_id", coverId)
                            .setCallback(FragmentRouter(this@AlbumAroundFragment)).navigate()
                    needsRefresh = true
                }
            }
            // Editing reuses the upload dialog pre-filled with the item's thumb and text;
            // confirming sends the new description with the item's id.
            data?.setListener(object : AlbumListAdapter3.OnEditListener {
                override fun onEdit(item: AlbumListEntity) {
                    AlbumEditDialog(hostContext).initViews()
                            .loadAvatar(item.thumb)
                            .setSnapVisible(item.show_type == 3)
                            .setDescription(item.text)
                            .setCallback(object : AlbumEditDialog.DescriptionListener {
                                override fun onConfirm(desc: String) {
                                    hostActivity.showLoading()
                                    viewModel.updateAlbumInfo(item.album_id, desc)
                                }

                            })
                            .setCanceledOnTouchOutside(false)
                            .show()
                }
            })
            // The adapter calls this action to ask the view model to sort the albums.
            data?.setAction { viewModel.sortAlbums() }
        } else {
            data?.setAlbumId(coverId)
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    // Stops the pull-refresh animation once a page has loaded.
    override fun onPageLoaded() {
        pr_layout.finishRefresh()
    }

    // Generic over T so it can observe the helper's LiveData; it acts only when the value is a
    // non-empty List, whose first element is cast to AlbumAddEntity.
    class AlbumAddObserver<T>(private val fragment: AlbumAroundFragment) : Observer<T> {

        override fun onChanged(albumAddEntities: T?) {
            // Dismisses the loading shown before the upload for every emission, including null or
            // empty ones.
            fragment.hostActivity.dismissLoading()
            if (albumAddEntities is List<*> && !albumAddEntities.isEmpty()) {
                val albumListEntity = albumAddEntities[0] as AlbumAddEntity
                var saved = false
                AlbumEditDialog(fragment.hostContext).initViews()
                        .loadAvatar(if (albumListEntity.source_type == 2) albumListEntity.cover_url else albumListEntity.source_url2)
                        .setSnapVisible(albumListEntity.show_type == 3)
                        .setCallback(object : AlbumEditDialog.DescriptionListener {

                            override fun onConfirm(desc: String) {
                                fragment.hostActivity.showLoading()
                                // Saves every uploaded entity under the fragment's current
                                // albumType with the typed description.
                                fragment.viewModel.addAlbums(fragment.albumType, albumAddEntities as List<AlbumAddEntity>, desc,
                                        if (fragment.uploadPending) 1 else null)
                                // Read by the dismiss listener, which also runs after a confirm.
                                saved = true
                            }

                        }).setCanceledOnTouchOutside(false)
                        // an upload whose dialog closes without confirming is discarded
                        .setOnDismissListener { _ -> if (!saved) fragment.viewModel.requestHelper?.deleteAlbum(albumListEntity) }
                        .show()
            }
        }

    }

}

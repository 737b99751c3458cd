/*
 * Shows the user's album as a three-column grid and lets them add, reorder, open and delete its
 * photos and videos. Both the title-bar upload icon and the empty view's button open one action
 * sheet, which checks permissions and then starts capture (request 22) or the media picker. A
 * picked video goes to a cut screen (request 12) before upload. onActivityResult sends each result
 * to viewModel.requestHelper, and the LiveData observers hide the loading dialog and refresh the
 * list. onRefreshed builds the adapter chain once; later calls only notify it.
 */
package com.garlavo.liudao.ui.album

import android.Manifest
import android.arch.lifecycle.Observer
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.Button
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.adapter.AlbumListAdapter5
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.ui.GLCaptureActivity
import com.garlavo.liudao.ui.VideoCutActivity
import com.garlavo.liudao.widget.CenteredImageSpan
import com.garlavo.liudao.widget.CustomActionDialog
import com.garlavo.liudao.widget.ReorderTouchCallback
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.albums.selector.bean.Album
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.Router
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.AlertDialog
import kotlinx.android.synthetic.main.fragment_album_default.*

class AlbumDefaultFragment : BaseListFragment<AlbumListViewModel, AlbumListAdapter5>() {

    // Keeps the video chosen in the picker until the cut screen returns under request 12, so its
    // duration and flag can be used for that upload.
    private var selectedVideo: Album? = null
    // Set when a grid item opens the preview page, and cleared in onSupportVisible once the list
    // has been redrawn.
    private var needRefresh = false

    // Opens the add-media sheet, or shows a limit toast instead when the list holds exactly 50
    // items.
    private fun showLoadMoreFooter() {
        if (viewModel.items.size == 50) {
            UiUtils.showToast(context, "相册数量已达限制")
        } else {
            ActionSheet(context)
                .builder()
                .addItem("拍摄", "#333333") {
                    // Camera, storage and audio are requested together, and capture starts only
                    // when every one of them is granted.
                    XXPermissions.with(hostActivity)
                        .permission(Manifest.permission.CAMERA)
                        .permission(Permission.Group.STORAGE)
                        .permission(Manifest.permission.RECORD_AUDIO)
                        .request(object : OnPermission {
                            override fun hasPermission(granted: List<String>, all: Boolean) {
                                if (all) {
                                    startActivityForResult(Intent(context, GLCaptureActivity::class.java), 22)
                                }
                            }

                            override fun noPermission(denied: List<String>, never: Boolean) {
                                // Only the first denied permission picks the hint. Camera is
                                // checked first, then audio, and anything else gets the storage
                                // hint. For example, denied = [RECORD_AUDIO, CAMERA] shows the
                                // audio hint.
                                val hint: String = when {
                                    denied.isNotEmpty() && denied[0] == Manifest.permission.CAMERA -> {
                                        getString(R.string.apply_permission_camera_hint)
                                    }

                                    denied.isNotEmpty() && denied[0] == Manifest.permission.RECORD_AUDIO -> {
                                        getString(R.string.apply_permission_audio_hint)
                                    }

                                    else -> getString(R.string.apply_permission_storage_hint)
                                }
                                AlertDialog(context)
                                    .builder()
                                    .setTitle("温馨提示")
                                    .setMessage(hint)
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton("带我去设置") {
                                        // Sends the user to the system permission settings, since
                                        // a dialog here cannot grant the permission itself.
                                        XXPermissions.gotoPermissionSettings(context)
                                    }
                                    .show()
                            }

                        })
                }
                .addItem("从相册中选择", "#333333") {
                    XXPermissions.with(hostActivity)
                        .permission(Permission.Group.STORAGE)
                        .request(object : OnPermission {
                            override fun hasPermission(granted: List<String>, all: Boolean) {
                                // The pick count is 9 until the list reaches 41 items, then
                                // whatever room is left under 50. For example, 30 items gives 9,
                                // 41 gives 9 and 45 gives 5.
                                val canUpload = viewModel.items.size
                                pickAlbumMedia(2,
                                    if (canUpload > 40) 50 - canUpload else 9,
                                    false,
                                    false,
                                    true)
                            }

                            override fun noPermission(denied: List<String>, never: Boolean) {
                                AlertDialog(context)
                                    .builder()
                                    .setTitle("温馨提示")
                                    .setMessage(getString(R.string.apply_permission_storage_hint))
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton("带我去设置") {
                                        XXPermissions.gotoPermissionSettings(context)
                                    }
                                    .show()
                            }
                        })
                }
                .setCancelable(true)
                .show()
        }
    }

    // Sends each returned Intent to the matching upload path by request code. Every branch does
    // nothing when data is null.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ALBUM) { // 普通相册
            if (data != null) {
                val resultList = data.getParcelableArrayListExtra<Album>("select_result")
                // A missing or empty selection ends here, so resultList[0] below always has an
                // element.
                if (resultList?.isNotEmpty() != true) return
                val single = resultList[0]
                // Only the first item's mediaType is checked. Type 2 sends that one video to the
                // cut screen; any other type uploads the whole list as images with type 3.
                if (single.mediaType == 2) {
                    selectedVideo = single
                    startActivityForResult(Intent(context, VideoCutActivity::class.java)
                        .putExtra("video_path", selectedVideo?.path)
                        .putExtra("video_duration", selectedVideo?.duration ?: 0),
                        12)
                } else {
                    hostActivity.showLoading()
                    viewModel.requestHelper?.uploadAlbumFiles(resultList, 3)
                }
            }
        } else if (requestCode == 12) {
            // 视频剪切
            if (data != null) {
                val path = data.getStringExtra("video_out_path")
                hostActivity.showLoading()
                // The cut output is uploaded as type 4, and the picked video's flag is passed
                // along, defaulting to false.
                viewModel.requestHelper?.uploadVideo(path, 4, selectedVideo?.flag ?: false)
            }
        } else if (requestCode == 22) {
            // 拍摄
            if (data != null) {
                val type = data.getIntExtra("output_type", 0)
                val path = data.getStringExtra("output_path")
                // Output type 1 uploads as an image and type 2 as a video. Any other value,
                // including the missing-extra default of 0, uploads nothing and leaves the loading
                // dialog hidden.
                when (type) {
                    1 -> {
                        hostActivity.showLoading()
                        viewModel.requestHelper?.uploadAlbum(path, 3)
                    }

                    2 -> {
                        hostActivity.showLoading()
                        viewModel.requestHelper?.uploadVideo(path, 4)
                    }
                }
            }
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // A request-1 result carrying "selected_album" triggers a delete by that album's id. A
        // null album passes a null id on to deleteAlbumById.
        if (requestCode == 1) {
            if (data != null) {
                val album = data.getParcelable<AlbumListEntity>("selected_album")
                hostActivity.showLoading()
                viewModel.deleteAlbumById(album?.album_id)
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener { pop() }
        // A pull gesture calls refreshData, and onPageLoaded later stops the spinner.
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                refreshData()
            }
        })

        // An empty list only gets a toast. Users with video_auth == 1 are offered the red-packet
        // photo setting, which shows the price from LocalDataCache. Everyone else is pointed to
        // the auth page.
        title_bar.setRightTitleClickListener {
            if (viewModel.items.isEmpty()) {
                UiUtils.showToast(context, "清先上传图片/视频")
            } else {
                val entity = LocalDataCache.userInfoEntity
                if (entity != null && entity.video_auth == 1) {
                    CustomActionDialog(context)
                        .builder()
                        .setMessage("可以把一张照片（或视频）设为红包照片，他人查看需付${entity.album_packet_price.formatDecimal()}金币红包")
                        .setPositiveButton("设置红包照片") {
                            // Opens the selection page in album type 1 and select type 2. The
                            // FragmentRouter callback with target level 1 routes that page's
                            // result back to this fragment.
                            Router.getInstance().buildRequest("liudao://album/select")
                                .with("album_type", 1)
                                .with("select_type", 2)
                                .callback(FragmentRouter(this).setTargetLevel(1))
                                .navigate()
                        }
                        .setCanceledOnTouchOutside(true)
                        .show()
                } else {
                    CustomActionDialog(context)
                        .builder()
                        .setMessage("通过人工视频认证后可用此功能")
                        .setPositiveButton(getString(R.string.to_auth)) {
                            Router.getInstance()
                                .build("liudao://auth")
                                .callback(FragmentRouter(this))
                                .navigate()
                        }
                        .setCanceledOnTouchOutside(true)
                        .show()
                }
            }
        }

        iv_album_upload.setOnClickListener {
            showLoadMoreFooter()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Starts the first load through the same pull-refresh path a user gesture would take.
        pr_layout.startRefresh()
        val span = SpannableStringBuilder("被标记“标签”的照片，请点击“移至360°展示”；24小时内不处理，将自动转移")
        // Offsets 4 to 6 cover the two characters inside the first pair of quotes, so the tag icon
        // replaces that word. The offsets must change if the text changes.
        span.setSpan(CenteredImageSpan(context, R.drawable.ic_album_move_tag), 4, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        tv_album_move.text = span
    }

    override fun initView() {
        super.initView()
        viewModel.hasAlbumsLiveData?.observe(this, Observer<Boolean> {
            // The upload icon stays hidden until the view model reports albums, and a null value
            // counts as false.
            iv_album_upload.setVisible(it ?: false)
        })
        viewModel.hasChangedAlbumsLiveData?.observe(this, Observer<Boolean> {
            tv_album_move.setVisible(it ?: false)
        })

        viewModel.requestHelper?.albumList?.observe(this, Observer<List<AlbumAddEntity>> {
            // Albums returned by an upload are added to the list with the value 1.
            viewModel.addAlbums(1, it)
        })

        // Success and plain events both clear the loading dialog and reload the list; only success
        // also shows a toast.
        viewModel.resultLiveData?.observe(this, Observer<Any> {
            hostActivity.hideLoading()
            UiUtils.showToast(context, "设置成功")
            refreshData()
        })
        viewModel.eventLiveData.observe(this, Observer<Any> {
            hostActivity.hideLoading()
            refreshData()
        })
        // Error messages from the view model clear the loading dialog, so a failed upload or
        // delete does not leave it showing.
        viewModel.messageLiveData.observe(this, Observer<String> {
            hostActivity.hideLoading()
            UiUtils.showToast(context, it)
        })
    }

    // data starts out null, so the first call builds the grid, the decoration, the empty-view
    // wrapper, the drag helper and the listeners. Every later call only redraws the existing
    // items.
    override fun onRefreshed() {
        if (data == null) {
            data = AlbumListAdapter5(context, viewModel.items, R.layout.recycler_item_album_default)
            val gridLayoutManager8 = GridLayoutManager(context, 3)
            rv_album_list.layoutManager = gridLayoutManager8
            // The full screen width is used as the row width that the decoration splits among
            // three columns.
            rv_album_list.addItemDecoration(AlbumGridDecoration(ScreenUtils.getScreenWidth(context)))

            setAdapter(object : EmptyViewAdapter(context, data) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    emptyView.findViewById<Button>(R.id.btn_upload_album).setOnClickListener {
                        showLoadMoreFooter()
                    }
                }
            }.apply {
                // The empty layout's upload button is wired up in onBindEmptyView above, so an
                // empty album still offers the add sheet.
                setEmptyLayout(R.layout.layout_album_default_empty)
            })
            //拖拽效果
            val reorderTouchCallback = ReorderTouchCallback(data)
            // Long-press drag is off, so the helper is handed to the adapter below instead of
            // being started by a long press.
            reorderTouchCallback.setLongPressDragEnabled(false)
            val itemTouchHelper = ItemTouchHelper(reorderTouchCallback)
            itemTouchHelper.attachToRecyclerView(rv_album_list)
            (data as AlbumListAdapter5?)?.itemTouchHelper = itemTouchHelper
            (data as AlbumListAdapter5?)?.adapter = loadMoreAdapter
            // loadMoreAdapter is read only after setAdapter has been given the empty-view wrapper,
            // and both the adapter and the list get that same instance.
            rv_album_list.adapter = loadMoreAdapter
            (data as AlbumListAdapter5?)?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, i: Int) {
                // The preview page gets the full item list and the tapped position. Setting
                // needRefresh makes the grid redraw when this fragment is shown again.
                Router.getInstance().buildRequest("liudao://album/preview2")
                    .with("album_type", 1)
                    .with("album_position", i)
                    .with("album_list", viewModel.items)
                    .callback(FragmentRouter(this@AlbumDefaultFragment))
                    .navigate()
                needRefresh = true
            }
            })

            (data as AlbumListAdapter5?)?.setOnMoveAction { viewModel.sortAlbums() }
        } else {
            // The adapter holds viewModel.items itself, so notifying is enough to show changed
            // contents.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun onPageLoaded() {
        pr_layout.finishRefresh()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // returning from the preview page rebuilds the list once
        if (needRefresh) {
            // data is already set at this point, so this only notifies the adapter and fetches
            // nothing.
            onRefreshed()
            needRefresh = false
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_album_default

    // Spaces a three-column grid inside contentWidth, but only for cells with a fixed positive
    // width. Column 0 gets spacing on the left; column 2 gets contentWidth/3 - spacing - width.
    // With contentWidth 1080, width 300 and spacing 30, eachSpacing is 60 and the three left
    // offsets are 30, 30 and 30.
    class AlbumGridDecoration(private val contentWidth: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val layoutParams = view.layoutParams
            if (layoutParams.width > 0) {
                val childAdapterPosition = parent.getChildLayoutPosition(view)
                val spacing = ScreenAdapter.adaptWidth(30)
                val totalSpacing = contentWidth - (layoutParams.width * 3 + spacing * (3 - 1))
                // This uses integer division, so an odd totalSpacing loses one pixel.
                val eachSpacing = totalSpacing / (3 - 1)
                if (childAdapterPosition % 3 == 0) {
                    outRect.left = spacing
                } else if ((childAdapterPosition + 1) % 3 == 0) {
                    outRect.left = eachSpacing - (eachSpacing - (contentWidth / 3 - spacing - layoutParams.width))
                } else {
                    outRect.left = eachSpacing - (contentWidth / 3 - spacing - layoutParams.width)
                }
                // Only positions 0 to 2, the first row, get a top margin, while every row gets the
                // bottom margin.
                if (childAdapterPosition < 3) {
                    outRect.top = ScreenAdapter.adaptHeight(26)
                }
                outRect.bottom = ScreenAdapter.adaptHeight(18)
            }
        }
    }

    open class Route : RouteRegister {
        override fun registerRoute(map: MutableMap<String, RouteMeta>) {
            val routeMeta = RouteMeta.of(RouteType.FRAGMENT, AlbumDefaultFragment::class.java, "liudao://album_1")
            map[routeMeta.path] = routeMeta
        }
    }

    companion object

}

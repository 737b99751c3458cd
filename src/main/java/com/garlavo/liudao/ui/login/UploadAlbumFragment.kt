/*
 * Runs the upload-album step of the login flow: a three-column grid shows the picked photos and
 * videos followed by an add tile, and the list is submitted through the view model. Media comes
 * from the camera screen, the gallery picker or the video cutter via onActivityResult and is
 * uploaded through the data model. It returns through its albumList LiveData, whose observer
 * appends it and re-places the add tile. albumList is one list shared by the adapter, the preview
 * route and the submit call. The add tile is taken out before preview and put back in onVisible
 * when pendingRefresh is set.
 */
package com.garlavo.liudao.ui.login

import android.arch.lifecycle.Observer
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.AlbumAddAdapter3
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.ui.GLCaptureActivity
import com.garlavo.liudao.ui.VideoCutActivity
import com.garlavo.liudao.widget.ItemTouchListener
import com.garlavo.liudao.widget.ReorderTouchCallback
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.albums.selector.bean.Album
import com.renvafen.router.RouteRegister
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.AlertDialog
import kotlinx.android.synthetic.main.fragment_upload_album.*

class UploadAlbumFragment : LifecycleFragment<LoginViewModel>() {

    // Created on the first bindAlbumList call and reused afterwards; it holds albumList itself, so
    // list changes appear after notifyDataSetChanged.
    private var albumAdapter: AlbumAddAdapter3? = null

    // Kept from the gallery result so the request-12 result from the video cutter can pass its
    // needCompress flag; camera captures do not read it.
    private var selectedVideo: Album? = null

    /**
     * 相册添加按钮
     */
    private val addButtonEntity = AlbumAddEntity(-1)

    // Items in display order, with addButtonEntity as the last element whenever the real items
    // number fewer than 15. The same instance is given to the adapter, sent to the preview route
    // and passed to submitAlbumList.
    private val albumList: ArrayList<AlbumAddEntity> = ArrayList()

    // Set after opening the preview, which receives the list without the add tile; onVisible uses
    // it once to restore the tile and refresh the grid.
    private var pendingRefresh = false

    override fun getLayoutId(): Int = R.layout.fragment_upload_album

    override fun initView() {

        viewModel.getDataModel()?.albumList?.observe(this, Observer {
            // The add button is only in the list while it holds at most 15 entries, so it is
            // removed first. That keeps it last after the new items are appended.
            if (albumList.size <= 15) {
                albumList.remove(addButtonEntity)
            }
            it?.forEach { albumList.add(it) }
            // Example: 12 items plus 2 new ones give 14, so the tile returns as the 15th entry; 14
            // plus 3 give 17, so the tile stays out and the title bar's right action takes over
            // adding.
            if (albumList.size < 15) {
                albumList.add(addButtonEntity)
            } else {
                title_bar.setRightTitle("添加")
            }
            mActivity.dismissLoading()
            albumAdapter?.notifyDataSetChanged()
            // The add tile alone gives size 1, so more than one entry means at least one real
            // item; only then is the hint hidden and submit enabled.
            val result = albumList.size > 1
            tv_upload_tip.visibility = if (result) View.GONE else View.VISIBLE
            btn_submit.isEnabled = result
        })

        viewModel.eventLiveData.observe(this, Observer {
            mActivity.dismissLoading()
            // Any event from the view model ends the loading and moves on to whatever step
            // LocalDataCache.loginStep holds.
            LoginStepNavigator.navigateInFragment(LocalDataCache.loginStep, mActivity, this)
        })

        viewModel.messageLiveData.observe(this, Observer {
            mActivity.dismissLoading()
            UiUtils.showToast(context, it)
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        /* 添加<添加照片按钮> */
        albumList.add(addButtonEntity)
        // Starting with only the add tile builds the adapter and grid before any upload result
        // arrives.
        bindAlbumList(albumList)
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        title_bar.setRightTitleClickListener(View.OnClickListener {
            showPickDialog()
        })

        btn_submit.setOnClickListener {
            mActivity.showLoading()
            // The list is sent as it stands, so it still contains addButtonEntity while fewer than
            // 15 items are present.
            viewModel.submitAlbumList(albumList)
        }
    }

    override fun onVisible() {
        super.onVisible()
        if (pendingRefresh) {
            // The click handler removed the tile only when the list held at most 15 entries, so it
            // is re-added under the same bound, and the right title is cleared because the tile
            // now serves for adding.
            if (albumList.size < 15) {
                albumList.add(addButtonEntity)
                title_bar.setRightTitle("")
            }
            bindAlbumList(albumList)
            pendingRefresh = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each branch reads the returned Intent and does nothing when it is null.
        when (requestCode) {
            REQUEST_ALBUM -> {
                data?.let {
                    // Only the first selected item decides the path: when it is a video (mediaType
                    // 2), only that item goes to the cutter; otherwise the whole selection is
                    // uploaded with type 3.
                    val albums = it.getParcelableArrayListExtra<Album>("select_result")
                    if (albums?.isNotEmpty() == true) {
                        val album = albums[0]
                        if (album.mediaType == 2) {
                            // 如果是视频，则进入视频剪切界面
                            selectedVideo = album
                            startActivityForResult(Intent(context, VideoCutActivity::class.java)
                                    .putExtra("video_path", selectedVideo?.path)
                                    .putExtra("video_duration", selectedVideo?.duration ?: 0),
                                    12)
                        } else {
                            mActivity.showLoading()
                            viewModel.getDataModel()?.uploadAlbumFiles(albums, 3)
                        }
                    }
                }
            }
            // Result of the video cutter started above; the trimmed file at video_out_path is
            // uploaded with type 4.
            12 -> {
                data?.let {
                    val videoPath = it.getStringExtra("video_out_path")
                    mActivity.showLoading()
                    viewModel.getDataModel()?.uploadVideo(videoPath, 4, selectedVideo?.needCompress ?: false)
                }
            }
            // Result of GLCaptureActivity, started from the shooting item of showPickDialog; an
            // output_type other than 1 or 2 is ignored.
            22 -> {
                data?.let {
                    val resultType = it.getIntExtra("output_type", 0)
                    val path = it.getStringExtra("output_path")
                    // 拍摄结果：1 为图片，2 为视频
                    when (resultType) {
                        1 -> {
                            mActivity.showLoading()
                            viewModel.getDataModel()?.uploadAlbum(path, 3)
                        }
                        2 -> {
                            mActivity.showLoading()
                            viewModel.getDataModel()?.uploadVideo(path, 4)
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    // Builds the grid on the first call and only refreshes it later; every caller passes the
    // albumList field, which the adapter keeps as its data.
    private fun bindAlbumList(albumList: ArrayList<AlbumAddEntity>) {
        if (albumAdapter == null) {
            albumAdapter = AlbumAddAdapter3(context, albumList, R.layout.recycler_item_album_add_photo)
            val lm = GridLayoutManager(context, 3)
            rv_album_add.layoutManager = lm
            val screenWidth = ScreenUtils.getScreenWidth(context)
            rv_album_add.addItemDecoration(AlbumGridItemDecoration(screenWidth))
            val callback = ReorderTouchCallback(albumAdapter as ItemTouchListener)
            // With long-press drag turned off, ItemTouchHelper starts a drag only when startDrag
            // is called on it; the adapter is given the helper through itemTouchHelper.
            callback.setLongPressDragEnabled(false)
            val touchHelper = ItemTouchHelper(callback)
            touchHelper.attachToRecyclerView(rv_album_add)
            albumAdapter?.itemTouchHelper = touchHelper
            rv_album_add.adapter = albumAdapter
            albumAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val albumAddEntity: AlbumAddEntity? = albumAdapter?.getItem(position)
                    // addButtonEntity is built with -1, and an item whose source_type is -1 is
                    // treated as the add tile.
                    if (albumAddEntity != null && albumAddEntity.source_type == -1) {
                        showPickDialog()
                    } else {
                        // The tile is last, so removing it leaves position pointing at the same
                        // item in the list sent to the preview.
                        if (albumList.size <= 15) {
                            albumList.remove(addButtonEntity)
                        }
                        Router.getInstance().buildBundleRequest("liudao://album/preview")
                                .putExtra("album_position", position)
                                .putExtra("album_list", albumList)
                                .setCallback(FragmentRouter(this@UploadAlbumFragment))
                                .navigate()
                        pendingRefresh = true
                    }
                }
            })
        } else
            albumAdapter?.notifyDataSetChanged()
    }

    private fun showPickDialog() {
        // 50 is the overall cap; at 15 or more entries the add tile is gone, so a click that gets
        // here comes from the title bar's right action.
        if (albumList.size == 50) {
            UiUtils.showToast(context, "相册数量已达限制")
        } else {
            ActionSheet(context).build()
                    .addItem("拍摄", "#333333", object : ActionSheet.ActionSheetListener {
                        override fun onItemClick(position: Int) {
                            XXPermissions.with(mActivity)
                                    .permission(Permission.CAMERA)
                                    .permission(Permission.Group.STORAGE)
                                    .permission(Permission.RECORD_AUDIO)
                                    .request(object : OnPermission {
                                        override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                            // The capture screen opens only when camera, storage
                                            // and audio were all granted.
                                            if (isAll) {
                                                startActivityForResult(Intent(context, GLCaptureActivity::class.java), 22);
                                            }
                                        }

                                        override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                            // The message follows the first denied permission:
                                            // camera, then audio, and the storage hint for
                                            // anything else, including an empty list.
                                            AlertDialog(context)
                                                    .create()
                                                    .setTitle("温馨提示")
                                                    .setMessage(
                                                            if (denied.isNotEmpty() && denied[0] == Permission.CAMERA)
                                                                getString(R.string.apply_permission_camera_hint)
                                                            else if (denied.isNotEmpty() && denied[0] == Permission.RECORD_AUDIO) {
                                                                getString(R.string.apply_permission_audio_hint)
                                                            } else
                                                                getString(R.string.apply_permission_storage_hint))
                                                    .setNegativeButton(getString(R.string.cancel), null)
                                                    .setPositiveButton("带我去设置", object : View.OnClickListener {
                                                        override fun onClick(v: View?) {
                                                            // Opens the system settings so the user can grant
                                                            // the permission by hand.
                                                            XXPermissions.gotoPermissionSettings(context)
                                                        }
                                                    }).show()
                                        }
                                    })
                        }
                    })
                    .addItem("从相册中选择", "#333333", object : ActionSheet.ActionSheetListener {
                        override fun onItemClick(position: Int) {
                            XXPermissions.with(mActivity)
                                    .permission(Permission.Group.STORAGE)
                                    .request(object : OnPermission {
                                        override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                            val leftCount = albumList.size
                                            // Allows 9 picks, or only the room left under 50 once
                                            // more than 40 entries exist; for example, 45 entries
                                            // give 5 and 40 give 9.
                                            val maxCount = if (leftCount > 40) (50 - leftCount) else 9
                                            pickAlbumMedia(2, maxCount, false, false, true)
                                        }

                                        override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                            AlertDialog(context)
                                                    .create()
                                                    .setTitle("温馨提示")
                                                    .setMessage(getString(R.string.apply_permission_storage_hint))
                                                    .setNegativeButton(getString(R.string.cancel), null)
                                                    .setPositiveButton("带我去设置", object : View.OnClickListener {
                                                        override fun onClick(v: View?) {
                                                            XXPermissions.gotoPermissionSettings(context)
                                                        }
                                                    }).show()
                                        }
                                    })
                        }
                    }).setCanceledOnTouchOutside(true).show()
        }
    }

    /**
     * 相册item的分隔样式
     */
    class AlbumGridItemDecoration(private val screenWidth: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Offsets apply only to items with a fixed pixel width; MATCH_PARENT and WRAP_CONTENT
            // are negative and 0 leaves nothing to place, so those items get no offsets.
            val itemWidth = view.layoutParams.width
            if (itemWidth <= 0) {
                return
            }
            val index = parent.getChildLayoutPosition(view)
            val margin = ScreenAdapter.adaptWidth(40)
            // spacing is the equal gap between neighbouring columns once both side margins are
            // taken out.
            val spacing = (screenWidth - (itemWidth * 3 + margin * 2)) / 2
            // Each left offset shifts the item inside its span, which is one third of the screen
            // wide. Example: screenWidth 1080, itemWidth 300 and margin 40 give spacing 50 and a
            // 360 span. The left offsets are 40, 50 - 20 = 30 and 20, placing items at 40, 390 and
            // 740, so both gaps are 50 and the right edge keeps 40.
            when {
                (index % 3 == 0) -> {
                    outRect.left = margin
                }
                ((index + 1) % 3 == 0) -> {
                    // This reduces to screenWidth / 3 - margin - itemWidth, the leftover of the
                    // last span after its item and the edge margin.
                    outRect.left = (spacing - ((spacing - (screenWidth / 3 - margin - itemWidth))))
                }
                else -> {
                    outRect.left = (spacing - (screenWidth / 3 - margin - itemWidth))
                }
            }
            // Only the first row gets a top gap; every row gets the same bottom gap.
            if (index < 3) {
                outRect.top = ScreenAdapter.adaptHeight(24)
            }
            outRect.bottom = ScreenAdapter.adaptHeight(20)
        }
    }

    open class Route : RouteRegister {
        override fun registerRoute(routerMap: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, UploadAlbumFragment::class.java,
                    "liudao://upload/album")
            routerMap[meta.path] = meta
        }
    }
}

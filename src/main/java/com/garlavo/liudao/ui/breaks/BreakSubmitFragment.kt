/*
 * Lets the user pick or shoot up to three photos or one video, upload each choice through the view
 * model's albumData, and then submit them with anonymity and visibility flags for the break given
 * by breakId. Route arguments are injected into submitType and breakId, and submitType decides the
 * title, tips, capture mode and picker limits. Picked or captured media come back through
 * onActivityResult, are uploaded, and the albumList observer appends the results to selectedList.
 * The adapter shows that same list, and each adapter data change re-runs onDataChanged, which
 * restores the add tile and turns the submit button on or off. Submit results arrive through
 * eventLiveData and messageLiveData.
 */
package com.garlavo.liudao.ui.breaks

import android.arch.lifecycle.Observer
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.view.View

import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerViewAdapter
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.AlbumAddAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.ui.GLCaptureActivity
import com.garlavo.liudao.ui.VideoCutActivity
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.albums.selector.bean.Album
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegister
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.AlertDialog

import kotlinx.android.synthetic.main.fragment_break_submit.*

class BreakSubmitFragment : LifecycleFragment<AlbumSubmitPresenter>(), View.OnClickListener {
    private var adapter: AlbumAddAdapter? = null
    @JvmField
    var submitType: Int = 1 // 1：图片 2：视频
    @JvmField
    var breakId: String? = null
    // A single instance stands for the add tile, so selectedList can add, find and remove it as
    // one item, and a click on it is recognised by its source_type of -1.
    private val placeholderEntity = AlbumAddEntity(-1)
    // This list is handed to the adapter itself, so changes here appear once the adapter is
    // notified, and it is also what gets submitted.
    private val selectedList = ArrayList<AlbumAddEntity>()

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_submit -> {
                // The loading state stays until eventLiveData or messageLiveData reports back.
                hostActivity.showLoading()
                // Each selected toggle is sent as 1 and each unselected one as 0.
                viewModel.submitAlbum(breakId, selectedList, if (ll_anonymous_submit.isSelected) 1 else 0,
                        if (ll_allow_look.isSelected) 1 else 0, submitType)
            }
            // The selected state of these two views is the whole record of the options, and both
            // are read back on submit.
            R.id.ll_anonymous_submit -> ll_anonymous_submit.isSelected = !ll_anonymous_submit.isSelected
            R.id.ll_allow_look -> ll_allow_look.isSelected = !ll_allow_look.isSelected
        }
    }

    private fun showMediaPicker() {
        ActionSheet(context)
                .create()
                .addItem("拍摄", "#333333", object : ActionSheet.ActionSheetListener {
                    override fun onItemClick(position: Int) {
                        // Shooting needs camera, storage and audio together, and the capture
                        // screen opens only when all of them are granted.
                        XXPermissions.with(hostActivity)
                                .permission(Permission.CAMERA)
                                .permission(Permission.Group.STORAGE)
                                .permission(Permission.RECORD_AUDIO)
                                .request(object : OnPermission {
                                    override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                        if (isAll) {
                                            // capture_type is 2 for video and 1 otherwise, and the
                                            // result comes back under request code 22.
                                            startActivityForResult(Intent(context, GLCaptureActivity::class.java)
                                                    .putExtra("capture_type",
                                                            if (submitType == 2) {
                                                                2
                                                            } else {
                                                                1
                                                            }), 22)
                                        }
                                    }

                                    override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                        // The hint is chosen from the first denied entry: camera
                                        // gives the camera hint, audio gives the audio hint, and
                                        // anything else gives the storage hint.
                                        AlertDialog(context).create()
                                                .setTitle("温馨提示")
                                                .setMessage(if (denied.isNotEmpty() && denied[0] == Permission.CAMERA) getString(R.string.apply_permission_camera_hint)
                                                else if (denied.isNotEmpty() && denied[0] == Permission.RECORD_AUDIO) getString(R.string.apply_permission_audio_hint)
                                                else getString(R.string.apply_permission_storage_hint))
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton("带我去设置", object : View.OnClickListener {
                                                    override fun onClick(v: View?) {
                                                        XXPermissions.gotoPermissionSettings(context)
                                                    }
                                                })
                                                .show()
                                    }
                                })
                    }
                })
                .addItem("从相册中选择", "#333333", object : ActionSheet.ActionSheetListener {
                    override fun onItemClick(position: Int) {
                        XXPermissions.with(hostActivity)
                                .permission(Permission.Group.STORAGE)
                                .request(object : OnPermission {
                                    override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                        // Video mode asks for media type 1 with a limit of one.
                                        // Photo mode asks for type 0 with a limit of 4 minus the
                                        // list size, which counts the add tile, so [tile] gives 3
                                        // and [a, b, tile] gives 1.
                                        pickAlbumMedia(if (submitType == 2) 1 else 0,
                                                if (submitType == 2) 1 else (4 - selectedList.size), false, false, false)
                                    }

                                    override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                        AlertDialog(context).create()
                                                .setTitle("温馨提示")
                                                .setMessage(getString(R.string.apply_permission_storage_hint))
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton("带我去设置", object : View.OnClickListener {
                                                    override fun onClick(v: View?) {
                                                        XXPermissions.gotoPermissionSettings(context)
                                                    }
                                                })
                                                .show()
                                    }
                                })
                    }
                }).setCanceledOnTouchOutside(true)
                .show()
    }

    private fun setupAlbumList(albums: ArrayList<AlbumAddEntity>) {
        // The adapter and its listeners are created once, and later calls only refresh it.
        if (adapter == null) {
            adapter = AlbumAddAdapter(context, albums, R.layout.recycler_item_discover_up_photo)
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = OrientationHelper.HORIZONTAL
            rv_upload_album.layoutManager = layoutManager
            rv_upload_album.addItemDecoration(GridItemDecoration())
            rv_upload_album.adapter = adapter
            adapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // 选择图片
                    val item = adapter?.getItem(position) as AlbumAddEntity?
                    if (item?.source_type == -1) {
                        showMediaPicker()
                    }
                }
            })
            adapter?.setListener(object : AlbumAddAdapter.OnDeleteListener {
                override fun onDelete(item: AlbumAddEntity) {
                    // This only forwards the deletion, and selectedList is not changed here.
                    viewModel.albumData.deleteAlbum(item)
                }
            })
            adapter?.let {
                // Every adapter data change, including the notifyDataSetChanged in the albumList
                // observer, goes through onDataChanged.
                RxRecyclerViewAdapter.dataChanges(it).subscribe { onDataChanged(it) }
            }
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    private fun onDataChanged(it: AlbumAddAdapter) {
        // The add tile comes back when the list is empty, or in photo mode (submitType 1) when it
        // is missing and fewer than 3 photos are left. Three photos therefore leave no tile, while
        // two give [a, b, tile].
        if (selectedList.size == 0
                || (!selectedList.contains(placeholderEntity) && submitType == 1 && selectedList.size < 3)) {
            selectedList.add(placeholderEntity)
        }
        // 检查是否可提交
        btn_submit.isEnabled = selectedList.size > 1 || (selectedList.size == 1 && selectedList[0].source_type == 2)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goBack()
            }
        })
        // The route arguments must be injected before submitType is read for the title below.
        Router.getInstance().inject(this)

        title_bar.setTitle(if (submitType == 2) "视频投稿" else "图片投稿")
        ll_anonymous_submit.setOnClickListener(this)
        ll_allow_look.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        tv_submit_tips.text = if (submitType == 2) {
            "请上传投稿视频(1段)"
        } else {
            "请上传照片投稿照片(最多3张)"
        }
        // The visibility option starts on and anonymity starts off.
        ll_allow_look.isSelected = true // 默认都允许
        // The list starts as [tile] only, so the first tap opens the picker.
        selectedList.add(placeholderEntity)
        setupAlbumList(selectedList)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so any result that carries data is acted on.
        when (requestCode) {
            REQUEST_ALBUM -> {
                if (data != null) {
                    val mediaList = data.getParcelableArrayListExtra<Album>("select_result")
                    if (mediaList != null && mediaList.isNotEmpty()) {
                        // Only the first item's mediaType decides the path: a video goes to the
                        // trim screen (request 12) with its path and duration, and anything else
                        // uploads the whole list with 3.
                        val album = mediaList[0]
                        if (album.mediaType == 2) {
                            startActivityForResult(Intent(context, VideoCutActivity::class.java)
                                    .putExtra("video_path", album.path)
                                    .putExtra("video_duration", album.duration), 12)
                        } else {
                            hostActivity.showLoading()
                            viewModel.albumData.uploadAlbumFiles(mediaList, 3)
                        }
                    }
                }
            }
            // Request 22 is the capture screen. An output_type of 1 uploads a photo with 3, 2
            // uploads a video with 4, and any other value, including a missing one read as 0, does
            // nothing.
            22 -> {
                if (data != null) {
                    val outputType = data.getIntExtra("output_type", 0)
                    val outputPath = data.getStringExtra("output_path")
                    when (outputType) {
                        1 -> {
                            hostActivity.showLoading()
                            viewModel.albumData.uploadAlbum(outputPath, 3)
                        }
                        2 -> {
                            hostActivity.showLoading()
                            viewModel.albumData.uploadVideo(outputPath, 4)
                        }
                    }
                }
            }
            // The trimmed video from request 12 is uploaded with the same 4 as a captured video.
            12 -> {
                if (data != null) {
                    val outPath = data.getStringExtra("video_out_path")
                    hostActivity.showLoading()
                    viewModel.albumData.uploadVideo(outPath, 4)
                }
            }
        }
    }

    override fun initObserver() {
        viewModel.albumData.albumList?.observe(this, Observer {
            // The list holds at most three entries, such as [a, b, tile] or [a, b, c], so the tile
            // is normally taken out before new items are appended. onDataChanged adds it back
            // after the notify if room is left.
            if (selectedList.size <= 3) {
                selectedList.remove(placeholderEntity)
            }
            // New uploads are appended after the existing ones, and a null value adds nothing but
            // still ends the loading state.
            it?.forEach { item ->
                selectedList.add(item)
            }
            hostActivity.dismissLoading()
            adapter?.notifyDataSetChanged()
        })
        viewModel.eventLiveData.observe(this, Observer {
            hostActivity.dismissLoading()
            UiUtils.showToast(context, "投稿成功")
            // Other screens that listen on RxBus for "refresh_submit_list" reload, and then this
            // screen closes.
            RxBus.getInstance().post("refresh_submit_list")
            goBack()
        })
        // Any message from the view model ends the loading state and is shown as a toast.
        viewModel.messageLiveData.observe(this, Observer {
            hostActivity.dismissLoading()
            UiUtils.showToast(context, it)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.fragment_break_submit

    // Adds spacing around the horizontal list's items, using one spacing unit from
    // ScreenAdapter.adaptWidth(20).
    class GridItemDecoration internal constructor() : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Despite its name, this is the item's layout width, and items without a positive
            // fixed width get no offsets.
            val padding = view.layoutParams.width
            if (padding > 0) {
                val itemPosition = parent.getChildLayoutPosition(view)
                val space = ScreenAdapter.adaptWidth(20)
                outRect.top = space
                // 每3项中的第一项左边距为1.5倍
                if (itemPosition % 3 == 0) {
                    outRect.left = (space * 1.5f).toInt()
                } else {
                    outRect.left = space
                }
            }
        }
    }

    class Param : ParamBinder {
        /**
         * Copies the route arguments into the fragment's fields, and fails with a null-pointer
         * error if the fragment has no arguments.
         */
        override fun bindParam(obj: Any) {
            with(obj as BreakSubmitFragment) {
                arguments!!.apply {
                    // A missing "submit_type" reads as 0 and a missing "break_id" as null.
                    submitType = getInt("submit_type")
                    breakId = getString("break_id")
                }
            }
        }
    }

    class Route : RouteRegister {
        /**
         * Registers this fragment as a fragment route, keyed by its route path, so Router can
         * create it and bind Param.
         */
        override fun registerRoute(target: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT,
                    BreakSubmitFragment::class.java,
                    "liudao://break/submit")
            target[meta.path] = meta
        }
    }
}

/*
 * Runs a screen for applying to join a team. The user writes a short introduction, attaches media
 * and submits both through viewModel.applyJoin. The album list starts with a placeholder entry
 * that works as the add tile. Tapping it opens either a router album picker or a sheet that offers
 * camera capture or gallery selection, each behind permission requests. Picked files come back
 * through onActivityResult or onFragmentResult and are uploaded through viewModel.albumState,
 * whose albumList LiveData then refills the list. A data-change subscription on the adapter puts
 * the placeholder back when the list is empty and decides whether submit is enabled.
 */
package com.garlavo.liudao.ui.team

import android.Manifest
import android.arch.lifecycle.Observer
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerViewAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.R
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.adapter.AlbumAddAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.ui.GLCaptureActivity
import com.garlavo.liudao.ui.VideoCutActivity
import com.renvafen.albums.selector.bean.Album
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegistry
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.AlertDialog
import kotlinx.android.synthetic.main.fragment_team_join.*
import java.util.ArrayList

/**
 * Routed fragment whose view model handles album uploads and the join request, reporting back
 * through LiveData observed in initView.
 */
class TeamJoinFragment : LifecycleFragment<TeamAlbumViewModel>() {

    /**
     * Filled by Param.bindParam from the "team_id" argument and passed to applyJoin on submit.
     */
    @JvmField
    var teamId: String? = null
    /**
     * Filled from "team_publisher" and shown highlighted in the title line built in
     * onLazyInitView.
     */
    @JvmField
    var teamPublisher: String? = null

    private var albumAdapter: AlbumAddAdapter? = null
    /**
     * The same instance is added to and removed from albumList, so identity-based removal finds
     * it. The click handler treats an item with source_type -1 as the add tile.
     */
    private var placeholder = AlbumAddEntity(-1)
    /**
     * The list handed to the adapter in setupAlbumList and sent with applyJoin, so it may still
     * hold the placeholder when submitted.
     */
    private val albumList = arrayListOf<AlbumAddEntity>()

    override fun getLayoutId(): Int = R.layout.fragment_team_join

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener {
            pop()
        }
        Router.getInstance().inject(this)

        // Updates the counter on every edit, for example "7/20" after seven characters.
        RxTextView.textChanges(et_join_desc).subscribe {
            tv_input_count.text = String.format("%1\$s/20", it.length)
        }
        // Loading stays visible until eventLiveData or messageLiveData emits, since both observers
        // dismiss it.
        btn_submit.setOnClickListener {
            val introduction = et_join_desc.text.toString().trim()
            activity.showLoading()
            viewModel.applyJoin(teamId, introduction, albumList)
        }
    }

    override fun initView() {
        // 图集数据
        viewModel.albumState?.albumList?.observe(this, Observer {
            // With at most one entry, the placeholder is removed before the new items are
            // appended. For example, [placeholder] plus two uploaded items becomes those two items
            // with no add tile. With two or more entries, nothing is removed.
            if (albumList.size <= 1) {
                albumList.remove(placeholder)
            }
            it?.forEach {
                albumList.add(it)
            }
            activity.dismissLoading()
            albumAdapter?.notifyDataSetChanged()
        })
        // Any emission counts as success and its value is ignored: the screen shows a toast and
        // pops itself.
        viewModel.eventLiveData.observe(this, Observer {
            activity.dismissLoading()
            UiUtils.showToast(context, "报名成功")
            pop()
        })
        // Failure path: the emitted text is shown as a toast and the screen stays open for another
        // try.
        viewModel.messageLiveData.observe(this, Observer {
            activity.dismissLoading()
            UiUtils.showToast(context, it)
        })
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Offsets 2 to 2 + publisher length cover the name right after the two-character prefix.
        // For example, "Ann" gives characters 2 to 5. A null publisher gives an empty range.
        val titleSpan = SpannableStringBuilder("报名${teamPublisher}的组队活动：")
        titleSpan.setSpan(CharacterStyle.wrap(ForegroundColorSpan(Color.rgb(58, 90, 138))), 2, 2 + (teamPublisher?.length ?: 0), Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        tv_team_desc.text = titleSpan
        // The placeholder is the list's first entry, so the add tile shows before any upload.
        albumList.add(placeholder)
        setupAlbumList(albumList)
    }

    /**
     * Both actions request permissions first. On denial, a dialog offers to open the permission
     * settings page.
     */
    private fun showMediaPicker() {
        ActionSheet(context)
                .create()
                .addItem("拍摄", "#333333") { _ ->
                    XXPermissions.with(activity)
                            .permission(Manifest.permission.CAMERA)
                            .permission(Permission.Group.STORAGE)
                            .permission(Manifest.permission.RECORD_AUDIO)
                            .request(object : OnPermission {
                                // Capture starts only when every requested permission was granted.
                                // Its result comes back with request code 22.
                                override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                    if (isAll) {
                                        startActivityForResult(Intent(context, GLCaptureActivity::class.java), 22)
                                    }
                                }

                                // The hint is picked from the first denied permission: CAMERA
                                // gives the camera hint, RECORD_AUDIO the audio hint, and anything
                                // else, including an empty list, the storage hint.
                                override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                    AlertDialog(context)
                                            .create()
                                            .setTitle("温馨提示")
                                            .setMessage(if (denied.isNotEmpty() && denied[0] == Manifest.permission.CAMERA) {
                                                getString(R.string.apply_permission_camera_hint)
                                            } else if (denied.isNotEmpty() && denied[0] == Manifest.permission.RECORD_AUDIO) {
                                                getString(R.string.apply_permission_audio_hint)
                                            } else {
                                                getString(R.string.apply_permission_storage_hint)
                                            })
                                            .setNegativeButton(getString(R.string.cancel), null)
                                            .setPositiveButton("带我去设置") { _ ->
                                                XXPermissions.gotoPermissionSettings(context)
                                            }
                                            .show()
                                }

                            })
                }
                .addItem("从相册中选择", "#333333") { _ ->
                    XXPermissions.with(activity)
                            .permission(Permission.Group.STORAGE)
                            .request(object : OnPermission {
                                // Only the storage group is requested here. pickAlbumMedia is
                                // called whenever this callback fires.
                                override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                    pickAlbumMedia(2, 1, false, false, false)
                                }

                                override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                    AlertDialog(context)
                                            .create()
                                            .setTitle("温馨提示")
                                            .setMessage(getString(R.string.apply_permission_storage_hint))
                                            .setNegativeButton(getString(R.string.cancel), null)
                                            .setPositiveButton("带我去设置") { _ ->
                                                XXPermissions.gotoPermissionSettings(context)
                                            }
                                            .show()
                                }

                            })
                }
                .setCanceledOnTouchOutside(true)
                .show()
    }

    /**
     * The adapter, layout manager, decoration and listeners are wired once. Later calls only
     * refresh the existing adapter.
     */
    private fun setupAlbumList(albums: ArrayList<AlbumAddEntity>?) {
        if (albumAdapter == null) {
            albumAdapter = AlbumAddAdapter(context, albums, R.layout.recycler_item_discover_up_photo)
            val layoutManager = LinearLayoutManager(context)
            // Horizontal list, so ItemOffsetDecoration spaces the items with left offsets.
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            rv_upload_album.layoutManager = layoutManager
            rv_upload_album.addItemDecoration(ItemOffsetDecoration())
            rv_upload_album.adapter = albumAdapter
            albumAdapter?.setOnItemClickListener { _, position ->
                val item = albumAdapter?.getItem(position)
                // Only the source_type -1 tile reacts to taps. Taps on real items do nothing here.
                if (item != null && item.source_type == -1) {
                    // When LocalDataCache.sex2 equals 2, the router's album-select page is opened
                    // instead of the capture/gallery sheet.
                    if (LocalDataCache.sex2 == 2) {
                        Router.getInstance().buildRequest("liudao://album/select")
                                .withInt("album_type", 1)
                                .withInt("select_type", 3)
                                .callback(FragmentRouter(this).setTargetLevel(1))
                                .navigate()
                    } else {
                        showMediaPicker()
                    }
                }
            }
            albumAdapter?.setListener(object : AlbumAddAdapter.OnDeleteListener {
                override fun onDelete(item: AlbumAddEntity) {
                    // Deletion goes through albumState. The visible list changes only when the
                    // albumList LiveData emits again.
                    viewModel.albumState?.deleteAlbum(item)
                }

            })
            albumAdapter?.let {
                // Runs after every adapter data change, including the notifyDataSetChanged calls
                // in this class.
                RxRecyclerViewAdapter.dataChanges(it)
                        .subscribe {
                            if (albumList.size == 0) {
                                albumList.add(placeholder)
                            }
                            // Submit is enabled only for exactly one entry with source_type above
                            // 0. A lone placeholder, an empty list or two items leave it disabled.
                            btn_submit.isEnabled = albumList.size == 1 && (albumList[0].source_type > 0)
                        }
            }
        } else {
            albumAdapter?.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // The first selected item decides the path. When its mediaType is 2, it goes to
            // VideoCutActivity for trimming, with the result returning under code 12. Otherwise
            // the whole selection is uploaded with 3.
            REQUEST_ALBUM -> {
                if (data != null) {
                    val selected: ArrayList<Album>? = data.getParcelableArrayListExtra("select_result")
                    if (selected != null && selected.isNotEmpty()) {
                        val video = selected[0]
                        if (video.mediaType == 2) {
                            startActivityForResult(
                                    Intent(context, VideoCutActivity::class.java)
                                            .putExtra("video_path", video.path)
                                            .putExtra("video_duration", video.duration),
                                    12)
                        } else {
                            activity.showLoading()
                            viewModel.albumState?.uploadAlbumFiles(selected, 3)
                        }
                    }
                }
            }
            22 -> {
                if (data != null) {
                    // Defaults to 0 when the extra is missing, which matches neither branch, so
                    // nothing is uploaded and no loading is shown.
                    val mediaType = data.getIntExtra("output_type", 0)
                    val filePath = data.getStringExtra("output_path")
                    when (mediaType) {
                        1 -> {
                            activity.showLoading()
                            viewModel.albumState?.uploadAlbum(filePath, 3)
                        }
                        2 -> {
                            activity.showLoading()
                            viewModel.albumState?.uploadVideo(filePath, 4)
                        }
                    }
                }
            }
            12 -> {
                if (data != null) {
                    // The trimmed file from VideoCutActivity is uploaded the same way as a
                    // captured video, with 4.
                    val filePath = data.getStringExtra("video_out_path")
                    activity.showLoading()
                    viewModel.albumState?.uploadVideo(filePath, 4)
                }
            }
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)

        when (requestCode) {
            // A single selected_album from the router picker replaces the placeholder. The new
            // entity takes photo.source_type as its first argument, and the adapter refresh then
            // re-runs the submit check.
            1 -> {
                if (data != null) {
                    val photo = data.getParcelable<AlbumListEntity>("selected_album")
                    if (photo != null) {
                        albumList.remove(placeholder)
                        albumList.add(AlbumAddEntity(photo.source_type, null, photo.source_url, photo.source_url, null
                                , photo.thumb, photo.thumb, null
                                , photo.width, photo.height, photo.show_type))

                        albumAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Adds a top gap and a left gap to items that have a fixed positive width. MATCH_PARENT and
     * WRAP_CONTENT are negative and get no offsets.
     */
    class ItemOffsetDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (view.layoutParams.width > 0) {
                val position: Int = parent.getChildLayoutPosition(view)
                val padding = ScreenAdapter.adaptWidth(20)
                outRect.top = padding
                // Positions 0, 3, 6 and so on get 1.5 times the padding. For example, a padding of
                // 30 gives a left offset of 45 there and 30 elsewhere.
                if (position % 3 == 0) {
                    outRect.left = (padding * 1.5f).toInt()
                } else {
                    outRect.left = padding
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    class Route : RouteRegistry {
        override fun registerRoute(routes: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, TeamJoinFragment::class.java, "liudao://team/join")
            routes[meta.path] = meta
        }

    }

    class Param : ParamBinder {

        /**
         * Both reads use arguments!!, so binding throws when the fragment has no arguments bundle.
         * Missing keys leave the fields null.
         */
        override fun bindParam(target: Any) {
            (target as TeamJoinFragment).apply {
                teamId = arguments!!.getString("team_id")
                teamPublisher = arguments!!.getString("team_publisher")
            }
        }

    }

    companion object
}

package com.garlavo.liudao.ui.person

import android.arch.lifecycle.Observer
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.PhotoUploadAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.ui.person.UserInfoViewModel
import com.renvafen.albums.selector.bean.Album
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.LogHelper
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog
import kotlinx.android.synthetic.main.fragment_feedback.*

class FeedbackFragment : LifecycleFragment<UserInfoViewModel>(), View.OnClickListener {

    private var photoAdapter: PhotoUploadAdapter? = null

    // Marker entry kept in photoPaths next to real file paths; every submit removes it before the
    // remaining paths are uploaded.
    private var addPhotoTag = "add_photo"
    // Handed to the adapter in setupPhotoGrid, so changes here reach the grid once
    // notifyDataSetChanged runs.
    private val photoPaths = ArrayList<String>()

    override fun getLayoutId() = R.layout.fragment_feedback

    override fun setupViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener { popBack() }
        btn_submit.setOnClickListener(this)

        RxTextView.textChanges(et_feedback_content)
                .subscribe { charSequence ->
                    tv_input_count.text = String.format("%1\$s/160", charSequence.length)
                    val enable = charSequence.isNotEmpty()
                    btn_submit.isEnabled = enable
                }

        //添加图片检测
        RxRecyclerView.childAttachStateChangeEvents(rv_select_photo)
                .subscribe {
                    // Re-adds the marker after any child attach/detach, but only while fewer than
                    // four entries exist, so four real photos leave no marker.
                    if (!photoPaths.contains(addPhotoTag) && photoPaths.size < 4) {
                        photoPaths.add(addPhotoTag)
                    }
                }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The grid starts with the marker as its only entry.
        photoPaths.add(addPhotoTag)
        setupPhotoGrid()
    }

    override fun initView() {

        // Upload results arrive here and are joined by commas, e.g. URLs a and b become "a,b"; a
        // null list submits "".
        viewModel.uploadViewModel.albumList.observe(this, Observer {
            val entityList: List<AlbumAddEntity>? = it
            val imagePayload = StringBuilder()
            entityList?.forEach { entity ->
                if (imagePayload.isEmpty()) {
                    imagePayload.append(entity.source_url)
                } else {
                    imagePayload.append(",").append(entity.source_url)
                }
            }
            submitFeedback(imagePayload.toString())
        })

        // Any event is treated as success, closing the screen.
        viewModel.eventLiveData.observe(this, Observer {
            hostActivity.hideLoading()
            UiUtils.showToast(hostContext, "感谢您的意见反馈")
            popBack()
        })

        // Failure keeps the screen open so the user can retry.
        viewModel.messageLiveData.observe(this, Observer {
            hostActivity.hideLoading()
            UiUtils.showToast(hostContext, it)
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_submit -> {
                hostActivity.showLoading()
                // Loading is shown first; if only the marker was present, the list becomes empty
                // and feedback is sent without images.
                if (photoPaths.contains(addPhotoTag)) {
                    photoPaths.remove(addPhotoTag)
                }
                if (photoPaths.isEmpty()) {
                    submitFeedback("")
                } else {
                    // The submit continues in the albumList observer once uploads finish.
                    viewModel.uploadViewModel.uploadSources(photoPaths, 15)
                }
            }
        }
    }

    private fun submitFeedback(images: String) {
        // Fields are read at send time, so edits made during an upload are included.
        val content = et_feedback_content.text.toString().trim()
        val contact = et_user_contact.text.toString().trim()
        viewModel.feedback(content, contact, images)
    }

    private fun setupPhotoGrid() {
        // The first call builds the adapter and grid; later calls only refresh, since the list is
        // already shared.
        if (photoAdapter == null) {
            photoAdapter = PhotoUploadAdapter(hostContext, photoPaths, R.layout.recycler_item_upload_photo)
            val layoutManager = GridLayoutManager(hostContext, 4)
            rv_select_photo.layoutManager = layoutManager
            rv_select_photo.addItemDecoration(PhotoSpacingDecoration())
            rv_select_photo.adapter = photoAdapter

            photoAdapter?.setListener(object : PhotoUploadAdapter.AddPhotoListener {
                override fun onAddPhoto() {
                    XXPermissions.with(hostActivity)
                            .permission(Permission.Group.STORAGE)
                            .request(object : OnPermission {
                                override fun hasPermission(granted: List<String>, isAll: Boolean) {
                                    // Runs whatever isAll is. With the marker counted in the list,
                                    // 2 photos + marker gives 5 - 3 = 2, keeping at most four in
                                    // total.
                                    openAlbum(5 - photoPaths.size, false)
                                }

                                override fun noPermission(denied: List<String>, quick: Boolean) {
                                    // A denial offers a shortcut to the app's permission settings
                                    // instead of retrying.
                                    AlertDialog(hostContext).create()
                                            .setTitle("温馨提示")
                                            .setMessage(getString(R.string.apply_permission_storage_hint))
                                            .setNegativeButton(getString(R.string.cancel), null)
                                            .setPositiveButton("带我去设置", View.OnClickListener { XXPermissions.gotoPermissionSettings(hostContext) })
                                            .show()
                                }
                            })
                }
            })
        } else {
            photoAdapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class PhotoSpacingDecoration constructor() : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so only items with a fixed
            // pixel width get the bottom gap.
            if (view.layoutParams.width > 0) {
                outRect.bottom = ScreenAdapter.adaptHeight(28)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_ALBUM -> {
                // Null data, as on a cancelled pick, leaves the list unchanged.
                data?.let {
                    val newSelected = it.getParcelableArrayListExtra<Album>("select_result")
                    // Removing the marker before appending keeps it out of the middle of the list;
                    // the attach listener may add it back at the end.
                    photoPaths.remove(addPhotoTag)
                    newSelected.forEach {
                        val path = it.path
                        LogHelper.info("选择的相册路径>>>$path")
                        photoPaths.add(path)
                    }
                    setupPhotoGrid()
                }
            }
            else -> {
            }
        }
    }

    open class Route : RouteRegistry {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            // Stored under route.path, so another registration with the same path would overwrite
            // this one.
            val route = RouteMeta.of(RouteType.FRAGMENT, FeedbackFragment::class.java, "liudao://feedback")
            routeMap[route.path] = route
        }
    }
}

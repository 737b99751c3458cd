/*
 * Runs the video authentication screen, showing either a help-and-capture pane or the uploaded
 * video with its review status, chosen from the video_auth_status of the injected UserAuthEntity.
 * Capturing first asks for permissions, then starts GLCaptureActivity, whose result under request
 * code 22 fills videoPath and videoDuration and switches to the upload state. Submitting uploads
 * the file through uploadViewModel, and its albumList observer sends the first returned item to
 * uploadAuthVideo, while eventLiveData and messageLiveData end the loading state. The visibility
 * of btn_submit acts as the flag for a captured but unsubmitted video, read by onClick,
 * onBackPressed and showUploadState's callers.
 */
package com.garlavo.liudao.ui.auth

import android.Manifest
import android.arch.lifecycle.Observer
import android.content.Intent
import android.graphics.Rect
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.isVisible
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.UserAuthEntity
import com.garlavo.liudao.router.FragmentStarter
import com.garlavo.liudao.ui.GLCaptureActivity
import com.garlavo.liudao.widget.CustomActionDialog
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegister
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog
import com.renvafen.widget.AppTitleBar

/**
 * @function：视频认证
 **/
class VideoAuthFragment : LifecycleFragment<AuthViewModel>(), View.OnClickListener {
    @JvmField
    var authEntity: UserAuthEntity? = null
    /**
     * Copied from authEntity in initView: -1 selects the help and capture pane, 1 is treated as
     * passed, and any other value, null included, falls into the under-review branches.
     */
    private var authStatus: Int? = null
    private var videoPath: String? = null
    /**
     * Whole seconds, from integer division of the millisecond duration, so 5800 ms is stored as 5.
     */
    private var videoDuration: Int = 0
    override fun getLayoutId() = R.layout.fragment_video_auth

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener {
            goBack()
        }
        // authEntity is read only after this call, so the injection has to come before authStatus
        // is taken from it.
        Router.getInstance().inject(this)
        authStatus = authEntity?.video_auth_status
        // Only -1 shows the help pane, and every other status, including null, shows the upload
        // and status panes instead.
        requireView().findViewById<FrameLayout>(R.id.fl_auth_help).setVisible(authStatus == -1)
        requireView().findViewById<LinearLayout>(R.id.ll_auth_upload).setVisible(authStatus != -1)
        requireView().findViewById<LinearLayout>(R.id.ll_auth_status).setVisible(authStatus != -1)
        authStatus?.let {
            when (it) {
                1 -> {
                    // Only a passed status gets the retake action, and the dialog text promises
                    // the old video stays until a new one passes.
                    requireView().findViewById<AppTitleBar>(R.id.title_bar).setRightTitle("重拍")
                    requireView().findViewById<AppTitleBar>(R.id.title_bar).setRightTitleClickListener {
                        CustomActionDialog(context).builder()
                                .setMessage("重新上传不会影响认证状态，若新视频通过，则会覆盖旧视频；若不通过，则继续保留旧视频")
                                .setPositiveButton(getString(R.string.confirm)) {
                                    // Confirming only switches panes back to help; authStatus and
                                    // the stored video are left as they were, so the next capture
                                    // starts from here.
                                    requireView().findViewById<FrameLayout>(R.id.fl_auth_help).setVisible(true)
                                    requireView().findViewById<LinearLayout>(R.id.ll_auth_upload).setVisible(false)
                                }
                                .setCanceledOnTouchOutside(true)
                                .show()
                    }
                }
                else -> {}
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_video_example).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_capture).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_video_thumb).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_video_cover).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_video_open).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_submit).setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Branches on the pane visibility set in initView, so initView must have run before this.
        if (requireView().findViewById<FrameLayout>(R.id.fl_auth_help).isVisible()) {
            UiUtils.loadImageWithPlaceholder(context, requireView().findViewById(R.id.iv_video_example), authEntity?.example_video_cover, R.drawable.list_item_place_photo)
            requireView().findViewById<TextView>(R.id.tv_auth_tips).text = authEntity?.auth_text
        } else {
            requireView().findViewById<ImageView>(R.id.iv_auth_status)
                    .setImageResource(if (authStatus == 1) R.drawable.ic_video_auth_pass else R.drawable.ic_video_auth_checking)
            requireView().findViewById<TextView>(R.id.tv_auth_status).text = if (authStatus == 1) {
                "认证通过，您已完成视频认证"
            } else {
                "请耐心等待平台审核认证"
            }
            val authVideo = authEntity?.auth_video
            UiUtils.loadImageWithPlaceholder(context, requireView().findViewById(R.id.iv_video_cover), authVideo?.cover, R.drawable.list_item_place_photo)
            // The open toggle starts selected only when the server says is_public is 1, and a
            // missing auth_video leaves it unselected.
            requireView().findViewById<FrameLayout>(R.id.fl_video_open).isSelected = authVideo?.is_public == 1
        }
    }

    override fun initObserver() {
        // Fires after uploadVideo returns a file list; a null or empty list gives a null album, so
        // uploadAuthVideo then gets null url and cover, and the public flag is read from the
        // toggle at that moment.
        viewModel.uploadViewModel?.albumList?.observe(this, Observer {
            val album = if (it.isNullOrEmpty()) {
                null
            } else {
                it[0]
            }
            viewModel.uploadAuthVideo(album?.source_url, album?.cover, videoDuration, if (requireView().findViewById<FrameLayout>(R.id.fl_video_open).isSelected) 1 else 0)
        })
        // On success the capture pane and submit button are hidden, so later taps and back presses
        // stop seeing a pending capture and follow authStatus again.
        viewModel.eventLiveData.observe(this, Observer {
            baseActivity.hideLoading()
            UiUtils.showToast(context, "上传成功")
            requireView().findViewById<FrameLayout>(R.id.fl_auth_video).setVisible(false)
            requireView().findViewById<LinearLayout>(R.id.ll_auth_status).setVisible(true)
            requireView().findViewById<ImageView>(R.id.iv_auth_status).setImageResource(R.drawable.ic_video_auth_checking)
            requireView().findViewById<TextView>(R.id.tv_auth_status).text = "请耐心等待平台审核认证"
            // The cover is shown from the local videoPath, not from a server url.
            UiUtils.loadImageNoCache(context, requireView().findViewById(R.id.iv_video_cover), videoPath, R.drawable.list_item_place_photo)
            requireView().findViewById<Button>(R.id.btn_submit).setVisible(false)
        })
        // Any message ends the loading state started on submit and is shown as a toast.
        viewModel.messageLiveData.observe(this, Observer {
            baseActivity.hideLoading()
            UiUtils.showToast(context, it)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * With a pending capture, back discards that view, returns to the help pane and consumes the
     * event; otherwise default handling applies.
     */
    override fun onBackPressed(): Boolean {
        return if (requireView().findViewById<Button>(R.id.btn_submit).isVisible()) {
            requireView().findViewById<FrameLayout>(R.id.fl_auth_help).setVisible(true)
            requireView().findViewById<LinearLayout>(R.id.ll_auth_upload).setVisible(false)
            requireView().findViewById<Button>(R.id.btn_submit).setVisible(false)
            true
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Opens the album viewer with one item of source_type 2, and bounds carry the tapped
            // view's on-screen rectangle.
            R.id.iv_video_example -> {
                val rect = Rect()
                v.getGlobalVisibleRect(rect)
                val list = ArrayList<AlbumListEntity>(1)
                val ve = authEntity?.example_video
                val cover = authEntity?.example_video_cover
                list.add(AlbumListEntity(source_type = 2, source_url = ve, thumb = cover, bounds = rect))
                val builder = Router.getInstance()
                        .buildBundleRequest("liudao://album/view")
                        .withParcelableArrayList("album_list", list)
                builder.setCallback(FragmentStarter(topFragment)).navigate()
            }
            R.id.iv_video_cover, R.id.iv_video_thumb -> {
                val rect = Rect()
                v.getGlobalVisibleRect(rect)
                val list = ArrayList<AlbumListEntity>(1)
                // A pending capture uses the local videoPath for both url and thumbnail; otherwise
                // the server video and its cover are used.
                val ve = if (requireView().findViewById<Button>(R.id.btn_submit).isVisible()) {
                    videoPath
                } else {
                    authEntity?.auth_video?.video
                }
                val cover = if (requireView().findViewById<Button>(R.id.btn_submit).isVisible()) {
                    videoPath
                } else {
                    authEntity?.auth_video?.cover
                }
                list.add(AlbumListEntity(source_type = 2, source_url = ve, thumb = cover, bounds = rect))
                val builder = Router.getInstance()
                        .buildBundleRequest("liudao://album/view")
                        .withParcelableArrayList("album_list", list)
                builder.setCallback(FragmentStarter(topFragment)).navigate()
            }
            R.id.fl_video_open -> {
                // Before authentication, or while a capture is pending, the toggle is only local
                // and is sent with the upload. After passing, each tap is otherwise saved to the
                // server at once. During review it is locked.
                if ((authStatus != null && authStatus == -1) || requireView().findViewById<Button>(R.id.btn_submit).isVisible()) {
                    requireView().findViewById<FrameLayout>(R.id.fl_video_open).isSelected = !requireView().findViewById<FrameLayout>(R.id.fl_video_open).isSelected
                } else if (authStatus != null && authStatus == 1) {
                    requireView().findViewById<FrameLayout>(R.id.fl_video_open).isSelected = !requireView().findViewById<FrameLayout>(R.id.fl_video_open).isSelected
                    viewModel.updatePrivacy(if (requireView().findViewById<FrameLayout>(R.id.fl_video_open).isSelected) 1 else 0)
                } else {
                    // Reached for null and for any status other than -1 or 1 when no capture is
                    // pending.
                    UiUtils.showToast(context, "视频审核中，不能操作")
                }
            }
            R.id.btn_capture -> {
                requestPermissions()
            }
            R.id.btn_submit -> {
                baseActivity.showLoading()
                // Loading is shown here and hidden by either the eventLiveData or the
                // messageLiveData observer.
                viewModel.uploadViewModel?.uploadVideo(videoPath, 101)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 22 is the request code used when starting GLCaptureActivity in requestPermissions,
            // and only a result carrying data is handled.
            22 -> {
                if (data != null) {
                    val path = data.getStringExtra("output_path")
                    val mmr = MediaMetadataRetriever()
                    mmr.setDataSource(path)
                    // The duration metadata is a millisecond string, or null when missing.
                    val duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    mmr.release()
                    // A missing duration becomes 0, and "12345" becomes 12345 ms and then 12
                    // seconds below.
                    val dura = if (null != duration) Integer.parseInt(duration) else 0
                    videoPath = path
                    videoDuration = dura / 1000
                    showUploadState()
                }
            }
        }
    }

    /**
     * Shows the captured video ready to submit: upload pane and submit button visible, status pane
     * hidden, and the visible button marks the capture as pending for the other methods.
     */
    private fun showUploadState() {
        requireView().findViewById<FrameLayout>(R.id.fl_auth_help).setVisible(false)
        requireView().findViewById<LinearLayout>(R.id.ll_auth_upload).setVisible(true)
        requireView().findViewById<FrameLayout>(R.id.fl_auth_video).setVisible(true)
        requireView().findViewById<LinearLayout>(R.id.ll_auth_status).setVisible(false)
        requireView().findViewById<Button>(R.id.btn_submit).setVisible(true)
        UiUtils.loadImageNoCache(context, requireView().findViewById(R.id.iv_video_thumb), videoPath, R.drawable.list_item_place_photo)

        // Each new capture defaults to public, replacing whatever is_public the server had set on
        // the toggle.
        requireView().findViewById<FrameLayout>(R.id.fl_video_open).isSelected = true
    }

    /**
     * Asks for camera, storage and record audio together before any capture starts.
     */
    private fun requestPermissions() {
        //申请相机、存储和录音权限
        XXPermissions.with(baseActivity)
                .permission(Manifest.permission.CAMERA)
                .permission(Permission.Group.STORAGE)
                .permission(Manifest.permission.RECORD_AUDIO)
                .request(object : OnPermission {
                    override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                        // The capture screen opens only when every requested permission is
                        // granted, and a partial grant does nothing here.
                        if (isAll) {
                            startActivityForResult(Intent(context, GLCaptureActivity::class.java)
                                    .putExtra("capture_type", 2)
                                    .putExtra("video_cut", false)
                                    .putExtra("start_front", true), 22)
                        }
                    }

                    override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                        AlertDialog(context).create()
                                .setTitle("温馨提示")
                                .setMessage(
                                        when {
                                            // The hint follows only the first denied entry: camera
                                            // or audio get their own text, and anything else, an
                                            // empty list included, gets the storage hint.
                                            !denied.isNullOrEmpty() && denied[0] == Manifest.permission.CAMERA -> {
                                                getString(R.string.apply_permission_camera_hint)
                                            }
                                            !denied.isNullOrEmpty() && denied[0] == Manifest.permission.RECORD_AUDIO -> {
                                                getString(R.string.apply_permission_audio_hint)
                                            }
                                            else -> {
                                                getString(R.string.apply_permission_storage_hint)
                                            }
                                        })
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton("带我去设置", object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        // Opens the system settings for this app so the user can
                                        // grant the denied permissions by hand.
                                        XXPermissions.gotoPermissionSettings(context)
                                    }
                                })
                                .show()
                    }
                })
    }

    class Route : RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, VideoAuthFragment::class.java, "liudao://auth/video")
            routeMap[meta.path] = meta
        }
    }

    class Param : ParamBinder {
        override fun bindParam(target: Any?) {
            val fragment = target as VideoAuthFragment
            // arguments!! throws when the fragment has no arguments, while a bundle without
            // "auth_info" gives a null authEntity.
            fragment.authEntity = fragment.arguments!!.getParcelable("auth_info")
        }
    }
}

/*
 * Lets the user pick an avatar from the camera or the photo album, crop it to a square and submit
 * it through the LoginViewModel. Tapping the photo opens a source dialog, which asks for
 * permissions and then starts the camera or the album. The photo comes back through
 * onActivityResult, which stores sourcePath and starts UCrop. The crop result sets avatarPath and
 * enables the submit button. Submitting uploads both paths with the hide flag, and the view
 * model's LiveData then drives the next login step or shows a toast.
 */
package com.garlavo.liudao.ui.login

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.kevin.crop.UCrop
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.ui.CropAvatarActivity
import com.garlavo.liudao.ui.GLCaptureActivity
import com.garlavo.liudao.widget.UploadPhotoDialog
import com.renvafen.albums.selector.bean.Album
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.LogHelper
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog
import kotlinx.android.synthetic.main.fragment_upload_avatar.*
import java.io.File
import java.util.UUID

/**
 * @描述 上传头像界面
 */
class UploadAvatarFragment : LifecycleFragment<LoginViewModel>(), View.OnClickListener {

    /**
     * Set only in handleCropResult, and becomes an empty string when UCrop returns no output URI.
     * It is the first argument to uploadAvatar.
     */
    private var avatarPath: String? = null //裁剪后头像地址
    /**
     * Overwritten by each album or camera result and reset to null when that result carries no
     * data. It is sent to uploadAvatar together with the cropped path.
     */
    private var sourcePath: String? = null //原图地址

    override fun getLayoutId() = R.layout.fragment_upload_avatar

    /**
     * The skip title appears only when sex2 is 1, but the click listener is attached either way.
     * Skipping shows the loading view and calls submitAlbum with null instead of an uploaded image
     * address.
     */
    override fun setupViews(savedInstanceState: Bundle?) {
        setTitleBarColor(R.color.title_bar_color)

        if (LocalDataCache.sex2 == 1) {
            title_bar.setRightTitle("跳过")
        }
        title_bar.setRightTitleClickListener {
            mActivity.showLoading()
            viewModel.submitAlbum(null)
        }

        iv_upload_photo.setOnClickListener(this)
        tv_avatar_hide.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
    }

    /**
     * Upload and submit form a chain. The avatar LiveData gets the server image address after
     * uploadAvatar and passes it on to submitAlbum. Then eventLiveData navigates by
     * LocalDataCache.loginStep, or messageLiveData shows a toast. Both of these hide the loading
     * view shown by the skip and submit buttons.
     */
    override fun initView() {

        //服务器返回图片监听
        viewModel.getDataModel()?.avatar?.observe(this, Observer {
            LogHelper.info("服务器返回图片地址>>>$it")
            // This is the second request, after the upload; the skip button reaches the same call
            // with null.
            viewModel.submitAlbum(it)
        })

        viewModel.eventLiveData.observe(this, Observer {
            mActivity.hideLoading()
            LoginStepNavigator.navigateInFragment(LocalDataCache.loginStep, mActivity, this)
        })
        viewModel.messageLiveData.observe(this, Observer {
            mActivity.hideLoading()
            UiUtils.showToast(context, it)
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_upload_photo -> {
                showAvatarSourceDialog()
            }
            R.id.tv_avatar_hide -> {
                // Clearing the hide flag takes effect at once, but setting it needs confirmation
                // in a dialog. The selected state is the boolean passed to uploadAvatar on submit.
                if (tv_avatar_hide.isSelected) {
                    tv_avatar_hide.isSelected = false
                } else {
                    AlertDialog(context)
                            .create()
                            .setMessage("隐藏头像可能会使打招呼的人变少，是否确认隐藏？")
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton("确认隐藏") {
                                tv_avatar_hide.isSelected = true
                            }
                            .show()
                }
            }
            R.id.btn_submit -> {
                mActivity.showLoading()
                // btn_submit is enabled only after a crop whose output file exists, so avatarPath
                // is set by then.
                viewModel.getDataModel()?.uploadAvatar(avatarPath, sourcePath, tv_avatar_hide.isSelected)
            }
        }
    }

    /**
     * 显示选择相片以来方式
     */
    private fun showAvatarSourceDialog() {
        // The tips in the dialog show only when sex2 is 2.
        UploadPhotoDialog(context)
                .build()
                .setTipsVisible(LocalDataCache.sex2 == 2)
                .setListener(object : UploadPhotoDialog.UploadPhotoListener {
                    override fun onCameraClick() {
                        //相机权限申请
                        XXPermissions.with(this@UploadAvatarFragment.mActivity)
                                .permission(Permission.CAMERA)
                                .permission(Permission.Group.STORAGE)
                                .request(object : OnPermission {
                                    // The message depends on the first denied entry: the camera
                                    // hint if it is CAMERA, otherwise the storage hint. The
                                    // positive button opens the app's permission settings.
                                    override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                        AlertDialog(context).create()
                                                .setTitle("温馨提示")
                                                .setMessage(if (denied.isNotEmpty() && denied[0] == Permission.CAMERA) {
                                                    getString(R.string.apply_permission_camera_hint)
                                                } else getString(R.string.apply_permission_storage_hint))
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton("带我去设置") {
                                                    XXPermissions.gotoPermissionSettings(context)
                                                }
                                                .show()
                                    }

                                    override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                        // The camera starts only when every requested permission
                                        // is granted; a partial grant does nothing. Request code
                                        // 22 is the one matched in onActivityResult.
                                        if (isAll) {
                                            startActivityForResult(Intent(context, GLCaptureActivity::class.java)
                                                    .putExtra("capture_type", 1)
                                                    .putExtra("video_cut", false), 22)
                                        }
                                    }
                                })
                    }

                    override fun onAlbumClick() {
                        //存储权限申请
                        XXPermissions.with(this@UploadAvatarFragment.mActivity)
                                .permission(Permission.Group.STORAGE)
                                .request(object : OnPermission {

                                    override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                        AlertDialog(context).create()
                                                .setTitle("温馨提示")
                                                .setMessage(getString(R.string.apply_permission_storage_hint))
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton("带我去设置") {
                                                    XXPermissions.gotoPermissionSettings(context)
                                                }
                                                .show()
                                    }

                                    override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                        // The album's result comes back to onActivityResult under
                                        // REQUEST_ALBUM.
                                        openAlbum()
                                    }
                                })
                    }
                }).setCanceledOnTouchOutside(true)
                .show()
    }

    /**
     * 启动裁剪相片
     */
    private fun startCrop(path: String?) {

        // The path must be non-null for File; both callers pass the sourcePath they just read.
        val sourceUri = Uri.fromFile(File(path)) //图片地址
        // Each crop writes to a new random jpg name in the cache directory, so an earlier crop's
        // file is not overwritten.
        val destinationUri = Uri.fromFile(File(context.cacheDir, "${UUID.randomUUID()}.jpg")) //裁剪后图片输出地址

        // A 1:1 ratio gives a square avatar. Starting with this fragment sends the result back to
        // this fragment's onActivityResult.
        UCrop.of(sourceUri, destinationUri)
                .withActivityClass(CropAvatarActivity::class.java)
                .withAspectRatio(1f, 1f)
                .start(mActivity as Context, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Three request codes are handled: album selection, camera capture with code 22, and the
        // crop result. Each of the first two feeds startCrop.
        when (requestCode) {
            REQUEST_ALBUM -> { //相册选择相片
                if (data != null) {
                    // Only the first selected album item is used, even if several are returned.
                    val selectList = data.getParcelableArrayListExtra<Album>("select_result")
                    if (selectList != null && !selectList.isEmpty()) {
                        sourcePath = selectList[0].path
                        LogHelper.info("选择的相册路径>>>$sourcePath")
                        startCrop(sourcePath)
                    }
                } else {
                    // Only sourcePath is cleared; avatarPath, the preview and the submit button
                    // keep their state from any earlier crop.
                    sourcePath = null
                }
            }
            22 -> { //相机拍摄照片
                if (data != null) {
                    // The capture activity returns its file path in the output_path extra.
                    sourcePath = data.getStringExtra("output_path")
                    LogHelper.info("相机拍摄图片路径>>>$sourcePath")
                    startCrop(sourcePath)
                } else {
                    sourcePath = null
                }
            }
            UCrop.REQUEST_CROP -> { //裁剪结果
                // Crop results come back as request code UCrop.REQUEST_CROP; result code
                // UCrop.RESULT_ERROR and missing data are ignored, so the previous avatar remains.
                if (data != null && resultCode != UCrop.RESULT_ERROR) {
                    handleCropResult(data)
                }
            }
        }
    }

    /**
     * 裁剪完成后回调
     */
    private fun handleCropResult(result: Intent) {
        val resultUri = UCrop.getOutput(result)
        // A missing output URI gives an empty path, and File of an empty path does not exist, so
        // that case ends in the toast below.
        avatarPath = resultUri?.path ?: ""
        LogHelper.info("上传图片路径: $avatarPath")
        if (File(avatarPath).exists()) {
            // A successful crop replaces the placeholder with the cropped image and enables
            // submit.
            UiUtils.loadImageNoCacheWithCrop(context, iv_upload_photo, avatarPath, R.drawable.btn_upload_photo, 16)
            btn_submit.isEnabled = true
        } else {
            UiUtils.showToast(context, "图片不存在，请重新选择")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 页面路由注册
     */
    class Route : RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            // Registers this fragment as a FRAGMENT route keyed by the meta's own path, so a later
            // registration with the same path replaces it in the map.
            RouteMeta.of(RouteType.FRAGMENT, UploadAvatarFragment::class.java, "liudao://upload/avatar").let {
                routeMap[it.path] = it
            }
        }
    }
}

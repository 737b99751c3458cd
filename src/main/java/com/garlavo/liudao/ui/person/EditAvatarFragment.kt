/*
 * Lets the user replace an avatar with a camera shot or an album image, crops it to a square,
 * previews it and hands the result back to the caller. Router.inject copies the "image_path" and
 * "origin_path" arguments into avatarPath and originPath, and initData shows avatarPath. A camera
 * or album result stores originPath and passes it to startCrop, which opens the crop screen. The
 * crop result sets avatarPath and reloads the preview. Submitting returns both paths and the hide
 * flag with RESULT_OK and leaves the screen.
 */
package com.garlavo.liudao.ui.person

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.garlavo.liudao.R
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.ui.CropAvatarActivity
import com.garlavo.liudao.ui.GLCaptureActivity
import com.garlavo.liudao.widget.UploadPhotoDialog
import com.renvafen.albums.selector.bean.Album
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.Router
import com.renvafen.router.annotation.Param
import com.renvafen.router.annotation.Route
import com.renvafen.utils.LogHelper
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog
import kotlinx.android.synthetic.main.fragment_edit_avatar.*

import java.io.File
import java.util.ArrayList
import java.util.UUID
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.router.ParamBinder

@Route(value = ["liudao://edit/avatar"])
class EditAvatarFragment : BaseFragment(), View.OnClickListener {

    //传递的参数
    @JvmField
    @Param(name = "image_path")
    var avatarPath: String? = null
    @JvmField
    @Param(name = "origin_path")
    var originPath: String? = null


    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_avatar
    }

    override fun initView(savedInstanceState: Bundle?) {

        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener {
            popBack()
        }

        // initData previews avatarPath, so it shows the injected value only if this injection runs
        // before initData.
        Router.getInstance().inject(this)

        title_bar.setRightTitleClickListener {
            //弹窗选择拍照或相册
            UploadPhotoDialog(fragmentContext)
                    .build()
                    .setTipsVisible(LocalDataCache.sex2 == 2)
                    .setListener(object : UploadPhotoDialog.UploadPhotoListener {

                        override fun onCameraClick() {
                            // Request code 22 is the one onActivityResult matches to read
                            // "output_path" from the capture screen.
                            startActivityForResult(
                                    Intent(fragmentContext, GLCaptureActivity::class.java)
                                            .putExtra("capture_type", 1)
                                            .putExtra("video_cut", false)
                                    , 22)

                        }

                        override fun onAlbumClick() {
                            openAlbum()
                        }

                    })
                    .setCanceledOnTouchOutside(true)
                    .show()

        }

        tv_avatar_hide.setOnClickListener(this)
        btn_submit.setOnClickListener(this)

    }



    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        //显示图片
        UiUtils.loadImageNoCache(fragmentContext, iv_user_avatar, avatarPath, R.drawable.list_item_place_photo)

    }


    /**
     * 从选择界面，返回后的图片处理(可能是相机拍摄，也可能是相册选择的)
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
        //裁剪图片的回调
            com.kevin.crop.UCrop.REQUEST_CROP -> {
                // Request UCrop.REQUEST_CROP is the crop screen's result; a result code of
                // UCrop.RESULT_ERROR or a missing intent leaves the current avatar unchanged.
                if (data != null && resultCode != com.kevin.crop.UCrop.RESULT_ERROR) {
                    //处理裁剪后的图片
                    handleCropResult(data)
                }
            }
        //相机拍摄返回，开启图片的剪裁
            22 -> {
                if (data != null) {
                    // Keeps the uncropped file path so it can be returned with the cropped one on
                    // submit.
                    originPath = data.getStringExtra("output_path")
                    LogHelper.info("相机拍摄图片路径>>>" + originPath)
                    //开启图片的裁剪
                    startCrop(originPath)

                } else {
                    // A cancelled capture returns no intent, which clears any earlier originPath.
                    originPath = null
                }
            }
        //选择相册返回，开启图片的裁剪
            REQUEST_ALBUM -> {
                if (data != null) {
                    val list: ArrayList<Album>? = data.getParcelableArrayListExtra("select_result")
                    // An empty or missing selection returns early and leaves originPath unchanged,
                    // unlike a null intent, which clears it.
                    if (null == list || list.isEmpty()) return
                    // Only the first selected album item is used.
                    originPath = list[0].path
                    LogHelper.info("选择的相册路径>>>$originPath")
                    //开启图片的裁剪
                    startCrop(originPath)
                } else {
                    originPath = null
                }
            }

        }

    }


    /**
     * 处理裁剪后的图片
     */
    private fun handleCropResult(data: Intent) {
        //获取裁剪后图片的 Uri
        val resultUri: Uri? = com.kevin.crop.UCrop.getOutput(data)
        // A missing output Uri yields an empty path. avatarPath is assigned before the existence
        // check, so it keeps this value even when the preview is not refreshed.
        avatarPath = resultUri?.path ?: ""
        LogHelper.info("上传图片路径: " + avatarPath)
        // If the cropped file is not on disk, a toast asks the user to pick again and the previous
        // preview stays.
        if (!File(avatarPath).exists()) {
            UiUtils.showToast(fragmentContext, "图片不存在，请重新选择")
            return
        }
        UiUtils.loadImageNoCache(fragmentContext, iv_user_avatar, avatarPath, R.drawable.list_item_place_photo)
    }

    /**
     * 开启图片的裁剪
     *
     * @param orgPath 原始的图片路径
     */
    private fun startCrop(orgPath: String?) {

        // The crop writes to a new file in the app cache directory rather than over the source
        // image.
        val source = Uri.fromFile(File(orgPath))
        val folder = fragmentContext.cacheDir
        // A random UUID name, such as "<uuid>.jpg", gives every crop its own output file.
        val fileName = UUID.randomUUID().toString() + ".jpg"

        //获取调用第三方库进行剪切的实例
        com.kevin.crop.UCrop.of(source, Uri.fromFile(File(folder, fileName)))
                .withActivityClass(CropAvatarActivity::class.java)
                .withAspectRatio(1f, 1f)
                .start(fragmentActivity, this)
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_submit -> {
                //提交数据
                val bundle = Bundle()
                // The bundle keys match the @Param names, so the caller can read back the same
                // keys it passed in.
                bundle.putString("image_path", avatarPath)
                bundle.putString("origin_path", originPath)
                // The selected state of the hide button is the only store of the hide choice, so
                // it is read straight from the view.
                bundle.putBoolean("avatar_hide", tv_avatar_hide.isSelected)
                setResult(Activity.RESULT_OK, bundle)
                popBack()

            }

            //隐藏头像（点击）
            R.id.tv_avatar_hide -> {
                // Turning hiding off happens at once, while turning it on needs confirmation in a
                // dialog.
                if (tv_avatar_hide.isSelected) {
                    //处于选中状态，就是 关闭隐藏头像
                    tv_avatar_hide.isSelected = false
                } else {
                    //处于未选中状态，就是 开启隐藏头像
                    AlertDialog(fragmentContext)
                            .create()
                            .setMessage("隐藏头像可能会使打招呼的人变少，是否确认隐藏？")
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton("确认隐藏", View.OnClickListener {
                                // Only the confirm button selects the hide button. Cancel has a
                                // null listener and leaves it unselected.
                                tv_avatar_hide.isSelected = true
                            })
                            .show()

                }

            }

        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    class Route : RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            // Registers the fragment type under the same path as its @Route annotation, keyed by
            // meta.path.
            val meta = RouteMeta.of(RouteType.FRAGMENT, EditAvatarFragment::class.java, "liudao://edit/avatar")
            routeMap[meta.path] = meta
        }
    }
}

// Copies the router arguments into the annotated fields (named $Param for Router.inject; a
// nested Param would hide the @Param annotation).
class `EditAvatarFragment$Param` : ParamBinder {
    override fun bindParam(target: Any) {
        val fragment = target as EditAvatarFragment
        // The !! throws a NullPointerException if the fragment was created without an arguments
        // bundle. A key that is absent from the bundle sets its field to null.
        val arguments = fragment.arguments!!
        fragment.avatarPath = arguments.getString("image_path")
        fragment.originPath = arguments.getString("origin_path")
    }
}

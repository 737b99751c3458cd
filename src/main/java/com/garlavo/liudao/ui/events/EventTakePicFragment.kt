/*
 * Lets a user photograph an image for an event and upload it, then closes itself once the upload
 * succeeds. viewCreate reads the user and event ids from the arguments. The right title button
 * asks for camera permission and starts the camera, and onActivityResult sends the captured file
 * to the EventP2PPresenter while a loading indicator is shown. The two LiveData observers
 * registered in onPresenterReady hide that indicator again. One pops the fragment with a success
 * toast, the other toasts an error message. The ids must be read in viewCreate before any upload
 * runs, since uploadImage receives them as they are, possibly null.
 */
package com.garlavo.liudao.ui.events

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.garlavo.liudao.R
import com.garlavo.liudao.base.BasePresenter
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.MVVMFragment
import com.renvafen.utils.UiUtils
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.MessageDialog
import kotlinx.android.synthetic.main.fragment_event_take_pic.*

class EventTakePicFragment : MVVMFragment(), View.OnClickListener {

    companion object {
        /**
         * Wraps a caller-supplied bundle; viewCreate expects it to carry the "user_id" and
         * "event_id" string keys.
         */
        fun newInstance(args: Bundle): EventTakePicFragment {
            var fragment = EventTakePicFragment()
            fragment.setArguments(args)
            return fragment
        }

    }

    private var userId: String? = null
    private var eventId: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_event_take_pic
    }

    override fun onBackPressedSupport(): Boolean {
        return true
    }

    override fun viewCreate(bundle: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        userId = arguments.getString("user_id")
        eventId = arguments.getString("event_id")
        btn_menu_left.setOnClickListener(this)
        btn_menu_right.setOnClickListener(this)

    }


    // The presenter is the EventP2PPresenter built by createViewModel, so the typed getPresenter
    // calls below expect that class.
    override fun createPresenter(): BasePresenter {
        return createViewModel()
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        // Any value posted on the join result counts as success: the loading indicator is
        // dismissed, a success toast is shown and the fragment is popped, ignoring the payload
        // itself.
        observe(getPresenter<EventP2PPresenter>()?.p2pEventJoinResult, object : DataCallback<Any> {
            override fun onChanged(data: Any?) {
                hostActivity.dismissLoading()
                UiUtils.showToast(context, "发送成功")
                pop()
            }
        })
        // Failure path: the emitted string becomes the toast text as it is, after the loading
        // indicator is cleared.
        observe(getPresenter<EventP2PPresenter>()?.uploadImgRUcodeLiveData, object : DataCallback<String> {

            override fun onChanged(errorMsg: String?) {
                hostActivity.dismissLoading()
                UiUtils.showToast(context, errorMsg)
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_menu_left -> {
                pop()
            }
            R.id.btn_menu_right -> {

                // Camera access is requested first. On grant the camera starts; on denial a dialog
                // offers a shortcut to the permission settings, while its cancel button only
                // closes it.
                XXPermissions.with(hostActivity)
                        .permission(Manifest.permission.CAMERA)
                        .request(object : OnPermission {

                            override fun hasPermission(granted: List<String>, all: Boolean) {
                                startCamera(true)
                            }

                            override fun noPermission(denied: List<String>, never: Boolean) {
                                MessageDialog(context)
                                        .builder()
                                        .setTitle("温馨提示")
                                        .setMsg(getString(R.string.apply_permission_camera_hint))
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
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // result of the camera capture started by startCamera
            2 -> {
                var file = cameraFile
                // If cameraFile is null or no file exists at that path, nothing is uploaded and no
                // loading indicator appears.
                if (file != null && file.exists()) {
                    val filePath = file.absolutePath
                    LogUtil.i("相机拍摄图片路径>>>$filePath")
                    hostActivity.showLoading()
                    getPresenter<EventP2PPresenter>()?.uploadImage(eventId, userId, filePath)
                }
            }
        }
    }


    fun createViewModel(): EventP2PPresenter {
        return EventP2PPresenter(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Runs a front-camera face-detection screen: it opens a camera, feeds each preview frame to a face
 * SDK detect strategy, shows the strategy's tips, and after the first OK result uploads one
 * captured image through the view model and returns its result to the caller. Granting camera
 * permission, surfaceChanged, onVisible and the retry button all go through startPreview, while
 * onInvisible and retry go through releaseCamera. The shared detectFinished flag gates
 * onPreviewFrame and onDetectCompletion so only one OK result is submitted until retry or
 * onVisible clears it. Sound follows the media-stream volume and a title-bar toggle, and a nested
 * Route registers the fragment with the router.
 */
package com.garlavo.liudao.ui.auth

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.BroadcastReceiver
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.Rect
import android.hardware.Camera
import android.media.AudioManager
import android.os.Bundle
import android.view.Gravity
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.baidu.aip.face.stat.Ast
import com.baidu.idl.face.platform.FaceConfig
import com.baidu.idl.face.platform.FaceSDKManager
import com.baidu.idl.face.platform.FaceStatusEnum
import com.baidu.idl.face.platform.IDetectStrategy
import com.baidu.idl.face.platform.IDetectStrategyCallback
import com.baidu.idl.face.platform.ui.FaceSDKResSettings
import com.baidu.idl.face.platform.ui.utils.CameraUtils
import com.baidu.idl.face.platform.ui.utils.VolumeUtils
import com.baidu.idl.face.platform.ui.widget.FaceDetectRoundView
import com.baidu.idl.face.platform.utils.APIUtils
import com.baidu.idl.face.platform.utils.CameraPreviewUtils
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.garlavo.liudao.AppIds.ViewIds
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.setVisible
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog
import com.renvafen.widget.AppTitleBar

/**
 * The fragment registers itself as the camera error and preview callback, the surface callback,
 * the detect strategy callback and the volume callback, so all those events arrive on this
 * instance.
 */
class FaceDetectFragment : LifecycleFragment<AuthViewModel>(), Camera.ErrorCallback, Camera.PreviewCallback,
    SurfaceHolder.Callback, IDetectStrategyCallback, VolumeUtils.VolumeCallback {

    /**
     * Registered in onVisible and unregistered and nulled in onInvisible, so at most one receiver
     * is held at a time.
     */
    private var volumeReceiver: BroadcastReceiver? = null
    private var surfaceView: SurfaceView? = null
    private var surfaceHolder: SurfaceHolder? = null
    private var faceConfig: FaceConfig? = null
    /**
     * Built lazily on the first preview frame and nulled by releaseCamera, so each camera session
     * gets a strategy set up with that session's preview size and degree.
     */
    private var detectStrategy: IDetectStrategy? = null
    /**
     * Read from ScreenAdapter in initView; used to size the surface, pick the best preview size
     * and compute the detect rect.
     */
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    /**
     * Set by the permission callback; onVisible only starts the preview when this is true.
     */
    private var cameraPermissionGranted: Boolean = false
    private var surfaceCreated: Boolean = false
    private var detectFinished: Boolean = false
    /**
     * previewHeight, previewWidth and previewDegree are written by startPreview and read when
     * onPreviewFrame builds the strategy.
     */
    private var previewHeight: Int = 0
    private var previewDegree: Int = 0
    private var soundEnabled: Boolean = false
    private var camera: Camera? = null
    /**
     * Fetched from the first opened camera and reused by later startPreview calls, since
     * releaseCamera leaves it set.
     */
    private var cameraParameters: Camera.Parameters? = null
    /**
     * Index chosen by openCamera; getCameraDisplayOrientation reads it to look up that camera's
     * sensor orientation.
     */
    private var cameraId: Int = 0
    private var previewWidth: Int = 0

    override fun onError(error: Int, camera: Camera?) {
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        // Once a result has been accepted, frames are dropped until detectFinished is cleared.
        if (detectFinished) {
            return
        }
        if (detectStrategy == null) {
            detectStrategy = FaceSDKManager.getInstance().detectStrategyModule
            detectStrategy?.setPreviewDegree(previewDegree)
            detectStrategy?.setDetectStrategySoundEnable(soundEnabled)
            // The image rect swaps the preview sides: a 1280x720 best preview gives Rect(0, 0,
            // 720, 1280), while the detect rect is computed from the screen width and the same
            // swapped sizes.
            detectStrategy?.setDetectStrategyConfig(
                Rect(0, 0, previewHeight, previewWidth),
                FaceDetectRoundView.getPreviewDetectRect(screenWidth, previewHeight, previewWidth),
                this
            )
        }
        detectStrategy?.detectStrategy(data)
    }

    override fun surfaceCreated(surfaceHolder: SurfaceHolder?) {
        surfaceCreated = true
    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        // Returns when the holder or its surface is null; otherwise the preview is (re)started
        // once the surface has a size.
        surfaceHolder?.surface ?: return
        startPreview()
    }

    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder?) {
        surfaceCreated = false
    }

    private fun getCameraDisplayOrientation(context: Context): Int {
        val rotation = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
        var degrees = 0
        // ROTATION_0 matches no branch, so degrees stays 0.
        when (rotation) {
            Surface.ROTATION_90 -> {
                degrees = 90
            }
            Surface.ROTATION_180 -> {
                degrees = 180
            }
            Surface.ROTATION_270 -> {
                degrees = 270
            }
        }
        var orientation = (0 - degrees + 360) % 360 //手机角度
        // On older API levels the camera info is not consulted and only the display rotation is
        // inverted.
        if (APIUtils.hasGingerbread()) {
            val cameraInfo = Camera.CameraInfo()
            Camera.getCameraInfo(cameraId, cameraInfo)
            // A facing value of 1 is the front camera, whose result is mirrored: sensor 270 with
            // rotation 0 gives (360 - 270) % 360 = 90, while a back camera at sensor 90 with
            // rotation 90 gives (90 - 90 + 360) % 360 = 0.
            return if (cameraInfo.facing == 1) {
                (360 - (cameraInfo.orientation + degrees) % 360) % 360
            } else {
                (cameraInfo.orientation - degrees + 360) % 360
            }
        }
        return orientation
    }

    override fun onDetectCompletion(
        faceStatusNewEnum: FaceStatusEnum?,
        tip: String?,
        base64ImageHashMap: HashMap<String, String>?
    ) {
        // Callbacks still queued after an OK result are ignored, so the image is submitted only
        // once.
        if (detectFinished) {
            return
        }

        updateTipState(faceStatusNewEnum, tip)

        // detectFinished is set before submitting; if the image map is null nothing is uploaded
        // and detection stays stopped until retry or onVisible clears the flag.
        if (faceStatusNewEnum == FaceStatusEnum.OK) {
            detectFinished = true
            base64ImageHashMap?.run {
                submitResult(this)
            }
        }

        // Runs for every callback that passes the gate, whatever the status.
        Ast.getInstance().faceHit("detect")
    }

    override fun volumeChanged() {
        try {
            (mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager?)?.run {
                // Sound counts as on whenever the media-stream volume is above zero, which
                // overrides any earlier title-bar toggle.
                soundEnabled = getStreamVolume(AudioManager.STREAM_MUSIC) > 0
                requireView().findViewById<AppTitleBar>(ViewIds.title_bar)
                    .setRightImage3Resource(if (soundEnabled) R.drawable.ic_title_bar_sound_on else R.drawable.ic_title_bar_sound_off)
                detectStrategy?.setDetectStrategySoundEnable(soundEnabled)
            }
        } catch (ex: Exception) {
            // Also absorbs the IllegalStateException requireView throws when a volume broadcast
            // arrives without a view.
            ex.printStackTrace()
        }
    }

    override fun initListeners(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(ViewIds.title_bar).setLeftLayoutClickListener {
            pop()
        }

        requireView().findViewById<AppTitleBar>(ViewIds.title_bar).setRightImage3ClickListener {
            // The toggle flips the local flag only; the next volume broadcast recomputes it from
            // the system volume.
            soundEnabled = !soundEnabled
            detectStrategy?.setDetectStrategySoundEnable(soundEnabled)
            requireView().findViewById<AppTitleBar>(ViewIds.title_bar)
                .setRightImage3Resource(if (soundEnabled) R.drawable.ic_title_bar_sound_on else R.drawable.ic_title_bar_sound_off)
        }

        // Retry resets the strategy and releases the camera (which also drops the strategy) before
        // reopening it, and clears detectFinished last so frames are detected again with a fresh
        // strategy.
        requireView().findViewById<Button>(ViewIds.btn_again_liveness).setOnClickListener {
            requireView().findViewById<Button>(ViewIds.btn_again_liveness).setVisible(false)
            detectStrategy?.reset()
            releaseCamera()
            startPreview()
            requireView().findViewById<TextView>(ViewIds.tv_face_tips).setText(R.string.detect_face_in)
            detectFinished = false
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The SDK is initialized before its config is read and before any strategy is requested on
        // the first frame.
        initFaceSdk()
        FaceSDKResSettings.initializeResId()

        faceConfig = FaceSDKManager.getInstance().faceConfig
        surfaceView = SurfaceView(mContext)

        surfaceHolder = surfaceView?.holder
        surfaceHolder?.setSizeFromLayout()
        surfaceHolder?.addCallback(this)
        surfaceHolder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)

        screenWidth = ScreenAdapter.getScreenWidth()
        screenHeight = ScreenAdapter.getScreenHeight()

        // The surface takes 75% of each screen dimension, centered horizontally; a 1080x1920
        // screen gives 810x1440.
        val layoutParams = FrameLayout.LayoutParams(
            (screenWidth * 0.75f).toInt(),
            (screenHeight * 0.75f).toInt(),
            Gravity.CENTER_HORIZONTAL
        )
        surfaceView?.layoutParams = layoutParams
        requireView().findViewById<FrameLayout>(ViewIds.fl_surface_liveness).addView(surfaceView)

        // Requested last so the surface view and screen size exist when a grant starts the
        // preview.
        requestCameraPermission()
    }

    override fun initView() {
        // On an upload result, an empty or null list only dismisses loading and leaves the screen
        // as is; otherwise the first entry is returned under "face_image" with RESULT_OK and the
        // fragment pops.
        viewModel.uploadViewModel?.imageList?.observe(this, Observer {
            mActivity.dismissLoading()
            val imageList = it as List<String>?
            if (imageList.isNullOrEmpty()) {
                return@Observer
            }
            val image = imageList[0]
            val bundle = Bundle()
            bundle.putString("face_image", image)
            setFragmentResult(Activity.RESULT_OK, bundle)
            pop()
        })

        // An error message dismisses loading, shows a toast and reveals the retry button, which is
        // the only way back to detection on this screen.
        viewModel.messageLiveData.observe(this, Observer {
            val msg = it as String?
            mActivity.dismissLoading()
            UiUtils.showToast(mContext, msg)
            requireView().findViewById<Button>(ViewIds.btn_again_liveness).setVisible(true)
        })
    }

    override fun onVisible() {
        super.onVisible()

        mActivity.window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        mActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mActivity.volumeControlStream = AudioManager.STREAM_MUSIC
        volumeReceiver = VolumeUtils.registerVolumeReceiver(mContext, this)
        // Without permission nothing is opened here; the permission grant starts the preview
        // instead.
        if (cameraPermissionGranted) {
            startPreview()
            requireView().findViewById<TextView>(ViewIds.tv_face_tips).setText(R.string.detect_face_in)
        }
        detectFinished = false
    }

    override fun onInvisible() {
        super.onInvisible()

        mActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        mActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        VolumeUtils.unRegisterVolumeReceiver(mContext, volumeReceiver)
        volumeReceiver = null

        // Reset is called before releaseCamera, because releaseCamera nulls the strategy
        // reference.
        detectStrategy?.reset()
        releaseCamera()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_face_detect
    }


    private fun initFaceSdk() {
        FaceSDKManager.getInstance().initialize(mActivity, "your-face-license-id", "idl-license.face-android")
    }

    private fun updateTipState(statusEnum: FaceStatusEnum?, tip: String?) {
        when (statusEnum) {
            FaceStatusEnum.OK -> {
                requireView().findViewById<TextView>(ViewIds.tv_face_tips).text = tip
                requireView().findViewById<FaceDetectRoundView>(ViewIds.frv_liveness).processDrawState(false)
            }
            // The four pitch-out-of-range statuses show a fixed hint instead of the SDK tip; like
            // OK they draw the round view with false, while every other status draws it with true.
            FaceStatusEnum.Detect_PitchOutOfUpMaxRange, FaceStatusEnum.Detect_PitchOutOfDownMaxRange,
            FaceStatusEnum.Detect_PitchOutOfLeftMaxRange, FaceStatusEnum.Detect_PitchOutOfRightMaxRange -> {
                requireView().findViewById<TextView>(ViewIds.tv_face_tips).setText(R.string.detect_standard)
                requireView().findViewById<FaceDetectRoundView>(ViewIds.frv_liveness).processDrawState(false)
            }
            else -> {
                requireView().findViewById<TextView>(ViewIds.tv_face_tips).text = tip
                requireView().findViewById<FaceDetectRoundView>(ViewIds.frv_liveness).processDrawState(true)
            }
        }
    }

    private fun submitResult(imageMap: HashMap<String, String>) {
        val values = imageMap.values
        var firstImage = ""
        // The loop leaves the last value in the map's iteration order, so with several images
        // which one is uploaded depends on HashMap ordering.
        values.forEach {
            firstImage = it
        }

        mActivity.showLoading()
        viewModel.uploadViewModel?.uploadImage(firstImage)
    }

    private fun requestCameraPermission() {
        XXPermissions.with(mActivity)
            .permission("android.permission.CAMERA")
            .request(object : OnPermission {
                override fun hasPermission(granted: MutableList<String>?, isAll: Boolean) {
                    // Granting starts the preview at once and records the grant so later onVisible
                    // calls also start it.
                    startPreview()
                    cameraPermissionGranted = true
                }

                override fun noPermission(denied: MutableList<String>?, quick: Boolean) {
                    // Denial shows a dialog whose positive button opens the app's permission
                    // settings; the negative button only dismisses it.
                    AlertDialog(mContext)
                        .create()
                        .setTitle("温馨提示")
                        .setMessage(getString(R.string.apply_permission_camera_hint))
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton("带我去设置", object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                XXPermissions.gotoPermissionSettings(mContext)
                            }
                        }).show()
                    cameraPermissionGranted = false
                }
            })
    }

    private fun openCamera(): Camera? {
        val camera: Camera?
        val numCameras = Camera.getNumberOfCameras()
        // With no cameras null is returned, the camera stays null and startPreview skips all
        // camera setup.
        if (numCameras == 0) {
            return null
        }
        var index: Int = 0
        // Scans for the first camera with facing 1 (front); if none is found the loop ends with
        // index equal to numCameras and camera 0 is used.
        while (index < numCameras) {
            val cameraInfo = Camera.CameraInfo()
            Camera.getCameraInfo(index, cameraInfo)
            if (cameraInfo.facing == 1) {
                break
            }
            ++index
        }
        if (index < numCameras) {
            camera = Camera.open(index)
            cameraId = index
        } else {
            camera = Camera.open(0)
            cameraId = 0
        }
        return camera
    }

    private fun startPreview() {
        // The callback is added again because releaseCamera removes it.
        surfaceView?.holder?.apply {
            surfaceHolder = this
            surfaceHolder?.addCallback(this@FaceDetectFragment)
        }
        // An already open camera is reused; opening failures are caught and leave camera null.
        if (camera == null) {
            try {
                camera = openCamera()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        camera?.apply {
            if (cameraParameters == null) {
                cameraParameters = parameters
            }

            cameraParameters?.setPictureFormat(ImageFormat.JPEG)
            // 适配手机角度
            val displayOrientation = getCameraDisplayOrientation(mContext)
            setDisplayOrientation(displayOrientation)
            // 关键代码，适配不同手机预览图片角度不对问题（例如有些手机前置摄像头旋转了90度或180度或270度，
            // 导致预览图片不是垂直或水平的90度或180度或270度）
            cameraParameters?.set("rotation", displayOrientation)
            previewDegree = displayOrientation
            // The best preview size for the screen is stored and also used for the parameters
            // below and for the strategy built on the next frame.
            CameraPreviewUtils.getBestPreview(cameraParameters, Point(screenWidth, screenHeight)).run {
                previewWidth = x
                previewHeight = y
            }
            // An existing strategy gets the new degree; a new one reads previewDegree when built.
            detectStrategy?.setPreviewDegree(previewDegree)
            cameraParameters?.setPreviewSize(previewWidth, previewHeight)
            setParameters(cameraParameters)

            try {
                setPreviewDisplay(surfaceHolder)
                // Stopping first lets this block restart a camera that is already previewing, with
                // the callbacks attached before frames start.
                stopPreview()
                setErrorCallback(this@FaceDetectFragment)
                setPreviewCallback(this@FaceDetectFragment)
                startPreview()
            } catch (e: Exception) {
                e.printStackTrace()
                CameraUtils.releaseCamera(camera)
                camera = null
            }
        }

    }

    private fun releaseCamera() {
        camera?.apply {
            try {
                // Callbacks are detached before stopping so no frame reaches the strategy during
                // release, and finally releases the camera even when stopPreview throws.
                setErrorCallback(null)
                setPreviewCallback(null)
                stopPreview()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                CameraUtils.releaseCamera(camera)
                camera = null
            }
        }
        // Removing the surface callback keeps surfaceChanged from restarting the preview while the
        // camera is released.
        surfaceHolder?.removeCallback(this)
        detectStrategy?.let {
            // Dropping the strategy makes the next preview frame build a new one with the next
            // session's preview size.
            detectStrategy = null
        }
    }


    class Route : RouteRegister {
        override fun registerRoute(routeKeys: MutableMap<String, RouteMeta>) {
            // The route is keyed by its own path, so registering the same path again replaces the
            // earlier entry.
            RouteMeta.of(RouteType.FRAGMENT, FaceDetectFragment::class.java, "liudao://face/detect").let {
                routeKeys[it.path] = it
            }
        }
    }
}

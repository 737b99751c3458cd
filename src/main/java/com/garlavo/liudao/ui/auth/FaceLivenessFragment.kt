/*
 * Runs a camera-based face liveness check and then submits the captured face images, either to
 * record a user's face or to log in, depending on businessType. After camera permission is
 * granted, startPreview opens the front camera and streams frames into onPreviewFrame. That method
 * builds the SDK liveness strategy on the first frame and passes every frame to it until
 * onLivenessCompletion reports OK. The cropped images then go through viewModel.detectFace. The
 * LiveData observers in initView check the returned gender, upload the images, and finish with a
 * profile update or a login. onVisible and onInvisible start and release the camera, the volume
 * receiver and the keep-screen-on flags as a pair.
 */
package com.garlavo.liudao.ui.auth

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
import com.baidu.idl.face.platform.ILivenessStrategy
import com.baidu.idl.face.platform.ILivenessStrategyCallback
import com.baidu.idl.face.platform.LivenessTypeEnum
import com.baidu.idl.face.platform.ui.FaceSDKResSettings
import com.baidu.idl.face.platform.ui.utils.CameraUtils
import com.baidu.idl.face.platform.ui.utils.VolumeUtils
import com.baidu.idl.face.platform.ui.widget.FaceDetectRoundView
import com.baidu.idl.face.platform.utils.APIUtils
import com.baidu.idl.face.platform.utils.CameraPreviewUtils
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds.ViewId
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.model.entity.FaceDetectEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.ui.login.LoginStepNavigator
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegister
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog
import com.renvafen.widget.AppTitleBar

/**
 * 刷脸 核采页面
 */
class FaceLivenessFragment : LifecycleFragment<AuthViewModel>(), Camera.ErrorCallback, Camera.PreviewCallback, SurfaceHolder.Callback, ILivenessStrategyCallback, VolumeUtils.VolumeCallback {

    private var surfaceView: SurfaceView? = null
    private var surfaceHolder: SurfaceHolder? = null
    private var faceConfig: FaceConfig? = null
    private var livenessStrategy: ILivenessStrategy? = null
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    private var surfaceReady: Boolean = false
    /**
     * Filled by CameraPreviewUtils.getBestPreview in startPreview; width and height are swapped
     * when the detect rectangles are built in onPreviewFrame.
     */
    private var previewWidth: Int = 0
    private var previewHeight: Int = 0
    /**
     * Fetched from the camera only once and then reused; releaseResources does not clear it, so a
     * reopened camera is given the same parameters object.
     */
    private var cameraParameters: Camera.Parameters? = null
    /**
     * Written by openCamera and read by getDisplayOrientation, so the camera must be opened before
     * the orientation is computed.
     */
    private var cameraId: Int = 0
    /**
     * Set by the permission callback; onVisible restarts the preview only when this is true.
     */
    private var permissionGranted: Boolean = false
    /**
     * Kept so that a liveness strategy created later, on the first frame, gets the same rotation
     * the preview was set to.
     */
    private var previewDegree: Int = 0

    //1：人脸核采；其他：登录校验
    @JvmField
    var businessType: Int = 0
    /**
     * Guard shared by onPreviewFrame and onLivenessCompletion: once true, frames are ignored and
     * further completion callbacks do nothing until onVisible or the retry button clears it.
     */
    private var livenessCompleted: Boolean = false
    //系统声音关闭
    private var soundEnabled: Boolean = false
    //音量监听
    private var volumeReceiver: BroadcastReceiver? = null
    /**
     * Holds the cropped face images from the last successful check; the detect observer uploads
     * this list or passes it to the failure route.
     */
    private val faceImages = ArrayList<String>()
    private var camera: Camera? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_face_liveness
    }

    /**
     * 初始化人脸SDK并配置活体动作
     */
    private fun initFaceSdk() {
        // The SDK has to be initialized before configureLiveness reads and writes its faceConfig;
        // onViewReady reads that config right after this call.
        FaceSDKManager.getInstance().initialize(mActivity, "YOUR_FACE_LICENSE_ID", "idl-license.face-android")
        //检测的动作，可自行修改
        val livenessList = ArrayList<LivenessTypeEnum>()
        livenessList.add(LivenessTypeEnum.Eye)
        livenessList.add(LivenessTypeEnum.HeadDown)
        livenessList.add(LivenessTypeEnum.HeadLeftOrRight)
        // Three actions are configured: blink, head down, then head left or right.
        configureLiveness(livenessList)
    }

    /**
     * 获取相机的预览显示图像的旋转角度
     *
     * @param context
     * @return
     */
    private fun getDisplayOrientation(context: Context): Int {
        // Converts the display rotation to degrees and combines it with the camera's mounting
        // orientation.
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        var rotation = display.rotation
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }
        // Fallback when camera info is not available: rotation 90 gives (360 - 90) % 360 = 270.
        var result: Int = (360 - degrees) % 360
        if (APIUtils.hasGingerbread()) {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(cameraId, info)
            // Example: a front camera mounted at 270 on a display at rotation 0 gives (360 - 270 %
            // 360) % 360 = 90; a back camera at 90 with display rotation 90 gives (90 - 90 + 360)
            // % 360 = 0.
            result = if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                (360 - (info.orientation + degrees) % 360) % 360 // compensate the mirror
            } else { // back-facing
                (info.orientation - degrees + 360) % 360
            }
        }
        return result
    }

    /**
     * Configure FaceSDK liveness parameters. 配置活体参数
     *
     * @param livenessList 活体检测项按顺序排序
     */
    private fun configureLiveness(livenessList: ArrayList<LivenessTypeEnum>) {
        // 设置活体动作，通过设置list LivenessTypeEnum.Eye, LivenessTypeEnum.Mouth,
        // LivenessTypeEnum.HeadUp, LivenessTypeEnum.HeadDown, LivenessTypeEnum.HeadLeft,
        // LivenessTypeEnum.HeadRight
        val config = FaceSDKManager.getInstance().faceConfig
        // With random order turned off below, the actions are prompted in the order of this list.
        config.livenessTypeList = livenessList
        // 设置动作活体是否随机
        config.isLivenessRandom = false
        config.blurDegreeValue = 0.2f
        config.brightnessValue = 40.0f
        config.cropFaceValue = 400
        config.headPitchValue = 15
        config.headRollValue = 10
        config.headYawValue = 10
        config.minFaceSize = 200
        config.notFaceValue = 0.6f
        config.occlusionValue = 0.5f
        config.isCheckFaceQuality = true
        config.faceDecodeNumberOfThreads = 2
        // The changed config object is written back to the manager; the strategy created in
        // onPreviewFrame reads its liveness list through faceConfig.
        FaceSDKManager.getInstance().faceConfig = config
    }

    /**
     * 提示语
     *
     * @param status
     * @param msg
     */
    private fun updateTips(status: FaceStatusEnum?, msg: String?) {
        // A null status skips every case and falls through to the default drawing at the end.
        if (status != null) {
            when (status) {
                // Success and action prompts show the SDK message with processDrawState(false);
                // pose errors show a fixed string instead.
                FaceStatusEnum.OK, FaceStatusEnum.Liveness_OK, FaceStatusEnum.Liveness_Completion -> {
                    requireView().findViewById<TextView>(ViewId.tv_face_tips).text = msg
                    requireView().findViewById<FaceDetectRoundView>(ViewId.frv_liveness).processDrawState(false)
                    return
                }
                FaceStatusEnum.Detect_DataNotReady, FaceStatusEnum.Liveness_Eye, FaceStatusEnum.Liveness_Mouth, FaceStatusEnum.Liveness_HeadUp, FaceStatusEnum.Liveness_HeadDown, FaceStatusEnum.Liveness_HeadLeft, FaceStatusEnum.Liveness_HeadRight, FaceStatusEnum.Liveness_HeadLeftRight -> {
                    requireView().findViewById<TextView>(ViewId.tv_face_tips).text = msg
                    requireView().findViewById<FaceDetectRoundView>(ViewId.frv_liveness).processDrawState(false)
                    return
                }
                FaceStatusEnum.Detect_PitchOutOfUpMaxRange, FaceStatusEnum.Detect_PitchOutOfDownMaxRange, FaceStatusEnum.Detect_PitchOutOfLeftMaxRange, FaceStatusEnum.Detect_PitchOutOfRightMaxRange -> {
                    requireView().findViewById<TextView>(ViewId.tv_face_tips).setText(R.string.detect_standard)
                    requireView().findViewById<FaceDetectRoundView>(ViewId.frv_liveness).processDrawState(false)
                    return
                }
                // On a timeout, the recording flow (businessType 1) shows the retry button and a
                // toast; any other flow goes to the face failure route. Either way the tip text is
                // not updated.
                FaceStatusEnum.Error_DetectTimeout, FaceStatusEnum.Error_LivenessTimeout, FaceStatusEnum.Error_Timeout -> {
                    if (businessType == 1) {
                        setVisible(requireView().findViewById<Button>(ViewId.btn_again_liveness), true)
                        UiUtils.showToast(context, "录入超时，请重新录入")
                    } else
                        Router.getInstance().buildRequest("liudao://face/failure")
                                .callback(FragmentRouter(this))
                                .navigate()
                    return
                }
                else -> {
                }
            }
        }

        // Reached for null or unlisted statuses: shows msg and calls processDrawState(true).
        requireView().findViewById<TextView>(ViewId.tv_face_tips).text = msg
        requireView().findViewById<FaceDetectRoundView>(ViewId.frv_liveness).processDrawState(true)
    }

    /**
     * Copies every image value into faceImages for the later upload; bestImage ends up as the last
     * value the map iteration yields and is the only one sent for face detection.
     */
    private fun uploadImages(allImages: HashMap<String?, String>) {
        faceImages.clear()
        var bestImage = ""
        for (entry in allImages) {
            bestImage = entry.value
            faceImages.add(bestImage)
        }

        // Loading stays visible until the faceDetect or messageLiveData observer hides it.
        mActivity.showLoading()
        //刷脸得到的
        viewModel.detectFace(bestImage)
    }

    private fun requestCameraPermission() {
        XXPermissions.with(mActivity)
                .permission(android.Manifest.permission.CAMERA)
                .request(object : OnPermission {
                    // startPreview runs before permissionGranted is set, so the flag only affects
                    // later onVisible calls.
                    override fun hasPermission(granted: List<String>, isAll: Boolean) {
                        startPreview()
                        permissionGranted = true
                    }

                    // On denial a dialog offers a jump to system settings; permissionGranted stays
                    // false, so onVisible will not start the preview.
                    override fun noPermission(denied: List<String>, quick: Boolean) {
                        AlertDialog(context).create()
                                .setTitle("温馨提示")
                                .setMessage(getString(R.string.apply_permission_camera_hint))
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton("带我去设置", object : View.OnClickListener {
                                    override fun onClick(view: View) {
                                        XXPermissions.gotoPermissionSettings(context)
                                    }
                                })
                                .show()
                        permissionGranted = false
                    }
                })
    }

    /**
     * Open front camera. 打开前置摄像头
     *
     * @return
     */
    private fun openCamera(): Camera? {
        // Scans camera indices for the first front-facing one; with no cameras it returns null and
        // startPreview then skips all camera setup.
        val cameraCount: Int = Camera.getNumberOfCameras()// get cameras number
        if (cameraCount == 0) {
            return null
        }
        val camera: Camera?
        var index = 0
        var cameraInfo: Camera.CameraInfo
        while (index < cameraCount) {
            cameraInfo = Camera.CameraInfo()
            Camera.getCameraInfo(index, cameraInfo)
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                break
            }
            index++
        }
        // If the loop ends without a front camera, index equals cameraCount and camera 0 is used
        // instead. cameraId records the choice for getDisplayOrientation.
        if (index < cameraCount) {
            camera = Camera.open(index)
            cameraId = index
        } else {
            camera = Camera.open(0)
            cameraId = 0
        }
        return camera
    }

    /**
     * Start to preview. 开始预览
     */
    private fun startPreview() {
        // Registers this fragment as the surface callback each time it runs, so surfaceChanged can
        // call startPreview again when the surface becomes valid.
        if (surfaceView != null && surfaceView?.getHolder() != null) {
            surfaceHolder = surfaceView?.getHolder()
            surfaceHolder?.addCallback(this)
        }
        if (camera == null) {
            try {
                // An exception from Camera.open is only logged; camera stays null and the rest of
                // the setup is skipped.
                camera = openCamera()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (camera != null) {
            if (cameraParameters == null) {
                cameraParameters = camera?.getParameters()
            }
            cameraParameters?.setPictureFormat(ImageFormat.JPEG)
            // getDisplayOrientation must come after openCamera because it reads cameraId.
            val degree = getDisplayOrientation(context)
            camera?.setDisplayOrientation(degree)
            cameraParameters?.set("rotation", degree)
            // 记录相机预览角度, FaceSDK用于人脸回框
            previewDegree = degree

            // The preview size is chosen against the full screen size saved in onViewReady, not
            // against the 75% surface size.
            val previewPair = CameraPreviewUtils.getBestPreview(cameraParameters,
                    Point(screenWidth, screenHeight))
            previewWidth = previewPair.x
            previewHeight = previewPair.y
            // 通知活体检测本次相机预览方向
            livenessStrategy?.setPreviewDegree(degree)
            cameraParameters?.setPreviewSize(previewWidth, previewHeight)
            camera?.setParameters(cameraParameters)
            // Preview is stopped before the callbacks are set and restarted, so a repeated call
            // re-applies the settings. On failure the camera is released and nulled so the next
            // call opens it again.
            try {
                camera?.setPreviewDisplay(surfaceHolder)
                camera?.stopPreview()
                camera?.setErrorCallback(this)
                camera?.setPreviewCallback(this)
                camera?.startPreview()
            } catch (e: Exception) {
                e.printStackTrace()
                CameraUtils.releaseCamera(camera)
                camera = null
            }
        }
    }

    /**
     * Release Camera, ilivenessStrategy and surfaceHolder.
     * 释放相机, 结束检测接口与监听器
     */
    private fun releaseResources() {
        // Release camera resources. 释放相机
        if (camera != null) {
            try {
                // Callbacks are removed before stopPreview so no frame reaches onPreviewFrame
                // after release; the finally block releases the camera even if stopping throws.
                camera?.setErrorCallback(null)
                camera?.setPreviewCallback(null)
                camera?.stopPreview()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                CameraUtils.releaseCamera(camera)
                camera = null
            }
        }
        if (surfaceHolder != null) {
            surfaceHolder?.removeCallback(this)
        }
        // 结束检测接口与监听器
        if (livenessStrategy != null) {
            // Dropping the strategy makes the next preview frame build and configure a fresh one.
            livenessStrategy = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The SDK manager is released when the view goes away; onViewReady initializes it again
        // for a new view.
        FaceSDKManager.release()
    }

    /**
     * Preview error
     *
     * @param error
     * @param camera
     */
    override fun onError(error: Int, camera: Camera?) {
    }

    /**
     * Process result and get face images
     *
     * @param status   活体检测处理的结果,根据FaceStatusEnum 这个枚举类可得出当前错误原因
     * @param message  提示信息
     * @param base64ImageCropMap 人脸图片
     */
    override fun onLivenessCompletion(status: FaceStatusEnum?, message: String?, base64ImageCropMap: HashMap<String?, String>?) {
        // The SDK can report completion more than once; only the first OK is acted on.
        if (livenessCompleted) {
            // 优化防止重复回调成功
            return
        }
        // Tips are updated for every status, including failures and timeouts, before the success
        // check.
        updateTips(status, message)
        // 活体检测成功，得到处理的人脸图片
        if (status == FaceStatusEnum.OK) {
            // Setting the flag first stops onPreviewFrame from passing more frames and blocks a
            // second upload.
            livenessCompleted = true
            base64ImageCropMap?.let { uploadImages(it) }
        }
        //数数数据统计
        Ast.getInstance().faceHit("liveness")
    }

    /**
     * 预览帧回调 返回预览图像数据
     *
     * @param v
     * @param camera
     */
    override fun onPreviewFrame(v: ByteArray?, camera: Camera?) {
        // After success, frames keep arriving but are dropped here.
        if (livenessCompleted) {
            return
        }

        // 初始化活体检测
        if (livenessStrategy == null) {
            // Created lazily on the first frame after each release, using the rotation and sound
            // state saved earlier.
            livenessStrategy = FaceSDKManager.getInstance().livenessStrategyModule
            livenessStrategy?.setPreviewDegree(previewDegree)
            livenessStrategy?.setLivenessStrategySoundEnable(soundEnabled)
            // 检测框区域
            val detectRect = Rect(0, 0, previewHeight, previewWidth)
            val rect = FaceDetectRoundView.getPreviewDetectRect(screenWidth,
                    previewHeight, previewWidth)

            // 各动作活体
            if (livenessStrategy != null) {
                livenessStrategy?.setLivenessStrategyConfig(faceConfig?.livenessTypeList, detectRect,
                        rect, this)
            }

        }
        // Every frame goes to the strategy, which reports progress through onLivenessCompletion.
        livenessStrategy?.livenessStrategy(v)
    }

    /**
     * Preview status change
     *
     * @param holder
     * @param format
     * @param width
     * @param height
     */
    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        // The preview is restarted only when the holder has a surface, so setPreviewDisplay gets a
        // valid target.
        if (holder?.getSurface() != null) {
            startPreview()
        }
    }

    /**
     * Preview created
     *
     * @param holder
     */
    override fun surfaceCreated(holder: SurfaceHolder?) {
        surfaceReady = true
    }

    /**
     * Preview destroyed
     *
     * @param holder
     */
    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        surfaceReady = false
    }

    /**
     * Volume Changed listener
     */
    override fun volumeChanged() {
        // Sound is on only when the music stream volume is above 0; the title bar icon and any
        // live strategy are updated to match.
        try {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
            if (audioManager != null) {
                val currentVolume = audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC)
                soundEnabled = currentVolume > 0
                requireView().findViewById<AppTitleBar>(ViewId.title_bar).setRightImage3Resource(if (soundEnabled) R.drawable.ic_title_bar_sound_on else R.drawable.ic_title_bar_sound_off)
                livenessStrategy?.setLivenessStrategySoundEnable(soundEnabled)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sets up the title bar, the sound toggle and the retry button; businessType is compared after
     * the router injection call.
     */
    override fun setupViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(ViewId.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finishPage()
            }
        })

        Router.getInstance().inject(this)
        if (businessType == 1) {
            requireView().findViewById<AppTitleBar>(ViewId.title_bar).setTitle("AI面容识别")
            setVisible(requireView().findViewById(ViewId.tv_face_tips2), true)
            setVisible(requireView().findViewById(ViewId.tv_face_tips3), true)
        }
        //标题栏右侧图标切换提示音开关
        requireView().findViewById<AppTitleBar>(ViewId.title_bar).setRightImage3ClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The manual toggle only flips the local flag; volumeChanged overwrites it on the
                // next volume change.
                soundEnabled = !soundEnabled
                livenessStrategy?.setLivenessStrategySoundEnable(soundEnabled)
                requireView().findViewById<AppTitleBar>(ViewId.title_bar).setRightImage3Resource(if (soundEnabled) R.drawable.ic_title_bar_sound_on else R.drawable.ic_title_bar_sound_off)
            }
        })

        requireView().findViewById<Button>(ViewId.btn_again_liveness).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Retry resets and releases the current strategy and camera, starts the preview
                // again and clears livenessCompleted so new frames are processed.
                setVisible(requireView().findViewById<Button>(ViewId.btn_again_liveness), false)
                // 重置活体检查结果等待下次检查
                livenessStrategy?.reset()
                releaseResources()
                startPreview()
                requireView().findViewById<TextView>(ViewId.tv_face_tips).setText(R.string.detect_face_in)
                livenessCompleted = false
            }

        })
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        // initFaceSdk runs before faceConfig is read so the cached config holds the configured
        // liveness list.
        initFaceSdk()
        FaceSDKResSettings.initializeResId()
        faceConfig = FaceSDKManager.getInstance().faceConfig
        // The preview surface is created in code and added to the layout's container.
        surfaceView = SurfaceView(context)
        surfaceHolder = surfaceView?.getHolder()
        surfaceHolder?.setSizeFromLayout()
        surfaceHolder?.addCallback(this)
        surfaceHolder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        val screenWidth = ScreenAdapter.getScreenWidth()
        val screenHeight = ScreenAdapter.getScreenHeight()
        this.screenWidth = screenWidth
        this.screenHeight = screenHeight
        // Example: a 1080 × 1920 screen gives an 810 × 1440 surface, centred horizontally.
        val layoutParams = FrameLayout.LayoutParams((screenWidth * 0.75f).toInt(), (screenHeight * 0.75f).toInt(), Gravity.CENTER_HORIZONTAL)
        surfaceView?.setLayoutParams(layoutParams)
        requireView().findViewById<FrameLayout>(ViewId.fl_surface_liveness).addView(surfaceView)
        // The permission request is the step that first starts the camera.
        requestCameraPermission()
    }

    /**
     * Copies the business_type argument into businessType; the !! throws if the fragment has no
     * arguments.
     */
    class Param : ParamBinder {
        override fun bindParam(any: Any?) {
            val faceLivenessFragment = any as FaceLivenessFragment
            faceLivenessFragment.businessType = (faceLivenessFragment.arguments!!.getInt("business_type"))
        }
    }

    /**
     * Registers this fragment as a FRAGMENT route under the liveness path.
     */
    class Route : RouteRegister {
        override fun registerRoute(routes: MutableMap<String, RouteMeta>) {
            val meta: RouteMeta = RouteMeta.of(RouteType.FRAGMENT, FaceLivenessFragment::class.java, "liudao://face/liveness")
            routes.put(meta.path, meta)
        }
    }

    override fun initView() {

        // Handles the face detection result: it decides whether the captured images are uploaded,
        // the user must retry, or the page moves on to failure.
        viewModel.faceDetect?.observe(this, Observer { data ->
            val entity = data as FaceDetectEntity?
            mActivity.hideLoading()
            val sex2 = LocalDataCache.sex2
            val gender = entity?.gender

            // Recording flow: upload when the detected gender equals the cached sex2. Otherwise, a
            // cached sex2 of 2 ends the page with a toast, and any other value shows the retry
            // button.
            if (businessType == 1) {
                if (gender != null && sex2 == gender ) {
                    mActivity.showLoading()
                    viewModel.uploadViewModel?.uploadBase64Images(faceImages)
                }else if(sex2 == 2){
                    UiUtils.showToast(context, "录入失败，性别疑似非本人")
                    finishPage()
                }else {
                    setVisible(requireView().findViewById<Button>(ViewId.btn_again_liveness), true)
                    UiUtils.showToast(context, "性别不符，请重新录入")
                }
            } else {
                // Login flow: upload only when the detected gender is 2; otherwise go to the
                // failure route with the captured images.
                if (gender != null && gender == 2 ){
                    mActivity.showLoading()
                    viewModel.uploadViewModel?.uploadBase64Images(faceImages)
                }else{
                    Router.getInstance().buildBundleRequest("liudao://face/failure")
                            .withParam("face_image", faceImages)
                            .callback(FragmentRouter(this))
                            .navigate()
                }
            }

        })

        // Joins the uploaded image strings with commas, e.g. ["a", "b"] becomes "a,b", and then
        // sends them to the step for the current flow.
        viewModel.uploadViewModel?.imageList?.observe(this, Observer { result ->
            val imgBuilder = StringBuilder()
            (result as List<String>?)?.forEach {
                if (imgBuilder.toString().isEmpty()) {
                    imgBuilder.append(it)
                } else {
                    imgBuilder.append(",").append(it)
                }
            }

            // Recording saves the images with the cached sex2; login calls login with source 2.
            if (businessType == 1) {
                viewModel.updateUserField(sex = LocalDataCache.sex2, images = imgBuilder.toString())
            } else {
                viewModel.login(source = 2, images = imgBuilder.toString())
            }
        })
        // Success of either final call: recording posts face_collect_success on RxBus and closes
        // the page, while login navigates by the cached login step.
        viewModel.eventLiveData.observe(this, Observer {
            mActivity.hideLoading()
            if(businessType == 1 ){

                UiUtils.showToast(context, "录入成功")
                RxBus.getInstance().post("face_collect_success")
                finishPage()
            }else {
                //根据登录步骤跳转页面
                val loginStep = LocalDataCache.loginStep
                LoginStepNavigator.navigateInFragment(loginStep, mActivity, this)
            }
        })
        // Any error message hides the loading indicator and is shown as a toast.
        viewModel.messageLiveData.observe(this, Observer {
            mActivity.hideLoading()
            UiUtils.showToast(context, it as String?)
        })

    }

    /**
     * Pairs with onInvisible: the screen flags and volume receiver are added here and removed
     * there, and the preview restarts only if permission was granted earlier.
     */
    override fun onVisible() {
        super.onVisible()
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC)
        volumeReceiver = VolumeUtils.registerVolumeReceiver(context, this)
        if (permissionGranted) {
            startPreview()
            requireView().findViewById<TextView>(ViewId.tv_face_tips).setText(R.string.detect_face_in)
        }
        // Cleared on each return to the page so a new check can run.
        livenessCompleted = false
    }

    /**
     * Removes the flags and the receiver added in onVisible, then resets and releases the strategy
     * and camera so the camera is not held while hidden.
     */
    override fun onInvisible() {
        super.onInvisible()
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        VolumeUtils.unRegisterVolumeReceiver(context, volumeReceiver)
        volumeReceiver = null
        // 页面停止时重置活体检测并释放资源
        livenessStrategy?.reset()
        releaseResources()
    }
}

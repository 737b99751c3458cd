/*
 * Shows the signed-in user's cached profile and lets each row open an edit screen, an in-place
 * picker or the avatar flow. initData fills every row once from LocalDataCache.userInfoEntity, and
 * subscribeEvents later redraws a single row whenever an UpUserInfoEvent arrives. Picker
 * selections call PersonEditViewModel update methods right after showLoading, and initObserver
 * ends that loading when eventLiveData or messageLiveData emits. The avatar path runs from camera
 * or album into a square UCrop crop, then to the avatar edit route; its fragment result starts the
 * upload, whose entity is added to the album and whose check result may open failure dialogs. The
 * nested Route class registers this fragment with the router under its path.
 */
package com.garlavo.liudao.ui.person

import android.Manifest
import android.arch.lifecycle.Observer
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.kevin.crop.UCrop
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.event.UpUserInfoEvent
import com.garlavo.liudao.formatCompactDate
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.UpdateAvatarFailResult
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.parseSlashDate
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.ui.CropAvatarActivity
import com.garlavo.liudao.ui.GLCaptureActivity
import com.garlavo.liudao.widget.AvatarAuthFailureDialog
import com.garlavo.liudao.widget.BodyPickerDialog
import com.garlavo.liudao.widget.CustomActionDialog
import com.garlavo.liudao.widget.SizePickerDialog
import com.garlavo.liudao.widget.UploadPhotoDialog
import com.renvafen.albums.selector.bean.Album
import com.renvafen.pickerview.TimePickerView
import com.renvafen.router.RouteRegistry
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.LogHelper
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog
import kotlinx.android.synthetic.main.fragment_user_info.*
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.UUID

class UserInfoFragment : LifecycleFragment<PersonEditViewModel>(), View.OnClickListener {
    /**
     * Created lazily on the first birthday tap and then reused, so onBackPressed can check it and
     * close an open picker before leaving the screen.
     */
    private var timePicker: TimePickerView? = null

    override fun getLayoutId() = R.layout.fragment_user_info

    /**
     * Wires the title bar and every editable row; all row taps go through this fragment's onClick,
     * so adding a row means adding both a listener here and a branch there.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackClick()
            }
        })
        title_bar.setRightTitleClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The right title opens the user's own home page by passing LocalDataCache.userId
                // as user_id, with this fragment as the router callback.
                Router.getInstance().buildBundleRequest("liudao://user/home")
                        .withParam("user_id", LocalDataCache.userId)
                        .setCallback(FragmentRouter(this@UserInfoFragment)).navigate()
            }
        })
        ll_set_avatar.setOnClickListener(this)
        fl_set_name.setOnClickListener(this)
        fl_set_wechat.setOnClickListener(this)
        fl_set_qq.setOnClickListener(this)
        fl_set_birthday.setOnClickListener(this)
        fl_set_body.setOnClickListener(this)
        fl_set_job.setOnClickListener(this)
        fl_set_education.setOnClickListener(this)
        fl_set_range.setOnClickListener(this)
        fl_set_style.setOnClickListener(this)
        fl_set_sign.setOnClickListener(this)
        fl_set_size.setOnClickListener(this)
        fl_set_label.setOnClickListener(this)
    }

    /**
     * Dispatches by view id: text fields open routed edit screens, while birthday, body and size
     * open in-place pickers whose selection goes straight to the view model without leaving this
     * screen.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_set_avatar -> {
                showAvatarChoice()
            }
            R.id.fl_set_name -> {
                Router.getInstance().buildRequest("liudao://edit/name")
                        .setCallback(FragmentRouter(this)).navigate()
            }
            R.id.fl_set_wechat -> {
                Router.getInstance().buildRequest("liudao://edit/wechat")
                        .setCallback(FragmentRouter(this)).navigate()
            }
            R.id.fl_set_qq -> {
                Router.getInstance().buildRequest("liudao://edit/qq")
                        .setCallback(FragmentRouter(this)).navigate()
            }
            R.id.fl_set_birthday -> {
                // The picker's title, range, start date and listener are set only on this first
                // build, so later taps show the same picker with whatever it held before.
                if (timePicker == null) {
                    val type = TimePickerView.Type.YEAR_MONTH_DAY
                    timePicker = TimePickerView(context, type)
                    timePicker?.setCyclic(false)
                    // The year wheel spans a hundred years back from now: with current year Y,
                    // setRange gets Y-100 to Y.
                    val year = Calendar.getInstance()[Calendar.YEAR]
                    timePicker?.setTitle("选择生日")
                    timePicker?.setRange(year - 100, year)
                    // Starts from the cached birth string parsed by parseSlashDate; when there is
                    // no cached entity, no birth, or parsing yields null, today's date is used.
                    val date = LocalDataCache.userInfoEntity?.birth?.parseSlashDate()
                    timePicker?.setTime(date ?: Date())
                    timePicker?.setCanCancel(true)
                    timePicker?.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                        override fun onTimeSelect(date: Date) {
                            // Loading stays visible until eventLiveData or messageLiveData emits,
                            // as observed in initObserver.
                            hostActivity.showLoading()
                            viewModel.updateBirth(date.formatCompactDate())
                        }
                    })
                }
                timePicker?.show()
            }
            R.id.fl_set_body -> {
                // A fresh dialog is built on every tap, unlike timePicker, so onBackPressed has
                // nothing to track for it.
                BodyPickerDialog(context)
                        .initDialog()
                        .setSelectListener(object : BodyPickerDialog.OnBodySelectedListener {
                            override fun onHeightWeightSelected(height: Int, weight: Int) {
                                hostActivity.showLoading()
                                viewModel.updateHeightWeight(height, weight)
                            }
                        })
                        .setCanceledOnTouchOutside(true)
                        .show()
            }
            R.id.fl_set_job -> {
                Router.getInstance().buildRequest("liudao://edit/job")
                        .setCallback(FragmentRouter(this)).navigate()
            }
            R.id.fl_set_education -> {
                Router.getInstance().buildRequest("liudao://edit/edu")
                        .setCallback(FragmentRouter(this)).navigate()
            }
            R.id.fl_set_range -> {
                Router.getInstance().buildRequest("liudao://edit/range")
                        .setCallback(FragmentRouter(this)).navigate()
            }
            R.id.fl_set_style -> {
                Router.getInstance().buildRequest("liudao://edit/style")
                        .setCallback(FragmentRouter(this)).navigate()
            }
            R.id.fl_set_sign -> {
                Router.getInstance().buildRequest("liudao://edit/sign")
                        .setCallback(FragmentRouter(this)).navigate()
            }
            R.id.fl_set_size -> {
                SizePickerDialog(context)
                        .initDialog()
                        .setSelectListener(object : SizePickerDialog.OnSizeSelectedListener {
                            // All four values are forwarded unchanged to updateSkin, which is the
                            // only update call this dialog makes.
                            override fun onSizeSelected(size: String, shoeSize: Int, cupSize: String, clothingSize: String) {
                                hostActivity.showLoading()
                                viewModel.updateSkin(size, shoeSize, cupSize, clothingSize)
                            }
                        })
                        .setCanceledOnTouchOutside(true)
                        .show()
            }
            R.id.fl_set_label -> {
                Router.getInstance().buildRequest("liudao://edit/label")
                        .setCallback(FragmentRouter(this)).navigate()
            }
        }
    }

    /**
     * Listens for profile changes on RxBus, switched to the main thread by ioToMainThread, and
     * registers the subscription against this fragment so the unregister in onDestroyView can drop
     * it.
     */
    override fun subscribeEvents() {
        super.subscribeEvents()
        RxBus.getDefault().addDisposable(this, RxBus.getDefault().toObservable(UpUserInfoEvent::class.java)
                .ioToMainThread()
                .subscribeWith(object : RxBusObserver<UpUserInfoEvent>() {
                    override fun onNext(event: UpUserInfoEvent) {
                        val type = event.type
                        val userInfoEntity = event.userInfo
                        // Events without userInfo are ignored; otherwise the type number picks
                        // exactly one row to redraw, and a type not listed below changes nothing.
                        if (userInfoEntity != null) {
                            when (type) {
                                1 -> {
                                    UiUtils.loadImageWithRoundTransform(context, iv_user_avatar,
                                            userInfoEntity.headimg, R.drawable.ic_user_avatar_default)
                                }
                                2 -> {
                                    tv_user_name.text = userInfoEntity.nickname
                                }
                                3 -> {
                                    tv_user_wechat.text = userInfoEntity.wechat
                                }
                                4 -> {
                                    tv_user_birthday.text = userInfoEntity.birth
                                }
                                5 -> {
                                    // Height and weight are printed with %s, so height 170 and
                                    // weight 55 give "170cm  55kg" with two spaces between the
                                    // parts.
                                    tv_user_body.text = String.format("%1\$scm  %2\$skg",
                                            userInfoEntity.height, userInfoEntity.weight)
                                }
                                6 -> {
                                    tv_user_job.text = userInfoEntity.job_name
                                }
                                7 -> {
                                    tv_user_edu.text = userInfoEntity.degree
                                }
                                8 -> {
                                    tv_user_style.text = userInfoEntity.style
                                }
                                9 -> {
                                    // City names are joined with single spaces, and the isEmpty
                                    // check keeps a space off the front, so cities A and B give "A
                                    // B"; a null list leaves the old text, while an empty list
                                    // sets the row to an empty string.
                                    val builder = StringBuilder()
                                    val cityList = userInfoEntity.appears
                                    if (cityList != null) {
                                        for (city in cityList) {
                                            if (builder.toString().isEmpty()) {
                                                builder.append(city.city_name)
                                            } else {
                                                builder.append(" ").append(city.city_name)
                                            }
                                        }
                                        tv_user_range.text = builder.toString()
                                    }
                                }
                                10 -> {
                                    tv_user_sign.text = userInfoEntity.sentence
                                }
                                11 -> {
                                    // Four values printed with %s, in the order skin, shoe size,
                                    // cup size and clothing size, each pair split by two spaces;
                                    // any null value prints as "null".
                                    tv_user_size.text = String.format("%1\$s  %2\$s码  %3\$s  %4\$s码",
                                            userInfoEntity.skin, userInfoEntity.shoe_size,
                                            userInfoEntity.cup_size, userInfoEntity.clothing_size)
                                }
                                12 -> {
                                    val builder = StringBuilder()
                                    // Same space-joined rule as the range row, applied to the
                                    // label text of each about_me entry.
                                    val labelList = userInfoEntity.about_me
                                    if (labelList != null) {
                                        for (label in labelList) {
                                            if (builder.toString().isEmpty()) {
                                                builder.append(label.label)
                                            } else {
                                                builder.append(" ").append(label.label)
                                            }
                                        }
                                        tv_user_label.text = builder.toString()
                                    }
                                }
                                13 -> {
                                    tv_user_qq.text = userInfoEntity.qq_sn
                                }
                            }
                        }
                    }
                }))
    }

    /**
     * Reads the display config from the application first, because it controls whether the size
     * row is visible at all.
     */
    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        val appConfig = LiuDaoApplication.instance.appConfig
        val display = appConfig?.display
        val userInfoEntity = LocalDataCache.userInfoEntity
        // Nothing is filled when the cache is empty. The size row shows only when sex is 2,
        // attribute is outside 3..4 and display.cup_size is 1; the label row shows when attribute
        // is outside 3..4, so attribute 5 shows it and 3 or 4 hides it.
        if (userInfoEntity != null) {
            //头像
            UiUtils.loadImageWithRoundTransform(context, iv_user_avatar,
                    userInfoEntity.headimg, R.drawable.ic_user_avatar_default)
            //昵称
            tv_user_name.text = userInfoEntity.nickname
            //微信号
            tv_user_wechat.text = userInfoEntity.wechat
            //qq号
            tv_user_qq.text = userInfoEntity.qq_sn
            //生日
            tv_user_birthday.text = userInfoEntity.birth
            //体重 身高
            tv_user_body.text = String.format("%1\$scm  %2\$skg",
                    userInfoEntity.height, userInfoEntity.weight)
            //状态
            tv_user_job.text = userInfoEntity.job_name
            //学历
            tv_user_edu.text = userInfoEntity.degree
            //风格
            tv_user_style.text = userInfoEntity.style
            //活动范围
            val builder = StringBuilder()
            // Builds the range row the same way the event handler does for type 9: cities joined
            // by single spaces, left untouched when the list is null.
            val cityList = userInfoEntity.appears
            if (cityList != null) {
                for (city in cityList) {
                    if (builder.toString().isEmpty()) {
                        builder.append(city.city_name)
                    } else {
                        builder.append(" ").append(city.city_name)
                    }
                }
                tv_user_range.text = builder.toString()
            }
            //个人签名
            tv_user_sign.text = userInfoEntity.sentence
            //胸围
            fl_set_size.setVisible(userInfoEntity.sex == 2 &&
                    (3 > userInfoEntity.attribute || 4 < userInfoEntity.attribute)
                    && display != null && display.cup_size == 1)
            //尺码
            tv_user_size.text = String.format("%1\$s  %2\$s码  %3\$s  %4\$s码",
                    userInfoEntity.skin, userInfoEntity.shoe_size,
                    userInfoEntity.cup_size, userInfoEntity.clothing_size)
            //关于我
            fl_set_label.setVisible(3 > userInfoEntity.attribute
                    || 4 < userInfoEntity.attribute)
            // A separate builder keeps the labels apart from the city text built above; the
            // joining rule is the same.
            val builderLabel = StringBuilder()
            val labelList = userInfoEntity.about_me
            if (labelList != null) {
                for (label in labelList) {
                    if (builderLabel.toString().isEmpty()) {
                        builderLabel.append(label.label)
                    } else {
                        builderLabel.append(" ").append(label.label)
                    }
                }
                tv_user_label.text = builderLabel.toString()
            }
        }
    }

    /**
     * Links the async chain: the upload's avatar entity is passed to addAlbum, the album result
     * goes to ImageCheckObserver, and event or message emissions end the loading started by
     * pickers and uploads, with messages also shown as a toast.
     */
    override fun initObserver() {
        viewModel.getUploadViewModel().avatar.observe(this, object : Observer<AlbumAddEntity> {
            override fun onChanged(result: AlbumAddEntity?) {
                viewModel.addAlbum(result)
            }
        })
        viewModel.getAlbumLiveData().observe(this, ImageCheckObserver<UpdateAvatarFailResult?>(this@UserInfoFragment))
        viewModel.eventLiveData.observe(this, object : Observer<Any> {
            override fun onChanged(result: Any?) {
                hostActivity.dismissLoading()
            }
        })
        viewModel.messageLiveData.observe(this, object : Observer<String> {
            override fun onChanged(result: String?) {
                hostActivity.dismissLoading()
                UiUtils.showToast(context, result)
            }
        })
    }

    /**
     * Handles each album result by dismissing loading and then opening one of two dialogs; the
     * emitted value is cast to UpdateAvatarFailResult, and the nested listeners reach the fragment
     * through this observer.
     */
    private class ImageCheckObserver<T>(val fragment: UserInfoFragment) : Observer<T> {
        override fun onChanged(error: T?) {
            val result = error as UpdateAvatarFailResult?
            fragment.hostActivity.dismissLoading()
            // When errCode equals "606" the avatar-auth dialog shows headImage2; any other code,
            // and a null result, fall through to the generic retry dialog.
            if (result?.errCode == "606") {
                AvatarAuthFailureDialog(fragment.context).create()
                        .setAvatar(result.headImage2)
                        .setPositiveListener(AvatarClickListener(this))
                        .setNegativeListener(LivenessClickListener(this))
                        .setAbandonAuthListener(ReuploadClickListener(result, this))
                        .setCanceledOnTouchOutside(true)
                        .show()
            } else {
                CustomActionDialog(fragment.context).show3()
                        .setMessage("您的图片涉及违规，请选择其他图片")
                        .setPositiveButton("重新上传", RetryClickListener(this))
                        .setCanceledOnTouchOutside(true)
                        .show()
            }
        }

        /**
         * Restarts avatar selection by simulating a tap on ll_set_avatar, which goes through
         * onClick to showAvatarChoice.
         */
        private class AvatarClickListener(val observer: ImageCheckObserver<*>) : View.OnClickListener {
            override fun onClick(v: View?) {
                observer.fragment.ll_set_avatar.performClick()
            }
        }

        /**
         * Opens the liveness route with business_type 1 and this fragment as the router callback.
         */
        private class LivenessClickListener(val observer: ImageCheckObserver<*>) : View.OnClickListener {
            override fun onClick(v: View?) {
                Router.getInstance().buildBundleRequest("liudao://face/liveness")
                        .withParam("business_type", 1)
                        .setCallback(FragmentRouter(observer.fragment))
                        .navigate()
            }
        }

        /**
         * Holds the failed result so that its four image fields and hide flag can be resubmitted
         * through updateHeadImage, with a final argument of 1.
         */
        private class ReuploadClickListener(private val failResult: UpdateAvatarFailResult,
                                            val observer: ImageCheckObserver<*>) : View.OnClickListener {
            override fun onClick(v: View?) {
                observer.fragment.hostActivity.showLoading()
                observer.fragment.viewModel.updateHeadImage(failResult.headImage, failResult.headImage2,
                        failResult.headBlurImage, failResult.headOriginImage, failResult.hide, 1)
            }
        }

        /**
         * Behaves like AvatarClickListener, but for the generic retry dialog.
         */
        private class RetryClickListener(val observer: ImageCheckObserver<*>) : View.OnClickListener {
            override fun onClick(v: View?) {
                observer.fragment.ll_set_avatar.performClick()
            }
        }
    }

    /**
     * Offers the camera or the album as the photo source; the dialog's tips appear only when
     * LocalDataCache.sex2 is 2.
     */
    private fun showAvatarChoice() {
        UploadPhotoDialog(context)
                .build()
                .setTipsVisible(LocalDataCache.sex2 == 2)
                .setListener(object : UploadPhotoDialog.UploadPhotoListener {
                    override fun onCameraClick() {
                        XXPermissions.with(hostActivity)
                                .permission(Manifest.permission.CAMERA)
                                .permission(Permission.Group.STORAGE)
                                .request(object : OnPermission {
                                    override fun hasPermission(granted: MutableList<String>, all: Boolean) {
                                        // Capture starts only when every requested permission is
                                        // granted; its result comes back under request code 22 in
                                        // onActivityResult.
                                        if (all) {
                                            startActivityForResult(Intent(context, GLCaptureActivity::class.java)
                                                    .putExtra("capture_type", 1).putExtra("video_cut", false), 22)
                                        }
                                    }

                                    override fun noPermission(denied: MutableList<String>, never: Boolean) {
                                        // The message depends on the first denied entry: the
                                        // camera hint when camera comes first, otherwise the
                                        // storage hint, including when the denied list is empty.
                                        AlertDialog(context).create()
                                                .setTitle("温馨提示")
                                                .setMessage(if (denied.isNotEmpty() && denied[0] == Manifest.permission.CAMERA)
                                                    getString(R.string.apply_permission_camera_hint) else getString(R.string.apply_permission_storage_hint))
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton("带我去设置", object : View.OnClickListener {
                                                    override fun onClick(v: View?) {
                                                        XXPermissions.gotoPermissionSettings(context)
                                                    }
                                                }).show()
                                    }
                                })
                    }

                    override fun onAlbumClick() {
                        // Only the storage group is requested here, so choosing from the album
                        // does not need the camera permission.
                        XXPermissions.with(hostActivity)
                                .permission(Permission.Group.STORAGE)
                                .request(object : OnPermission {
                                    override fun hasPermission(granted: MutableList<String>, all: Boolean) {
                                        openAlbum()
                                    }

                                    override fun noPermission(denied: MutableList<String>, never: Boolean) {
                                        AlertDialog(context).create()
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
                })
                .setCanceledOnTouchOutside(true)
                .show()
    }

    /**
     * Crops to a 1:1 aspect ratio in CropAvatarActivity and writes to a new random-UUID .jpg in
     * the cache directory, so repeated crops never share an output file; the result returns to
     * onActivityResult under UCrop.REQUEST_CROP.
     */
    private fun startCrop(imagePath: String?) {
        val sourceUri = Uri.fromFile(File(imagePath))
        val fileName = UUID.randomUUID().toString() + ".jpg"
        UCrop.of(sourceUri, Uri.fromFile(File(context.cacheDir, fileName)))
                .withTargetActivity(CropAvatarActivity::class.java)
                .withAspectRatio(1F, 1F)
                .start(hostActivity, this)
    }

    /**
     * Reads the cropped output path and the original input Uri; a missing output becomes an empty
     * path, which fails the exists check and shows a toast instead of navigating.
     */
    private fun handleCropResult(result: Intent) {
        val originUri = result.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)
        val imagePath = UCrop.getOutput(result)?.path ?: ""
        LogHelper.info("上传图片路径: $imagePath")
        if (!File(imagePath).exists()) {
            UiUtils.showToast(context, "图片不存在，请重新选择")
            return
        }
        // The image_path and origin_path keys sent here are the same keys onFragmentResult reads
        // under request code 1.
        Router.getInstance().buildBundleRequest("liudao://edit/avatar")
                .withParam("image_path", imagePath)
                .withParam("origin_path", originUri?.path)
                .setCallback(FragmentRouter(this).setTargetLevel(1))
                .navigate()
    }

    /**
     * Back first closes an open birthday picker and consumes the press; only when no picker is
     * showing does the base class handle it.
     */
    override fun onBackPressed(): Boolean {
        var isBackDeal = false
        if (timePicker != null && timePicker!!.isShowing()) {
            timePicker!!.dismiss()
            isBackDeal = true
        }
        return isBackDeal || super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Codes 3, 22 and UCrop.REQUEST_CROP are album, camera and crop. Album and camera both
            // feed startCrop, and a finished crop feeds handleCropResult.
            REQUEST_ALBUM -> { //相册选择
                // Only the first selected album entry is cropped; a null intent or a null or empty
                // selection list does nothing.
                if (data != null) {
                    val resultList = data.getParcelableArrayListExtra<Album>("select_result")
                    if (!resultList.isNullOrEmpty()) {
                        val albumPath = resultList[0].path
                        LogHelper.info("选择的相册路径>>>$albumPath")
                        startCrop(albumPath)
                    }
                }
            }
            22 -> { //相机拍摄
                if (data != null) {
                    // The camera screen returns the captured file path in the output_path extra,
                    // which is sent to the crop step unchecked.
                    val outputPath = data.getStringExtra("output_path")
                    LogHelper.info("相机拍摄图片路径>>>$outputPath")
                    startCrop(outputPath)
                }
            }
            UCrop.REQUEST_CROP -> { //图片裁剪
                // A resultCode of UCrop.RESULT_ERROR from the crop screen is skipped along with a
                // null intent.
                if (data != null && resultCode != UCrop.RESULT_ERROR) {
                    handleCropResult(data)
                }
            }
        }
    }

    /**
     * Request 1 brings the edited avatar back; upload starts with loading shown, and it is
     * dismissed once the album result reaches ImageCheckObserver.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {  //上传照片
                if (null != data) {
                    val path = data.getString("image_path")
                    val originPath = data.getString("origin_path")
                    // Bundle.getBoolean returns false when avatar_hide is missing, so a result
                    // without that key uploads with the hide flag false.
                    val avatarHide = data.getBoolean("avatar_hide")
                    hostActivity.showLoading()
                    viewModel.getUploadViewModel().uploadAvatar(path, originPath, avatarHide)
                }
            }
        }
    }

    /**
     * Pairs with the addDisposable(this, …) call in subscribeEvents, so bus events stop reaching
     * rows once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.getDefault().unregister(this)
    }

    companion object

    class Route : RouteRegistry {
        override fun registerRoute(registry: MutableMap<String, RouteMeta>) {
            val route = RouteMeta.of(RouteType.FRAGMENT, UserInfoFragment::class.java, "liudao://profile")
            registry[route.path] = route
        }
    }
}

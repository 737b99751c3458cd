/*
 * Collects proof images and submits a car authentication request for the brand and optional model
 * passed in through router arguments. Tapping an image slot records which slot is active and
 * offers camera or album. onActivityResult then uploads the chosen file through the view model's
 * upload helper. The albumList observer writes the returned URL into the field for
 * selectedImageType and re-checks whether submit may be enabled. A null model switches the page to
 * brand mode (1) instead of model mode (2) for loading, validation and layout. A successful submit
 * routes on to the auth page with the same arguments.
 */
package com.garlavo.liudao.ui.auth

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.model.entity.CarAuthEntity
import com.garlavo.liudao.model.entity.CarBrandEntity
import com.garlavo.liudao.model.entity.CarListEntity
import com.garlavo.liudao.model.entity.UserAuthEntity
import com.garlavo.liudao.setVisible
import com.renvafen.albums.selector.bean.Album
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.RouteCallback
import com.renvafen.router.Router
import com.renvafen.router.annotation.Autowired
import com.renvafen.router.annotation.Route
import com.renvafen.utils.UiUtils
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.AlertDialog
import kotlinx.android.synthetic.main.fragment_car_proof.*
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.router.ParamBinder

/**
 * Car proof page
 */
@Route(path = "liudao://car/proof")
class CarProofFragment : LifecycleFragment<AuthViewModel>(), View.OnClickListener {

    /**
     * Filled from the carAuth observer and sent with the submit; it stays null until loadCarAuth
     * delivers a result.
     */
    private var authId: String? = null
    /**
     * Each URL field holds source_url from the last upload made while its slot was active; an
     * upload that returns an empty list sets it back to null.
     */
    private var carAuthUrl: String? = null
    private var licenseFrontUrl: String? = null
    private var licenseBackUrl: String? = null
    private var idCardFrontUrl: String? = null
    private var idCardBackUrl: String? = null
    // which image slot the next uploaded picture goes to (1..5)
    private var selectedImageType = 1

    /**
     * Filled by Param.bindParam when Router.inject runs in initView; key matches the one read
     * there.
     */
    @Autowired(name = "car_brand")
    @JvmField
    var carBrand: CarBrandEntity? = null

    /**
     * A null value selects brand-level proof: ll_brand_auth is shown and mode 1 goes to
     * loadCarAuth and isAuthInfoValid.
     */
    @Autowired(name = "car_model")
    @JvmField
    var carModel: CarListEntity? = null

    /**
     * Both branches only start an upload; the result arrives later in the albumList observer, so
     * the target slot is whatever selectedImageType holds at that moment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CAPTURE -> {
                // resultCode is not checked, so the file's existence is the only test that a
                // capture produced something to upload.
                cameraFile?.let { file ->
                    if (file.exists()) {
                        val path = file.absolutePath
                        mActivity.showLoading()
                        viewModel.uploadViewModel?.uploadAlbum(path, 13)
                    }
                }
            }
            REQUEST_ALBUM -> {
                data?.let {
                    // Only the first selected album is uploaded; a null or empty "select_result"
                    // list uploads nothing and never shows the loading indicator.
                    val albums = it.getParcelableArrayListExtra<Album>("select_result")
                    if (albums != null && albums.isNotEmpty()) {
                        val album = albums[0]
                        mActivity.showLoading()
                        viewModel.uploadViewModel?.uploadAlbum(album.path, 13)
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_upload_car_auth -> {
                showImageSourceDialog()
                // Setting the slot after opening the sheet still works because the choice and the
                // upload result both come later; the numbers must stay in step with the branches
                // in the albumList observer.
                selectedImageType = 1
            }
            R.id.iv_license_front -> {
                showImageSourceDialog()
                selectedImageType = 2
            }
            R.id.iv_license_back -> {
                showImageSourceDialog()
                selectedImageType = 3
            }
            R.id.iv_id_card_front -> {
                showImageSourceDialog()
                selectedImageType = 4
            }
            R.id.iv_id_card_back -> {
                showImageSourceDialog()
                selectedImageType = 5
            }
            R.id.btn_submit -> {
                // brand_id and car_id are read null-safely, so in brand mode car_id is sent as
                // null along with any unset URLs.
                mActivity.showLoading()
                viewModel.submitAuthInfo(carBrand?.brand_id, carModel?.car_id, authId, carAuthUrl, licenseFrontUrl, licenseBackUrl, idCardFrontUrl, idCardBackUrl)
            }
        }
    }

    /**
     * Builds a two-item sheet: the first item requests camera plus storage, the second storage
     * only, and each denial opens a dialog whose positive button jumps to the app's permission
     * settings.
     */
    private fun showImageSourceDialog() {
        ActionSheet(mContext)
            .create()
            .addItem("拍照", "#333333", object : ActionSheet.ActionSheetListener {
                override fun onItemClick(position: Int) {
                    XXPermissions.with(mActivity)
                        .permission(Permission.CAMERA)
                        .permission(Permission.Group.STORAGE)
                        .request(object : OnPermission {
                            override fun hasPermission(granted: MutableList<String>, all: Boolean) {
                                // The camera opens only when every requested permission was
                                // granted; a partial grant does nothing.
                                if (all) {
                                    takePhoto()
                                }
                            }

                            override fun noPermission(denied: MutableList<String>, never: Boolean) {
                                AlertDialog(mContext).create()
                                    .setTitle("温馨提示")
                                    .setMessage(if (denied.isNotEmpty() && denied[0] == Permission.CAMERA) getString(R.string.apply_permission_camera_hint) else getString(R.string.apply_permission_storage_hint))
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton("带我去设置", object : View.OnClickListener {
                                        override fun onClick(v: View) {
                                            XXPermissions.gotoPermissionSettings(mContext)
                                        }
                                    })
                                    .show()
                            }
                        })
                }
            })
            .addItem("从相册选", "#333333", object : ActionSheet.ActionSheetListener {
                override fun onItemClick(position: Int) {
                    XXPermissions.with(mActivity)
                        .permission(Permission.Group.STORAGE)
                        .request(object : OnPermission {
                            override fun hasPermission(granted: MutableList<String>, all: Boolean) {
                                openAlbum()
                            }

                            override fun noPermission(denied: MutableList<String>, never: Boolean) {
                                AlertDialog(mContext).create()
                                    .setTitle("温馨提示")
                                    .setMessage(getString(R.string.apply_permission_storage_hint))
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton("带我去设置", object : View.OnClickListener {
                                        override fun onClick(v: View) {
                                            XXPermissions.gotoPermissionSettings(mContext)
                                        }
                                    })
                                    .show()
                            }
                        })
                }
            })
            .setCanceledOnTouchOutside(true)
            .show()
    }

    /**
     * Each observer below except carAuth hides the loading indicator that the upload or the submit
     * click showed.
     */
    override fun initObserver() {
        // A null entity clears both the shown code and the stored authId.
        viewModel.carAuth?.observe(this, Observer {
            val entity = it as CarAuthEntity?
            tv_auth_code.text = entity?.auth_code
            authId = entity?.auth_id
        })
        viewModel.uploadViewModel?.albumList?.observe(this, Observer {
            val results = it as List<AlbumAddEntity>?
            mActivity.hideLoading()
            // Only the first upload result is used; a null or empty list gives a null entity,
            // which clears the active slot's URL.
            val entity = if (results != null && results.isNotEmpty()) results[0] else null
            when (selectedImageType) {
                1 -> {
                    // The view shows source_url2 while source_url is what is kept for submission;
                    // the same placeholder and the value 4 are used for every slot.
                    UiUtils.loadImageWithCropTransform(
                        mContext,
                        iv_upload_car_auth,
                        entity?.source_url2, R.drawable.list_item_place_photo, 4
                    )
                    carAuthUrl = entity?.source_url
                }
                2 -> {
                    UiUtils.loadImageWithCropTransform(
                        mContext,
                        iv_license_front,
                        entity?.source_url2, R.drawable.list_item_place_photo, 4
                    )
                    licenseFrontUrl = entity?.source_url
                }
                3 -> {
                    UiUtils.loadImageWithCropTransform(
                        mContext,
                        iv_license_back,
                        entity?.source_url2, R.drawable.list_item_place_photo, 4
                    )
                    licenseBackUrl = entity?.source_url
                }
                4 -> {
                    UiUtils.loadImageWithCropTransform(
                        mContext,
                        iv_id_card_front,
                        entity?.source_url2, R.drawable.list_item_place_photo, 4
                    )
                    idCardFrontUrl = entity?.source_url
                }
                5 -> {
                    UiUtils.loadImageWithCropTransform(
                        mContext,
                        iv_id_card_back,
                        entity?.source_url2, R.drawable.list_item_place_photo, 4
                    )
                    idCardBackUrl = entity?.source_url
                }
            }
            // Validity is re-evaluated after every upload with mode 1 when no model was supplied
            // and 2 otherwise, the same choice made for loadCarAuth in initData.
            btn_submit.isEnabled = viewModel
                .isAuthInfoValid(if (carModel == null) 1 else 2, carAuthUrl, licenseFrontUrl, licenseBackUrl, idCardFrontUrl, idCardBackUrl)
        })
        // Any emission is treated as a successful submit: loading is hidden, a toast shown, and
        // the auth route opened.
        viewModel.eventLiveData.observe(this, Observer {
            mActivity.hideLoading()
            UiUtils.showToast(mContext, "提交成功")
            Router.getInstance().buildRequest("liudao://auth")
                .setCallback(object : RouteCallback {
                    override fun onNavigated(fragment: Fragment) {
                        if (fragment is BaseFragment) {
                            // The next page gets this fragment's own arguments, so car_brand and
                            // car_model travel on, and it is started for result with request code
                            // 2; non-BaseFragment targets are not started.
                            fragment.arguments = arguments
                            startForResult(fragment, 2)
                        }
                    }
                })
                .navigate()
        })
        // Failure path: any message, including null, hides the loading indicator and is shown as a
        // toast.
        viewModel.messageLiveData.observe(this, Observer {
            val message = it as String?
            mActivity.hideLoading()
            UiUtils.showToast(mContext, message)
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        UiUtils.loadImageWithPlaceholder(mContext, iv_brand_logo, carBrand?.icon, R.drawable.list_item_place_photo)
        tv_brand_name.text = carBrand?.brand_name
        tv_car_model.text = if (carModel == null) "车型保密" else carModel?.car_name
        // The steering-wheel example comes from a sticky UserAuthEntity posted earlier on RxBus;
        // if none exists, a null URL is passed to the loader.
        val userAuth = RxBus.instance.getStickyEvent(UserAuthEntity::class.java)
        UiUtils.loadImageWithCropTransform(
            mContext,
            iv_auth_example,
            userAuth?.example_steering_wheel,
            R.drawable.list_item_place_photo, 4
        )
        // Fetches the auth code and id for the current mode; the answer lands in the carAuth
        // observer.
        viewModel.loadCarAuth(if (carModel == null) 1 else 2)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_car_proof
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackClick()
            }
        })
        // Injection has to come before the visibility calls below, which read carModel; with the
        // fields still null the page would always show brand mode.
        Router.getInstance().inject(this)
        setVisible(ll_brand_auth, carModel == null)
        setVisible(ll_model_auth, carModel != null)
        iv_upload_car_auth.setOnClickListener(this)
        iv_license_front.setOnClickListener(this)
        iv_license_back.setOnClickListener(this)
        iv_id_card_front.setOnClickListener(this)
        iv_id_card_back.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
    }

    class Route : RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, CarProofFragment::class.java, "liudao://car/proof")
            routeMap[meta.path] = meta
        }
    }

    // Copies the router arguments into the annotated fields.
    class Param : ParamBinder {
        override fun bindParam(target: Any) {
            val fragment = target as CarProofFragment
            // The !! throws if the fragment was created without an arguments Bundle; missing keys
            // simply leave the fields null.
            val arguments = fragment.arguments!!
            fragment.carBrand = arguments.getParcelable("car_brand")
            fragment.carModel = arguments.getParcelable("car_model")
        }
    }
}

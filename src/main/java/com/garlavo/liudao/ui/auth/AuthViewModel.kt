/*
 * Each load or submit method passes a model request to the private subscribe helper. That helper
 * runs it through ioToMainThread, hands the subscription to addDisposable and writes success data
 * into one of the LiveData fields; a failure's message goes to messageLiveData. Actions that only
 * report completion set eventLiveData instead. Screens observe these fields, and clearDisposables
 * also clears the nested UploadViewModel so its uploads end with this model.
 */
package com.garlavo.liudao.ui.auth

import android.arch.lifecycle.MutableLiveData
import android.graphics.BitmapFactory
import android.provider.MediaStore
import com.garlavo.liudao.R
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.UploadViewModel
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.CarModel
import com.garlavo.liudao.model.CompleteProfileApi
import com.garlavo.liudao.model.FaceDetectModel
import com.garlavo.liudao.model.SettingModel
import com.garlavo.liudao.model.UserAuthModel
import com.garlavo.liudao.model.entity.AuthPrivilegeEntity
import com.garlavo.liudao.model.entity.CarAuthEntity
import com.garlavo.liudao.model.entity.CarBrandEntity
import com.garlavo.liudao.model.entity.CarListEntity
import com.garlavo.liudao.model.entity.CommonListEntity
import com.garlavo.liudao.model.entity.FaceDetectEntity
import com.garlavo.liudao.model.entity.LoginInfoEntity
import com.garlavo.liudao.model.entity.UserAuthEntity
import com.garlavo.liudao.ui.login.LoginInfoSaver
import io.reactivex.Observable
import java.net.URL

/**
 * The auth screens' view model (auth centre tabs, car, face and video auth). The centre's tabs
 * share one instance through AuthPagerAdapter.AuthPageProvider; uploads go through the shared
 * UploadViewModel, which the screens reach as uploadViewModel.
 */
class AuthViewModel : BaseViewModel() {

    /**
     * Declared nullable but always initialised and never reassigned, so the ?. calls below always
     * reach them.
     */
    val userAuth: MutableLiveData<UserAuthEntity>? = MutableLiveData()
    /**
     * Only loadUserAuth writes here, while userAuth holds the latest state from either call.
     */
    val userAuthResult: MutableLiveData<UserAuthEntity>? = MutableLiveData()
    val privileges: MutableLiveData<ArrayList<AuthPrivilegeEntity>>? = MutableLiveData()
    val carBrands: MutableLiveData<List<CarBrandEntity>>? = MutableLiveData()
    val carListData: MutableLiveData<List<CarListEntity>>? = MutableLiveData()
    val carAuth: MutableLiveData<CarAuthEntity>? = MutableLiveData()
    val faceDetect: MutableLiveData<FaceDetectEntity>? = MutableLiveData()
    /**
     * Only loadCarBrands reports failures here; every other request puts its message in
     * messageLiveData.
     */
    val errorMessage = MutableLiveData<String>()

    val uploadViewModel: UploadViewModel? = UploadViewModel()

    /**
     * A null source sends no request and passes null to addDisposable.
     */
    private fun <T> subscribe(source: Observable<com.garlavo.liudao.http.HttpResult<T>>?, onData: (T?) -> Unit) {
        addDisposable(source?.ioToMainThread()?.subscribeWith(object : ResultObserver<T>() {
            // data may be null; each caller decides whether that still counts as success.
            override fun onSuccess(data: T?) = onData(data)
            override fun onFailure(message: String?) {
                messageLiveData.value = message
            }
        }))
    }

    /** The auth state shown by the centre's tabs. */
    fun loadUserAuthStatus() = subscribe(UserAuthModel().identifyInfo) { userAuth?.value = it }

    /** Asks the server to check the face on file again; the result opens the result dialog. */
    fun loadUserAuth(authType: Int) = subscribe(UserAuthModel().initIdentity(authType)) {
        userAuthResult?.value = it
        // A null reply still reaches userAuthResult but keeps the previous state in userAuth.
        if (it != null) userAuth?.value = it
    }

    /** The AI check compares the face with the album, so it waits for the album sample. */
    fun isAlbumReady(): Boolean = !userAuth?.value?.album_sample.isNullOrEmpty()

    fun buildPrivileges() {
        privileges?.value = arrayListOf(
                AuthPrivilegeEntity(R.drawable.ic_auth_pass_tag, "认证标识"),
                AuthPrivilegeEntity(R.drawable.ic_auth_wait_tag, "优先推荐"),
                AuthPrivilegeEntity(R.drawable.ic_auth_empty_tag, "查看认证用户"))
    }

    fun loadCarBrands() = addDisposable(CarModel().carBrandList?.ioToMainThread()
            ?.subscribeWith(object : ResultObserver<CommonListEntity<CarBrandEntity>>() {
                override fun onSuccess(data: CommonListEntity<CarBrandEntity>?) {
                    carBrands?.value = data?.list
                }

                override fun onFailure(message: String?) {
                    errorMessage.value = message
                }
            }))

    /**
     * brandId may be null and is passed on as is; only the reply's list is kept.
     */
    fun loadCarList(brandId: Int?) = subscribe(CarModel().getCarList(brandId)) { carListData?.value = it?.list }

    fun loadCarAuth(authType: Int) = subscribe(UserAuthModel().getCarAuth(authType)) { carAuth?.value = it }

    /** The steering-wheel photo is always needed; a brand-only proof (type 1) stops there. */
    fun isAuthInfoValid(type: Int, carAuthUrl: String?, licenseFront: String?, licenseBack: String?,
                        idCardFront: String?, idCardBack: String?): Boolean =
            !carAuthUrl.isNullOrEmpty() && (type == 1 || !licenseFront.isNullOrEmpty() && !licenseBack.isNullOrEmpty() &&
                    !idCardFront.isNullOrEmpty() && !idCardBack.isNullOrEmpty())

    fun submitAuthInfo(brandId: Int?, carId: Int?, authId: String?, carAuthUrl: String?, licenseFront: String?,
                       licenseBack: String?, idCardFront: String?, idCardBack: String?) =
            subscribe(UserAuthModel().carAuthProfile(brandId, carId, authId, carAuthUrl, licenseFront, licenseBack, idCardFront, idCardBack)) {
                eventLiveData.value = true
            }

    fun detectFace(image: String?) = subscribe(FaceDetectModel().detectFaceGender(image)) { faceDetect?.value = it }

    /** Face collection (business type 1): the uploaded face goes on file with the user's sex. */
    fun updateUserField(sex: Int, images: String?) = subscribe(FaceDetectModel().collectFace(sex, images)) {
        eventLiveData.value = true
    }

    /** Female sign-up (source 2): the face completes the sex step of the profile. */
    fun login(source: Int, images: String?) = subscribe(CompleteProfileApi().completeSex(source, images, null)
            ?.doOnNext(LoginInfoSaver.instance)) { eventLiveData.value = it ?: true }

    /** Manual review after a failed face check (only the female sign-up reaches it): the faces go with the sex step for a person to judge. */
    fun updateUserInfo(images: String?) = subscribe(CompleteProfileApi().completeSex(2, images, null)) {
        eventLiveData.value = it ?: true
    }

    fun uploadAuthVideo(video: String?, cover: String?, seconds: Int, showVideo: Int) =
            subscribe(UserAuthModel().upAuthVideo(video, cover, seconds, showVideo)) {
                eventLiveData.value = true
                // Also posts a string event on RxBus so listeners elsewhere can react to the
                // uploaded video.
                RxBus.getDefault().post("video_auth_up_success")
            }

    /** After the video passed, the public switch is a privacy setting saved at once. */
    fun updatePrivacy(showVideo: Int) = subscribe(SettingModel().saveBaseSetting(showVideo = showVideo)) {}

    fun saveQrCode(url: String?) {
        addDisposable(Observable.fromCallable {
            // Downloads and inserts inside fromCallable; any exception, such as a null or
            // malformed url or a failed download, ends in the failure message.
            val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            // fromCallable must not return null, so a null from insertImage becomes an empty
            // string and still posts true.
            MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "wechat_public", null) ?: ""
        }.ioToMainThread().subscribe({ eventLiveData.value = true }, { messageLiveData.value = "保存失败" }))
    }

    override fun clearDisposables() {
        super.clearDisposables()
        uploadViewModel?.clearDisposables()
    }
}

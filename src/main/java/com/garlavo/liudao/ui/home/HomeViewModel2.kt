/*
 * Holds the home screen's LiveData and starts its requests: each load method builds a model call,
 * may attach a caching consumer with doOnNext, applies ioToMainThread, and lets a ResultObserver
 * publish the outcome into one LiveData. Because doOnNext sits upstream, caches are written before
 * the observer sees a value. Errors land in messageLiveData, failure or the log, depending on the
 * method.
 */
package com.garlavo.liudao.ui.home

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.base.UploadViewModel
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.model.AlbumModel
import com.garlavo.liudao.model.BannerModel
import com.garlavo.liudao.model.SettingModel
import com.garlavo.liudao.model.UpdateAvatarFailResult
import com.garlavo.liudao.model.UserAuthModel
import com.garlavo.liudao.model.UserModel
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.model.entity.BannerListEntity
import com.garlavo.liudao.model.entity.CommonListEntity
import com.garlavo.liudao.model.entity.UserAuthEntity
import com.garlavo.liudao.model.entity.UserInfoEntity
import com.renvafen.utils.LogHelper

class HomeViewModel2 : BaseViewModel() {
    private val userInfo: MutableLiveData<UserInfoEntity> = MutableLiveData()
    private val operationResult = MutableLiveData<Any>()
    private val failure = MutableLiveData<UpdateAvatarFailResult>()
    private val banners = MutableLiveData<List<BannerListEntity>>()
    private val albumAuthObject = MutableLiveData<Any>()
    private val albumAuth = MutableLiveData<UserAuthEntity>()
    private val userAuth = MutableLiveData<UserAuthEntity>()
    private val pageState = UploadViewModel()
    /**
     * Each getter returns the backing MutableLiveData itself, so callers can observe it and also
     * set it.
     */
    fun getUserInfo(): MutableLiveData<UserInfoEntity> {
        return userInfo
    }


    /**
     * Maps an album entry onto submitAlbum: source_url becomes the title and source_url2 the
     * description. A show_type of -1 becomes showType 1, while any other value, or a null entity,
     * becomes 0.
     */
    fun addAlbum(entity: AlbumAddEntity?) {
        submitAlbum(entity?.source_url, entity?.source_url2, entity?.cover, entity?.origin_head, if (entity?.show_type == -1) 1 else 0)
    }

    /**
     * HeadImageConsumer writes desc into the cached user as the head image. extra is sent to
     * changeHead and is also used as the consumer's type, so an extra of 1 also clears head_auth.
     */
    fun submitAlbum(
        title: String?, desc: String?,
        cover: String?, origin: String?, showType: Int, extra: Int = 0
    ) {

        val userModel = UserModel()
        userModel.changeHead(title, cover, origin, showType, extra)
                ?.doOnNext(HeadImageConsumer(desc, extra))
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(result: Any?) {
                        operationResult.value = result
                    }

                    override fun onFailure(errorCode: String?) {}

                    // The failure LiveData receives every request argument except extra, plus the
                    // error code and message.
                    override fun dispatchFailure(errorCode: String?, msg: String?) {
                        failure.value = UpdateAvatarFailResult(
                                title, desc, cover, origin, showType,
                                errorCode, msg
                        )
                    }

                })
                .let { addDisposable(it) }
    }

    fun getOperationResult(): MutableLiveData<Any> {
        return operationResult
    }

    fun toggleDoNotDisturb(flag: Int) {

        // The flag goes to saveMute unchanged; the outcome is only logged, and no LiveData
        // changes.
        SettingModel().saveMute(flag)
                ?.ioToMainThread()
                ?.subscribeWith(DoNotDisturbObserver())
    }

    fun getFailure(): MutableLiveData<UpdateAvatarFailResult> {
        return failure
    }

    fun loadBanners(type: Int) {
        // This is true until a banner list has been stored, so the first call passes true. A
        // success with a null result resets banners to null, which makes the next call count as
        // first again.
        val isFirst = banners.value == null
        val bannerModel = BannerModel()
        bannerModel.getBannerList(type, isFirst)
                .ioToMainThread()
                .subscribeWith(object : ResultObserver<CommonListEntity<BannerListEntity>>() {
                    override fun onSuccess(result: CommonListEntity<BannerListEntity>?) {
                        banners.value = result?.list
                    }

                    override fun onFailure(errorCode: String?) {
                        LogHelper.error("获取banner失败>>>$errorCode")
                    }

                })
    }

    fun getBanners(): MutableLiveData<List<BannerListEntity>> {
        return banners
    }

    fun loadUserAuth(type: Int) {
        val userAuthModel = UserAuthModel()
        // AuthHeadConsumer runs on each raw response before the observer does.
        userAuthModel.initIdentity(type)
                ?.doOnNext(AuthHeadConsumer<Any>(type))
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<UserAuthEntity>() {
                    override fun onSuccess(result: UserAuthEntity?) {
                        if (null == result) {
                            // A missing entity goes through onFailure with a fixed message, so it
                            // shows up in messageLiveData the same way a server error does.
                            onFailure("认证繁忙，请重试")
                        } else {
                            userAuth.value = result
                        }
                    }

                    override fun onFailure(errorCode: String?) {
                        messageLiveData.value = errorCode
                    }
                })
    }

    fun getAlbumAuth(): MutableLiveData<UserAuthEntity> {
        return albumAuth
    }

    fun getUserAuth(): MutableLiveData<UserAuthEntity> {
        return userAuth
    }

    fun getPageState(): UploadViewModel {
        return pageState
    }

    fun loadUserInfo() {
        UserModel().getUserInfo()
                ?.doOnNext(UserInfoSaveConsumer)
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<UserInfoEntity>() {
                    override fun onSuccess(result: UserInfoEntity?) {
                        if (result == null) {
                            onFailure("用户信息null")
                        } else {
                            userInfo.value = result
                        }
                    }

                    override fun onFailure(errorCode: String?) {
                        LogHelper.error("获取用户信息失败>>>$errorCode")
                    }

                })
    }

    fun restorePurchase() {
        AlbumModel().recoverReadDestroy()
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>() {
                    // Success posts a fixed string to eventLiveData and ignores the result;
                    // failures send the error code to messageLiveData.
                    override fun onSuccess(result: Any?) {
                        eventLiveData.value = "恢复成功"
                    }

                    override fun onFailure(errorCode: String?) {
                        messageLiveData.value = errorCode
                    }

                })
    }

    fun loadAlbumAuth() {
        UserAuthModel().identifyInfo
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<UserAuthEntity>() {
                    override fun onSuccess(result: UserAuthEntity?) {
                        // Any result, including null, replaces albumAuth. Failures are dropped
                        // silently, so the previous value stays.
                        albumAuth.value = result
                    }

                    override fun onFailure(errorCode: String?) {
                    }

                })
    }
}

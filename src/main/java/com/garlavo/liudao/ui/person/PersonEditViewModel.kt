/*
 * Sends edits of the user's profile (height and weight, birth, body sizes, head image) to
 * UserModel and reports the results to the screen. Each update method builds the request and adds
 * a matching Consumer through doOnNext; on success that Consumer updates the local cache and posts
 * an UpUserInfoEvent. Delivery then moves to the main thread, where success goes to eventLiveData
 * and failures go to messageLiveData, except head-image failures, which go to albumLiveData. Every
 * subscription is registered with addDisposable, and clearDisposables also clears the owned
 * UploadViewModel.
 */
package com.garlavo.liudao.ui.person

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.base.UploadViewModel
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.UpdateAvatarFailResult
import com.garlavo.liudao.model.UserModel
import com.garlavo.liudao.model.entity.AlbumAddEntity

class PersonEditViewModel : BaseViewModel() {
    private val albumLiveData = MutableLiveData<UpdateAvatarFailResult?>()

    fun getAlbumLiveData(): MutableLiveData<UpdateAvatarFailResult?> {
        return albumLiveData
    }

    fun addAlbum(entity: AlbumAddEntity?) {
        // Publishes an album item as the head image. hide is 1 only when show_type is -1, and a
        // null entity sends all nulls with hide 0.
        updateHeadImage(entity?.source_url,
            entity?.source_url2,
            entity?.cover,
            entity?.origin_head,
            hide = if (entity != null && entity.show_type == -1) 1 else 0,
            headAuth = 0)
    }

    fun updateHeightWeight(height: Int?, weight: Int?) {
        val obs = UserModel().modifyProfile(null, null, null, height, weight)
            ?.doOnNext(HeightWeightConsumer(height, weight))
            ?.ioToMainThread()
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(t: Any?) {
                    eventLiveData.value = t
                }

                override fun onFailure(message: String?) {
                    messageLiveData.value = message
                }
            })
        addDisposable(obs)
    }

    fun updateBirth(birth: String?) {
        val obs = UserModel().modifyProfile(null, null, birth)
            ?.doOnNext(BirthConsumer(birth))
            ?.ioToMainThread()
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(t: Any?) {
                    eventLiveData.value = t
                }

                override fun onFailure(message: String?) {
                    messageLiveData.value = message
                }
            })
        addDisposable(obs)
    }

    fun updateSkin(skin: String?, shoeSize: Int?, cupSize: String?, clothingSize: String?) {
        val obs = UserModel().modifyProfile(null, null, null, null,
            null, null, null, null,
            null, null, skin, shoeSize,
            cupSize, clothingSize, null, null)
            ?.doOnNext(SkinConsumer(skin, shoeSize, cupSize, clothingSize))
            ?.ioToMainThread()
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(t: Any?) {
                    eventLiveData.value = t
                }

                override fun onFailure(message: String?) {
                    messageLiveData.value = message
                }
            })
        addDisposable(obs)
    }

    fun updateHeadImage(
        head: String?, headWaston: String?, blurHead: String?, originHead: String?,
        hide: Int, headAuth: Int = 0
    ) {
        // The consumer caches headWaston as the new image URL, not the head value sent to
        // changeHead.
        val obs = UserModel().changeHead(head, blurHead, originHead, hide, headAuth)
            ?.doOnNext(HeadImageConsumer(headWaston, headAuth))
            ?.ioToMainThread()
            ?.subscribeWith(object : ResultObserver<Any?>() {
                override fun onSuccess(t: Any?) {
                    eventLiveData.value = t
                }

                // Left empty, so this call never sets messageLiveData; dispatchFailure below puts
                // the error on albumLiveData.
                override fun onFailure(message: String?) {}

                override fun dispatchFailure(message: String?, msgFromServe: String?) {
                    // Hands back every original argument together with both failure messages.
                    getAlbumLiveData().value = UpdateAvatarFailResult(
                        head, headWaston, blurHead, originHead, hide, message, msgFromServe
                    )
                }
            })
        addDisposable(obs)
    }

    private val uploadViewModel = UploadViewModel()

    fun getUploadViewModel(): UploadViewModel {
        return uploadViewModel
    }

    override fun clearDisposables() {
        super.clearDisposables()
        uploadViewModel.clearDisposables()
    }
}

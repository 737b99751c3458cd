/*
 * Saves the user's WeChat id. updateWechat passes it to modifyProfile, and WechatSaveConsumer
 * updates and persists the local copy and posts the bus event. Only after that does the observer
 * set eventLiveData, or messageLiveData with the error text.
 */
package com.garlavo.liudao.ui.person

import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.UserModel

/**
 * Description:微信号
 */
class WechatViewModel : BaseViewModel() {

    fun updateWechat(wechat: String) {
        addDisposable(UserModel()
                .modifyProfile(wechat = wechat)
                ?.doOnNext(WechatSaveConsumer(wechat))
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(result: Any?) {
                        eventLiveData.value = result
                    }

                    override fun onFailure(error: String?) {
                        messageLiveData.value = error
                    }

                }))
    }
}

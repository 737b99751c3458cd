package com.garlavo.liudao.ui.person

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.SecurityModel

class AuthViewModel : BaseViewModel() {
    val disposables: MutableLiveData<Any> = MutableLiveData()

    /**
     * The call goes to getSmsCode with phone, code and openid; the raw result goes to the
     * disposables LiveData rather than eventLiveData.
     */
    fun login(phone: String, code: String?, openid: String?) {
        addDisposable(SecurityModel().getSmsCode(phone, code, openid)
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>() {
                    // Observers of disposables receive whatever result the observer hands over,
                    // which may be null.
                    override fun onSuccess(result: Any?) {
                        disposables.value = result
                    }

                    override fun onFailure(error: String?) {
                        messageLiveData.value = error
                    }

                }))
    }

    fun register(phone: String?, code: String?, password: String) {
        // The call goes to resetPassword; success is reported through eventLiveData and failure
        // text through messageLiveData.
        addDisposable(SecurityModel().resetPassword(phone, code, password)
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

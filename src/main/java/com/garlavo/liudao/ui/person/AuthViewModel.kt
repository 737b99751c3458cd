package com.garlavo.liudao.ui.person

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.SecurityModel

class AuthViewModel : BaseViewModel() {
    val smsCodeResult: MutableLiveData<Any> = MutableLiveData()

    /**
     * The call goes to getSmsCode with phone, ticket and randStr; the raw result goes to the
     * smsCodeResult LiveData rather than eventLiveData.
     */
    fun sendSmsCode(phone: String, ticket: String?, randStr: String?) {
        addDisposable(SecurityModel().getSmsCode(phone, ticket, randStr)
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>() {
                    // Observers of smsCodeResult receive whatever result the observer hands over,
                    // which may be null.
                    override fun onSuccess(result: Any?) {
                        smsCodeResult.value = result
                    }

                    override fun onFailure(error: String?) {
                        messageLiveData.value = error
                    }

                }))
    }

    fun resetPassword(phone: String?, smsCode: String?, password: String) {
        // The call goes to resetPassword; success is reported through eventLiveData and failure
        // text through messageLiveData.
        addDisposable(SecurityModel().resetPassword(phone, smsCode, password)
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

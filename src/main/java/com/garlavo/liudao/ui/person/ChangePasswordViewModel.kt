/*
 * Sends a password change request and, once the server reports success, marks the cached user
 * record as having a password and saves it. This happens before the result reaches the observer.
 * The observer then publishes the outcome to eventLiveData on success, or the error text to
 * messageLiveData on failure, and the subscription is registered with the base class.
 */
package com.garlavo.liudao.ui.person

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.model.SecurityModel
import io.reactivex.functions.Consumer

class ChangePasswordViewModel : BaseViewModel() {
    fun changePassword(oldPassword: String?, newPassword: String) {
        val changeObservable = SecurityModel().changePassword(oldPassword, newPassword)
        val d = changeObservable
            ?.doOnNext(HasPasswordConsumer)
            ?.ioToMainThread()
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(t: Any?) {
                    eventLiveData.value = t
                }

                override fun onFailure(message: String?) {
                    messageLiveData.value = message
                }
            })
        addDisposable(d)
    }

    /**
     * Runs inside the stream ahead of the thread switch, so the cached flag is set only for a
     * successful result and never for a failed one.
     */
    object HasPasswordConsumer : Consumer<HttpResult<Any>> {
        override fun accept(it: HttpResult<Any>) {
            markHasPassword(it)
        }

        fun markHasPassword(result: HttpResult<Any>) {
            if (result.isSuccess) {
                val userInfoTable = LocalDataCache.userInfoTable
                userInfoTable.has_password = 1
                LocalDataCache.saveUserInfo(userInfoTable)
            }
        }

    }
}

/*
 * Validates a proposed nickname and saves it to the profile. checkNickname settles the simple
 * cases locally and otherwise asks the server, publishing a status code in nicknameStatus.
 * updateNickname sends the name through modifyProfile. NicknameSaveConsumer then writes the name
 * to both cached user records, saves the table and posts an UpUserInfoEvent before the observer
 * forwards the result to eventLiveData.
 */
package com.garlavo.liudao.ui.person

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.UpUserInfoEvent
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.UserModel
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class NicknameViewModel: BaseViewModel() {

    /**
     * 0 means the server accepted the name, 1 that the server check failed, and 2 that it was
     * rejected locally.
     */
    val nicknameStatus = MutableLiveData<Int>()

    fun checkNickname(nickname: String) {
        // A name under two characters or equal to the stored nickname, such as "a" or the current
        // name, gives status 2 with no request.
        if (nickname.isEmpty() || nickname.length < 2
                || nickname == LocalDataCache.userInfoTable.nickname) {
            nicknameStatus.value = 2
            return
        }
        UserModel().validNick(nickname)?.debounce(400, TimeUnit.MILLISECONDS)?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        nicknameStatus.value = 0
                    }

                    // Any failure maps to status 1, not only a name the server refuses.
                    override fun onFailure(errorMessage: String?) {
                        nicknameStatus.value = 1
                    }

                }).also {
                    addDisposable(it)
                }
    }

    fun updateNickname(nickname: String?) {
        UserModel().modifyProfile(nickname, null, null,
                null, null, null,
                null, null, null, null, null,
                null, null, null, null, null)
                ?.doOnNext(NicknameSaveConsumer(nickname))?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        eventLiveData.value = data
                    }

                    override fun onFailure(errorMessage: String?) {
                        messageLiveData.value = errorMessage
                    }
                }).also {
                    addDisposable(it)
                }
    }

    private class NicknameSaveConsumer(private val nickname: String?): Consumer<Any?> {

        override fun accept(result: Any?) {
            onSaveResult(result as HttpResult<*>)
        }

        /**
         * On success the name goes to the entity if there is one and always to the table, which is
         * then saved through saveUserInfo; the event is posted even when the entity is null.
         */
        fun onSaveResult(result: HttpResult<*>) {
            if (result.isSuccess) {
                val entity = LocalDataCache.userInfoEntity
                if (entity != null) entity.nickname = nickname
                val table = LocalDataCache.userInfoTable
                table.nickname = nickname
                LocalDataCache.saveUserInfo(table)
                RxBus.instance.post(UpUserInfoEvent(2, entity))
            }
        }
    }
}

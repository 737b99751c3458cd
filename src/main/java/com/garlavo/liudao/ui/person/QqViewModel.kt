/*
 * Saves the user's QQ number to the profile and mirrors it locally. updateQq passes the value as
 * the last of modifyProfile's sixteen arguments. QqSaveConsumer runs through doOnNext ahead of the
 * observer, so on success the cached entity's qq_sn and the table's qq are updated and the table
 * is saved before eventLiveData receives the result.
 */
package com.garlavo.liudao.ui.person

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.UpUserInfoEvent
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.UserModel
import io.reactivex.functions.Consumer

class QqViewModel: BaseViewModel() {

    fun updateQq(qq: String?) {
        UserModel().modifyProfile(null, null, null,
                null, null, null,
                null, null, null, null, null,
                null, null, null, null, qq)
                ?.doOnNext(QqSaveConsumer(qq))?.ioToMainThread()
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


    private class QqSaveConsumer(private val qq: String?): Consumer<Any?> {

        override fun accept(result: Any?) {
            // The cast requires an HttpResult; any other item, or null, throws inside doOnNext and
            // ends the stream with an error.
            onSaveResult(result as HttpResult<*>)
        }

        fun onSaveResult(result: HttpResult<*>) {
            if (result.isSuccess) {
                val entity = LocalDataCache.userInfoEntity
                if (entity != null) entity.qq_sn = qq
                val table = LocalDataCache.userInfoTable
                table.qq = qq
                LocalDataCache.saveUserInfo(table)
                RxBus.instance.post(UpUserInfoEvent(13, entity))
            }
        }
    }
}

/*
 * Records the phone number on the cached user record once the update request succeeds, then
 * broadcasts a refresh event.
 */
package com.garlavo.liudao.ui.login

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.http.HttpResult
import io.reactivex.functions.Consumer

internal class PhoneUpdateConsumer(private val phone: String?) : Consumer<Any> {
    override fun accept(resultEntity: Any) {
        savePhone(resultEntity as HttpResult<Any>)
    }

    fun savePhone(result: HttpResult<Any>) {
        if (result.isSuccess) {
            val cacheUserInfo = LocalDataCache.userInfoTable
            // A null phone is stored as given.
            cacheUserInfo.phone = phone
            LocalDataCache.saveUserInfo(cacheUserInfo)
            // This is posted only after saveUserInfo, and never when isSuccess is false.
            RxBus.instance.post("user_info_update")
        }
    }
}

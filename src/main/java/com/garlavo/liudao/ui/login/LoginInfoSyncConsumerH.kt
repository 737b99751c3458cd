/*
 * Takes a login-info HTTP result, applies its base info to the user record held in LocalDataCache
 * and saves the record. accept performs the cast and forwards the result.
 */
package com.garlavo.liudao.ui.login

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.LoginInfoEntity
import io.reactivex.functions.Consumer

object LoginInfoSyncConsumerH : Consumer<Any> {
    override fun accept(resultEntity: Any) {
        saveLoginInfo(resultEntity as HttpResult<LoginInfoEntity>)
    }

    fun saveLoginInfo(result: HttpResult<LoginInfoEntity>) {
        val info = result.data
        val baseInfo = info?.base_info
        // A null data or base_info means neither setUserInfo nor saveUserInfo runs.
        if (baseInfo != null) {
            val cacheUserInfo = LocalDataCache.userInfoTable
            cacheUserInfo.setUserInfo(baseInfo)
            LocalDataCache.saveUserInfo(cacheUserInfo)
        }
    }
}

/*
 * Caches a fetched user-info response: it copies the data into the local user table, persists the
 * table, then stores the entity in memory. Null data changes nothing.
 */
package com.garlavo.liudao.ui.home

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.UserInfoEntity
import io.reactivex.functions.Consumer

object UserInfoSaveConsumer : Consumer<HttpResult<UserInfoEntity>> {
    override fun accept(result: HttpResult<UserInfoEntity>) {
        result.data?.let {
            val table = LocalDataCache.userInfoTable
            table.setUserInfo(it)
            LocalDataCache.saveUserInfo(table)
            LocalDataCache.userInfoEntity = it
        }
    }
}

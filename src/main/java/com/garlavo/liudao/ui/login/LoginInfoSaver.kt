/*
 * A single shared RxJava Consumer that takes a login result and copies its base_info into the
 * cached user info table, then persists that table.
 */
package com.garlavo.liudao.ui.login

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.LoginInfoEntity
import io.reactivex.functions.Consumer

class LoginInfoSaver private constructor() : Consumer<HttpResult<LoginInfoEntity>> {

    override fun accept(t: HttpResult<LoginInfoEntity>) {
        saveLoginInfo(t)
    }

    fun saveLoginInfo(result: HttpResult<LoginInfoEntity>) {
        // A null data or base_info skips saving and raises no error.
        result.data?.base_info?.let {
            LocalDataCache.userInfoTable.run {
                setUserInfo(it)
                LocalDataCache.saveUserInfo(this)
            }
        }
    }

    companion object {
        val instance = LoginInfoSaver()
    }
}

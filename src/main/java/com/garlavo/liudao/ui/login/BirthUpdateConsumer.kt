/*
 * Updates the cached user record from a login-info response. It first writes the birth date given
 * to the constructor, then applies the response's base info, then saves the record.
 */
package com.garlavo.liudao.ui.login

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.formatSlashDate
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.LoginInfoEntity
import com.garlavo.liudao.parseCompactDateMillis
import io.reactivex.functions.Consumer

internal class BirthUpdateConsumer(private val compactDate: String?) : Consumer<Any> {
    /**
     * Input that is not an HttpResult throws ClassCastException, and the type argument is not
     * checked at runtime.
     */
    override fun accept(resultEntity: Any) {
        saveBirthAndUserInfo(resultEntity as HttpResult<LoginInfoEntity>)
    }

    fun saveBirthAndUserInfo(result: HttpResult<LoginInfoEntity>) {
        val info = result.data
        val baseInfo = info?.base_info
        // Null data or base_info skips every write, including the birth date.
        if (baseInfo != null) {
            val cacheUserInfo = LocalDataCache.userInfoTable
            cacheUserInfo.birth = formatSlashDate(parseCompactDateMillis(compactDate))
            cacheUserInfo.setUserInfo(baseInfo)
            LocalDataCache.saveUserInfo(cacheUserInfo)
        }
    }
}

/*
 * Stores an HTTP result's invite data in LocalDataCache; accept casts its untyped input and hands
 * it to saveApplyInvite.
 */
package com.garlavo.liudao.ui.login

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.ApplyInviteEntity
import io.reactivex.functions.Consumer

object ApplyInviteConsumer : Consumer<Any> {
    override fun accept(resultEntity: Any) {
        saveApplyInvite(resultEntity as HttpResult<ApplyInviteEntity>)
    }

    fun saveApplyInvite(result: HttpResult<ApplyInviteEntity>) {
        // A null data leaves the invite entity already in the cache untouched.
        result.data?.let {
            LocalDataCache.applyInviteEntity = it
        }
    }
}

/*
 * Runs on a change-head response and acts only when it succeeded: it writes the given image string
 * into the cached user entity and into the persisted user table, then saves the table.
 */
package com.garlavo.liudao.ui.home

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.http.HttpResult
import io.reactivex.functions.Consumer

class HeadImageConsumer<T> (private val headImage: String?,private val type: Int) : Consumer<T> {
    override fun accept(result: T) {
        @Suppress("UNCHECKED_CAST")
        accept(result as HttpResult<Any>)
    }

    fun accept(result: HttpResult<Any>) {
        if (result.isSuccess) {
            val entity = LocalDataCache.userInfoEntity
            entity?.headimg = headImage

            val table = LocalDataCache.userInfoTable
            table.head_image = headImage
            // Type 1 also resets head_auth to 0 before the save.
            if (type == 1) table.head_auth = 0
            LocalDataCache.saveUserInfo(table)
        }
    }
}

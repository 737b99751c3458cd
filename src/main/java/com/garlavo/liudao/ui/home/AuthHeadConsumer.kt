/*
 * Sets is_auth_head on an identity response's data when type is 2, and posts user_auth_success on
 * RxBus when album_auth_status is 1.
 */
package com.garlavo.liudao.ui.home

import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.UserAuthEntity
import io.reactivex.functions.Consumer

class AuthHeadConsumer<T>(private val type: Int) : Consumer<T> {
    override fun accept(result: T) {
        @Suppress("UNCHECKED_CAST")
        accept(result as HttpResult<UserAuthEntity>)
    }

    fun accept(result: HttpResult<UserAuthEntity>) {
        // Null data ends here, and no event is posted.
        val data = result.data ?: return
        data.is_auth_head = type == 2
        if (data.album_auth_status == 1) {
            RxBus.instance.post("user_auth_success")
        }
    }
}

/*
 * On a successful response, marks every album in the given list whose auth_stats is 2 as 3,
 * leaving other and null values unchanged. It runs as a doOnNext step, so the edit comes before
 * subscribers see the result.
 */
package com.garlavo.liudao.ui.album

import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.AlbumListEntity
import io.reactivex.functions.Consumer

class AuthStatusConsumer(private val list: ArrayList<AlbumListEntity>?) : Consumer<HttpResult<Any>> {
    override fun accept(t: HttpResult<Any>) {
        handleResult(t)
    }

    private fun handleResult(result: HttpResult<Any>) {
        // A null list or a failed result changes nothing.
        if (result.isSuccess && list != null) {
            for (entity in list) {
                entity.auth_stats?.let {
                    if (it == 2) {
                        entity.auth_stats = 3
                    }
                }
            }
        }
    }
}

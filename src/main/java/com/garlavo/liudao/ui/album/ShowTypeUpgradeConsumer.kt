/*
 * On a successful response, moves the entity's show_type from 3 to 1 or from 4 to 2, then posts a
 * NameHolder carrying the album id on RxBus. A failed result changes nothing and posts nothing.
 */
package com.garlavo.liudao.ui.album

import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.NameHolder
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.AlbumListEntity
import io.reactivex.functions.Consumer

class ShowTypeUpgradeConsumer(private val entity: AlbumListEntity?) : Consumer<HttpResult<Any>> {

    override fun accept(t: HttpResult<Any>) {
        handleResult(t)
    }

    private fun handleResult(result: HttpResult<Any>) {
        if (result.isSuccess) {
            when (entity?.show_type) {
                3 -> {
                    entity.show_type = 1
                }
                4 -> {
                    entity.show_type = 2
                }
            }
            // Posted on every success, even when show_type was 1, 2 or null; with a null entity
            // the name is null.
            RxBus.getDefault().post(NameHolder().apply {
                this.name = entity?.album_id
            })
        }
    }
}

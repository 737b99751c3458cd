/*
 * On a successful response, toggles the entity's show_type in place between the pairs 1 and 3, and
 * 2 and 4. It is chained by doOnNext, so the change lands before the observer runs.
 */
package com.garlavo.liudao.ui.album

import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.AlbumListEntity
import io.reactivex.functions.Consumer

class ShowTypeToggleConsumer(private val entity: AlbumListEntity?) : Consumer<HttpResult<Any>> {
    override fun accept(t: HttpResult<Any>) {
        handleResult(t)
    }

    private fun handleResult(result: HttpResult<Any>) {
        if (result.isSuccess) {
            // A null entity or any other value falls through unchanged: 3 becomes 1, while 5 stays
            // 5.
            when (entity?.show_type) {
                1 -> {
                    entity.show_type = 3
                }
                2 -> {
                    entity.show_type = 4
                }
                3 -> {
                    entity.show_type = 1
                }
                4 -> {
                    entity.show_type = 2
                }
            }
        }
    }
}

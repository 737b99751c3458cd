/*
 * After a successful profile save, copies the chosen style's id and name into the cached user and
 * posts an UpUserInfoEvent with code 8 on the RxBus.
 */
package com.garlavo.liudao.ui.person

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.UpUserInfoEvent
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.StyleListEntity
import io.reactivex.functions.Consumer

class StyleSelectConsumer(private val styleEntity: StyleListEntity?) : Consumer<Any> {
    override fun accept(any: Any) {
        handleStyleResult(any as HttpResult<Any>)
    }

    fun handleStyleResult(result: HttpResult<Any>) {
        if (result.isSuccess) {
            val info = LocalDataCache.userInfoEntity?.apply {
                // A null style stores id 0 and a null name.
                style_id = styleEntity?.style_id ?: 0
                style = styleEntity?.name
            }
            RxBus.getDefault().post(UpUserInfoEvent(8, info))
        }
    }

}

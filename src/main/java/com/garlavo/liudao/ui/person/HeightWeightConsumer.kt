/*
 * Applies a successful height and weight change to the in-memory user entity and posts
 * UpUserInfoEvent, as the doOnNext step of PersonEditViewModel.updateHeightWeight.
 */
package com.garlavo.liudao.ui.person

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.UpUserInfoEvent
import com.garlavo.liudao.http.HttpResult
import io.reactivex.functions.Consumer

class HeightWeightConsumer(private val height: Int?, private val weight: Int?) : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(t: Any) {
        var result = t as HttpResult<Any>
        if (result.isSuccess) {
            //更新当前的交友个人信息
            val entity = LocalDataCache.userInfoEntity
            // Unlike BirthConsumer, only the cached entity is touched; the stored UserInfoTable is
            // not saved.
            if (entity != null) {
                entity.height = height.toString()
                entity.weight = weight.toString()
            }

            RxBus.getDefault().post(UpUserInfoEvent(5, entity))
        }
    }
}

/*
 * Copies successfully saved skin, shoe, cup and clothing sizes onto the in-memory user entity and
 * posts UpUserInfoEvent, as the doOnNext step of PersonEditViewModel.updateSkin. The stored
 * UserInfoTable is not changed.
 */
package com.garlavo.liudao.ui.person

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.UpUserInfoEvent
import com.garlavo.liudao.http.HttpResult
import io.reactivex.functions.Consumer

class SkinConsumer(
    private val skin: String?,
    private val shoeSize: Int?,
    private val cupSize: String?,
    private val clothingSize: String?
) : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(t: Any) {
        var result = t as HttpResult<Any>
        if (result.isSuccess) {
            //更新当前的交友个人信息
            val entity = LocalDataCache.userInfoEntity
            if (entity != null) {
                entity.skin = skin
                entity.shoe_size = shoeSize.toString()
                entity.cup_size = cupSize
                entity.clothing_size = clothingSize
            }

            // Posted even when no cached entity exists, in which case the event carries null.
            RxBus.getDefault().post(UpUserInfoEvent(11, entity))
        }
    }
}

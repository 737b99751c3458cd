/*
 * Updates the locally cached birth date after a profile request succeeds, as the doOnNext step of
 * PersonEditViewModel.updateBirth. The birth value is converted once and written to both the
 * in-memory entity and the stored table, then an UpUserInfoEvent is posted so listeners refresh.
 */
package com.garlavo.liudao.ui.person

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.UpUserInfoEvent
import com.garlavo.liudao.formatSlashDate
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.UserInfoEntity
import com.garlavo.liudao.model.table.UserInfoTable
import com.garlavo.liudao.parseCompactDateMillis
import io.reactivex.functions.Consumer

class BirthConsumer(private val birth: String?) : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(t: Any) {
        var result = t as HttpResult<Any>
        // On failure nothing is cached, and the item still flows on to the observer unchanged.
        if (result.isSuccess) {
            var dispBir = formatSlashDate(parseCompactDateMillis(birth))
            var entity: UserInfoEntity? = LocalDataCache.userInfoEntity
            if (entity != null) entity.birth = dispBir

            var tbInfo: UserInfoTable = LocalDataCache.userInfoTable
            tbInfo.birth = dispBir
            LocalDataCache.saveUserInfo(tbInfo)

            RxBus.getDefault().post(UpUserInfoEvent(4, entity))
        }
    }
}

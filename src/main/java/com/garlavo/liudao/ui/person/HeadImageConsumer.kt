/*
 * Caches a new head image URL once the change-head request succeeds, as the doOnNext step of
 * PersonEditViewModel.updateHeadImage. It writes the URL to the in-memory entity when present and
 * to the stored table, saves the table, then posts UpUserInfoEvent with the entity.
 */
package com.garlavo.liudao.ui.person

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.UpUserInfoEvent
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.UserInfoEntity
import com.garlavo.liudao.model.table.UserInfoTable
import io.reactivex.functions.Consumer

class HeadImageConsumer(private val headUrl: String?, private val headAuth: Int) : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(t: Any) {
        var result = t as HttpResult<Any>
        if (result.isSuccess) {
            val entity: UserInfoEntity? = LocalDataCache.userInfoEntity
            entity?.headimg = headUrl

            val tbInfo: UserInfoTable = LocalDataCache.userInfoTable
            tbInfo.head_image = headUrl
            //更新认证状态
            if (headAuth == 1) {
                tbInfo.head_auth = 0
            }
            LocalDataCache.saveUserInfo(tbInfo)
            RxBus.getDefault().post(UpUserInfoEvent(1, entity))
        }
    }
}

/*
 * Loads the selectable label list and saves the user's chosen labels. loadLabels requests labels
 * using LocalDataCache.sex2 and puts the inner list into labelList. saveUserLabels joins the label
 * ids into one comma-separated string and sends it as the fifteenth modifyProfile argument.
 * LabelsSaveConsumer then stores the list in the cached entity's about_me and posts an
 * UpUserInfoEvent before the observer hands the result to eventLiveData. Failures reach
 * messageLiveData as text.
 */
package com.garlavo.liudao.ui.person

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.UpUserInfoEvent
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.LabelListModel
import com.garlavo.liudao.model.UserModel
import com.garlavo.liudao.model.entity.CommonListEntity
import com.garlavo.liudao.model.entity.LabelListEntity
import com.garlavo.liudao.model.entity.UserLabelEntity
import io.reactivex.functions.Consumer

class UserLabelViewModel: BaseViewModel() {

    val labelList = MutableLiveData<List<LabelListEntity?>>()

    fun loadLabels() {
        LabelListModel().getLabelList(1, LocalDataCache.sex2).ioToMainThread()
                .subscribeWith(object : ResultObserver<CommonListEntity<LabelListEntity>>() {
                    override fun onSuccess(data: CommonListEntity<LabelListEntity>?) {
                        // A null response sets labelList to null rather than to an empty list.
                        labelList.value = data?.list
                    }

                    override fun onFailure(errorMessage: String?) {
                        messageLiveData.value = errorMessage
                    }
                }).also {
                    addDisposable(it)
                }
    }

    fun saveUserLabels(list: ArrayList<UserLabelEntity>?) {
        // A null list sends null and an empty list sends an empty string; label ids 4, 9 and 12
        // become "4,9,12".
        var labelIds: String? = null
        if (list != null) {
            val sb = StringBuilder()
            for (entity in list) {
                if (sb.toString().isEmpty()) sb.append(entity.label_id)
                else sb.append(",").append(entity.label_id)
            }
            labelIds = sb.toString()
        }
        UserModel().modifyProfile(null, null, null,
                null, null, null,
                null, null, null, null, null,
                null, null, null, labelIds, null)
                ?.doOnNext(LabelsSaveConsumer(list))?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        eventLiveData.value = data
                    }

                    override fun onFailure(errorMessage: String?) {
                        messageLiveData.value = errorMessage
                    }
                }).also {
                    addDisposable(it)
                }
    }

    /**
     * Only the in-memory entity changes here; unlike the nickname and QQ savers, no table is
     * written. The event is posted even when no entity is cached.
     */
    private class LabelsSaveConsumer(private val list: ArrayList<UserLabelEntity>?): Consumer<Any?> {

        override fun accept(result: Any?) {
            onSaveResult(result as HttpResult<*>)
        }

        fun onSaveResult(result: HttpResult<*>) {
            if (result.isSuccess) {
                val entity = LocalDataCache.userInfoEntity
                if (entity != null) entity.about_me = list
                RxBus.instance.post(UpUserInfoEvent(12, entity))
            }
        }
    }
}

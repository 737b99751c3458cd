/*
 * Offers a fixed list of education levels with the user's current level preselected, and sends a
 * chosen level to the server. On a successful update, DegreeUpdateConsumer writes the new degree
 * into the cached user entity and broadcasts an UpUserInfoEvent. That happens before the observer
 * publishes the result to eventLiveData; failures go to messageLiveData.
 */
package com.garlavo.liudao.ui.person

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.UpUserInfoEvent
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.model.UserModel
import com.garlavo.liudao.model.entity.EducationListEntity
import io.reactivex.functions.Consumer

class EducationViewModel : BaseViewModel() {
    /**
     * Set by loadEducation to the entry that matches the cached degree; loadEducation does not
     * reset it when nothing matches.
     */
    var selectedEducation: EducationListEntity? = null
    val educationList = MutableLiveData<ArrayList<EducationListEntity>?>()

    fun updateEducation(degree: String?) {
        val d = UserModel().modifyProfile(degree = degree)
                ?.doOnNext(DegreeUpdateConsumer(degree))
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any?>() {
                    override fun onSuccess(t: Any?) {
                        eventLiveData.value = t
                    }

                    override fun onFailure(message: String?) {
                        messageLiveData.value = message
                    }
                })
        addDisposable(d)
    }

    /**
     * 加载学历列表
     */
    fun loadEducation() {
        val userInfoEntity = LocalDataCache.userInfoEntity
        val userDegree = userInfoEntity?.degree
        // A new list is built on each call, so no selection flag carries over from an earlier
        // load.
        val list = arrayListOf(
            EducationListEntity("中专", false),
            EducationListEntity("高中", false),
            EducationListEntity("大专", false),
            EducationListEntity("本科", false),
            EducationListEntity("硕士", false),
            EducationListEntity("博士", false),
            EducationListEntity("高中以下", false)
        )
        //找出值
        for (item in list) {
            // Names are compared exactly, so a null cached degree or a name outside these seven
            // leaves every entry unselected.
            if (userDegree == item.name) {
                item.isSelected = true
                selectedEducation = item
                break
            }
        }
        educationList.value = list
    }

    /**
     * 处理学历更新
     */
    class DegreeUpdateConsumer(private val degree: String?) : Consumer<Any?> {
        override fun accept(t: Any?) {
            handleDegreeResult(t as HttpResult<Any?>)
        }

        fun handleDegreeResult(result: HttpResult<Any?>) {
            if (result.isSuccess) {
                val userInfoEntity = LocalDataCache.userInfoEntity
                // Only the in-memory entity changes here and the user table is not saved; if the
                // cached entity is null, the event carries null.
                userInfoEntity?.degree = degree
                RxBus.instance.post(
                    UpUserInfoEvent(
                        7,
                        userInfoEntity
                    )
                )
            }
        }
    }
}

/*
 * Lists the available background images and tells the server which one the user picked. After a
 * successful change, BackgroundSelectConsumer clears the using flag on every item of the caller's
 * list and sets it on the chosen item. This happens before eventLiveData is updated; failures in
 * either request go to messageLiveData.
 */
package com.garlavo.liudao.ui.person

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.model.UserModel
import com.garlavo.liudao.model.entity.CommonListEntity
import com.garlavo.liudao.model.entity.UserBgListEntity
import io.reactivex.functions.Consumer

class UserBackgroundViewModel : BaseViewModel() {
    /**
     * Filled by loadBgList with the response list, or with null when the payload is null.
     */
    val bgList = MutableLiveData<List<UserBgListEntity>?>()

    /**
     * 选择背景图
     */
    fun selectBackground(item: UserBgListEntity, list: ArrayList<UserBgListEntity>) {
        // item must belong to list for exactly one entry to end with using = 1; otherwise every
        // entry in list is cleared and only the outside item is marked.
        val d = UserModel().changeBgImg(item.id)
                ?.doOnNext(BackgroundSelectConsumer(list, item))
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
     * 处理修改背景图结果
     */
    class BackgroundSelectConsumer(
        val list: ArrayList<UserBgListEntity>,
        val entity: UserBgListEntity
    ) : Consumer<Any?> {
        override fun accept(it: Any?) {
            handleSelectResult(it as HttpResult<Any?>)
        }

        /**
         * The objects are changed in place and bgList is not set again, so the new flags are seen
         * only through these same instances.
         */
        fun handleSelectResult(result: HttpResult<Any?>) {
            if (result.isSuccess) {
                list.run {
                    forEach {
                        it.using = 0
                    }
                }
                entity.using = 1
            }
        }
    }

    fun loadBgList() {
        val d = UserModel().getBgImgs()
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<CommonListEntity<UserBgListEntity>?>() {
                    override fun onSuccess(result: CommonListEntity<UserBgListEntity>?) {
                        val data: List<UserBgListEntity>? = result?.list
                        bgList.value = data
                    }

                    override fun onFailure(message: String?) {
                        messageLiveData.value = message
                    }
                })

        addDisposable(d)
    }
}

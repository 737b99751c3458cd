/*
 * Loads pages of apply messages of type applyType and sends status changes for single messages
 * through ApplyMsgModel. List results go to handlePageData and list failures go to postError. A
 * status change updates the entity locally on success, then passes the result to eventLiveData or
 * the failure text to messageLiveData. Both request paths hand their subscription to
 * addDisposable.
 */
package com.garlavo.liudao.ui.message.apply

import com.garlavo.liudao.RxUtils
import com.garlavo.liudao.base.PagedListViewModel
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.model.ApplyMsgModel
import com.garlavo.liudao.model.entity.ApplyMsgEntity
import com.garlavo.liudao.model.entity.MultiPageEntity
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class ApplySentViewModel : PagedListViewModel<ApplyMsgEntity>() {

    /**
     * Runs in doOnNext, so it acts before the observer sees the result. It sets the entity's
     * status only when the response reports success.
     */
    private class ApplyStatusConsumer(private val entity: ApplyMsgEntity, private val status: Int)
        : Consumer<Any> {
        @Throws(Exception::class)
        override fun accept(o: Any) {
            handleResult(o as HttpResult<Any>)
        }

        /**
         * 请求成功时更新条目状态
         */
        @Suppress("UNCHECKED_CAST")
        private fun handleResult(result: HttpResult<Any>) {
            if (result.isSuccess) {
                entity.status = status
            }
        }
    }

    private inner class ApplyStatusObserver : ResultObserver<Any>() {

        override fun onSuccess(o: Any?) {
            eventLiveData.value = o
        }

        override fun onFailure(s: String?) {
            messageLiveData.value = s
        }
    }

    private inner class ApplyListObserver : ResultObserver<Any>() {
        override fun onSuccess(o: Any?) {
            @Suppress("UNCHECKED_CAST")
            onPageLoaded(o as MultiPageEntity<ApplyMsgEntity>?)
        }

        override fun onFailure(s: String?) {
            postError(s)
        }

        fun onPageLoaded(entity: MultiPageEntity<ApplyMsgEntity>?) {
            handlePageData(entity)
        }
    }

    /**
     * The request type for the list. It defaults to 1, and ApplySentFragment sets it to 2.
     */
    var applyType = 1

    fun updateApplyStatus(item: ApplyMsgEntity, status: Int) {
        val observable: Observable<HttpResult<Any>>? = ApplyMsgModel().grantAccess(item.id, status)
        observable?.doOnNext(ApplyStatusConsumer(item, status))
            ?.let { RxUtils.ioToMainThread(it) }
            ?.subscribeWith(ApplyStatusObserver()).also { addDisposable(it) }
    }

    /**
     * Reads applyType and page at call time, so each request uses their current values.
     */
    override fun requestPage() {
        val observable = ApplyMsgModel().getApplyMsgList(applyType, page)
        RxUtils.ioToMainThread(observable)
            .subscribeWith(ApplyListObserver()).also { addDisposable(it) }
    }


}

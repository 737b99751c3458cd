/*
 * Loads pages of break entries and sends collect and anonymous-state changes through
 * BreakListModel. requestPage passes the four nullable filters, the current page and isFirstLoad()
 * to getBreakList, then hands the result to handlePageData or postError from PagedListViewModel.
 * The collect and anonymous requests are registered with addDisposable. The anonymous request
 * reports the new state on resultLiveData and failures on messageLiveData. updateCollectState
 * changes only the in-memory items and sends no request.
 */
package com.garlavo.liudao.ui.breaks

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.base.PagedListViewModel
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.TextTypeEntry
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.BreakListModel
import com.garlavo.liudao.model.entity.BreakListEntity
import com.garlavo.liudao.model.entity.MultiPageEntity

/**
 * self, sex, cityId and status are nullable and are passed through to getBreakList
 * unchanged.
 */
open class BreakListViewModel : PagedListViewModel<BreakListEntity>() {
    var self: Int? = null
    var sex: Int? = null
    var cityId: Int? = null
    var status: Int? = null
    val resultLiveData = MutableLiveData<Int>()

    /**
     * Changes only the first item whose task_id matches, then stops; no adapter notification or
     * network call happens here.
     */
    fun updateCollectState(taskId: String, collect: Int) {
        for (item in items) {
            if (item.task_id == taskId) {
                item.collect = collect
                return
            }
        }
    }

    fun doBreakCollect(taskId: String?, collectState: Int, postEvent: Boolean = false) {
        // The event is posted before the request runs, so RxBus subscribers see the change even if
        // the request fails; type is 1 only for collectState 1, so 2 gives 0.
        if (postEvent) {
            RxBus.getInstance().post(TextTypeEntry().apply {
                text = taskId
                type = if (collectState == 1) 1 else 0
            })
        }
        // CollectObserver only logs the outcome, so items are not updated from this response.
        BreakListModel().favoriteBreak(taskId, collectState)?.ioToMainThread()?.subscribeWith(CollectObserver(taskId)).also {
            addDisposable(it)
        }
    }

    fun doBreakStatus(taskId: String?, state: Int) {
        BreakListModel().setBreakAnonymous(taskId, state)?.ioToMainThread()?.subscribeWith(object : ResultObserver<Any>() {
            override fun onSuccess(data: Any?) {
                // Publishes the requested state rather than anything read from data.
                resultLiveData.value = state
            }

            override fun onFailure(message: String?) {
                messageLiveData.value = message
            }
        }).also {
            addDisposable(it)
        }
    }

    override fun requestPage() {
        BreakListModel().getBreakList(self, sex, cityId, status, page, isFirstLoad()).ioToMainThread().subscribeWith(object : ResultObserver<MultiPageEntity<BreakListEntity>>() {
            override fun onSuccess(data: MultiPageEntity<BreakListEntity>?) {
                handlePageData(data)
            }

            override fun onFailure(message: String?) {
                postError(message)
            }
        })
    }
}

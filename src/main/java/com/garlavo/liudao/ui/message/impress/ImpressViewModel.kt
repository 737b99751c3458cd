/*
 * Loads the paged list of impression messages and handles three related requests: fetching labels,
 * labelling a user and appealing a label. Each request runs through ioToMainThread, and its
 * disposable goes to addDisposable from PagedListViewModel. Page results go to the base class's
 * handlePageData or postError. Action results go to eventLiveData, errors to messageLiveData, and
 * labels to a lazily created labelListData. A successful submitImpress posts
 * "refresh_impress_wait" on RxBus, which ImpressWaitFragment listens for to reload its list.
 */
package com.garlavo.liudao.ui.message.impress

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.base.PagedListViewModel
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.ImpressMsgModel
import com.garlavo.liudao.model.LabelListModel
import com.garlavo.liudao.model.UserLabelModel
import com.garlavo.liudao.model.entity.CommonListEntity
import com.garlavo.liudao.model.entity.ImpressMsgEntity
import com.garlavo.liudao.model.entity.LabelListEntity
import com.garlavo.liudao.model.entity.MultiPageEntity

class ImpressViewModel : PagedListViewModel<ImpressMsgEntity>() {
    /**
     * Stays null until getLabelListData or loadLabels first touches it.
     */
    private var labelListData: MutableLiveData<List<LabelListEntity>>? = null

    /**
     * The list's tab (1 waiting, 2 received), set by each fragment; requestPage sends it with the
     * page.
     */
    @JvmField
    var tab = 1

    override fun requestPage() {
        // page comes from PagedListViewModel, and tab is read when the request is made, so set tab
        // before the first request.
        addDisposable((ImpressMsgModel().getImpressMsgList(tab, page).ioToMainThread()
                .subscribeWith(object : ResultObserver<MultiPageEntity<ImpressMsgEntity>>() {
                    override fun onSuccess(result: MultiPageEntity<ImpressMsgEntity>?) {
                        handlePageData(result)
                    }

                    override fun onFailure(error: String?) {
                        postError(error)
                    }
                })))

    }

    /**
     * Creates the LiveData on first call, so an observer that subscribes before loadLabels runs
     * and loadLabels itself share one instance.
     */
    fun getLabelListData(): MutableLiveData<List<LabelListEntity>>? {
        if (labelListData == null) {
            labelListData = MutableLiveData()
        }
        return labelListData

    }

    fun submitImpress(user_id: String?, labels: String?) {
        // If labelSomeone returns null, nothing is subscribed and addDisposable receives null.
        val labelSomeOneObservable = UserLabelModel().labelSomeone(user_id, labels)?.ioToMainThread()
        val disposable = labelSomeOneObservable?.subscribeWith(object : ResultObserver<Any>() {
            override fun onSuccess(result: Any?) {
                eventLiveData.value = result
                // ImpressWaitFragment reacts to this string by auto-refreshing its list.
                RxBus.getInstance().post("refresh_impress_wait")
            }

            override fun onFailure(error: String?) {
                messageLiveData.value = error
            }
        })
        addDisposable(disposable)
    }

    fun loadLabels(cursor: Int, limit: Int) {
        val labelListObservable = LabelListModel().getLabelList(cursor, limit).ioToMainThread()
        val disposable1 = labelListObservable.subscribeWith(object : ResultObserver<CommonListEntity<LabelListEntity>>() {
            override fun onSuccess(result: CommonListEntity<LabelListEntity>?) {
                // A null result or a null list sets the value to null rather than to an empty
                // list.
                getLabelListData()?.value = result?.list
            }

            override fun onFailure(error: String?) {
                messageLiveData.value = error
            }

        })
        addDisposable(disposable1)
    }


    fun updateImpressStatus(item: ImpressMsgEntity) {
        // doOnNext sits before ioToMainThread, so the status change is made upstream before the
        // observer is called. It happens only when result.isSuccess is true, and it changes the
        // passed item in place.
        val disposable = UserLabelModel().appealLabel(item.id)?.doOnNext { result ->
            if (result.isSuccess) {
                item.status = 1
            }
        }
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(result: Any?) {
                        eventLiveData.value = result
                    }

                    override fun onFailure(error: String?) {
                        messageLiveData.value = error
                    }

                })
        addDisposable(disposable)
    }
}

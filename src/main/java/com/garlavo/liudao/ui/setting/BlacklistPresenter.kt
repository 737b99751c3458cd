/*
 * Loads the blacklist page by page and removes entries from it, connecting BlacklistModel's Rx
 * calls to the paged list state from PagedListViewModel. requestPage passes each page result to
 * handlePageData, or its error to postError. removeFromBlacklist drops the entry from items when
 * the server reports success, then reports the outcome through eventLiveData or messageLiveData.
 */
package com.garlavo.liudao.ui.setting

import com.garlavo.liudao.base.PagedListViewModel
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.BlacklistModel
import com.garlavo.liudao.model.entity.BlacklistEntity
import com.garlavo.liudao.model.entity.MultiPageEntity
import io.reactivex.functions.Consumer

class BlacklistPresenter : PagedListViewModel<BlacklistEntity>() {
    public override fun requestPage() {
        // Asks for the current page with a fixed size of 20. ioToMainThread delivers the result on
        // the main thread, so handlePageData can touch list state directly.
        BlacklistModel().getBlacklist(page, 20).ioToMainThread().subscribeWith<ResultObserver<MultiPageEntity<BlacklistEntity>>>(object : ResultObserver<MultiPageEntity<BlacklistEntity>>() {
            public override fun onSuccess(entity: MultiPageEntity<BlacklistEntity>?) {
                handlePageData(entity)
            }

            public override fun onFailure(err: String?) {
                this@BlacklistPresenter.postError(err)
            }
        })
    }

    fun removeFromBlacklist(entity: BlacklistEntity?) {
        // The subscription goes to addDisposable instead of being dropped. A null entity sends a
        // null aim_user to the model.
        addDisposable(BlacklistModel().removeFromBlacklist(2, entity?.aim_user)
                ?.ioToMainThread()
                ?.doOnNext(object : Consumer<HttpResult<Any>> {
                    @Throws(Exception::class)
                    override fun accept(result: HttpResult<Any>) {
                        // The item is removed on the main thread, where the list shows items, and
                        // only when the server reports success.
                        if (result.isSuccess) {
                            items.remove(entity)
                        }
                    }
                })
                ?.subscribeWith<ResultObserver<Any>>(object : ResultObserver<Any>() {
                    public override fun onSuccess(success: Any?) {
                        eventLiveData.value = success
                    }

                    public override fun onFailure(err: String?) {
                        messageLiveData.value = err
                    }
                }))
    }
}

/*
 * Paged team list with filters and per-item actions. requestPage sends the four filter fields plus
 * PagedListViewModel's page and isFirstLoad to getTeamList, then passes the result to
 * handlePageData or postError. Praise, apply and dismiss each run one request; apply and dismiss
 * also change the item or the items list on success. markPraised and markJoined flag matching
 * items in place.
 */
package com.garlavo.liudao.ui.team

import com.garlavo.liudao.base.PagedListViewModel
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.DescriptionHolder
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.TeamApi
import com.garlavo.liudao.model.entity.MultiPageEntity
import com.garlavo.liudao.model.entity.TeamListEntity
import com.renvafen.utils.LogHelper
import io.reactivex.functions.Consumer

/**
 * 组队列表ViewModel
 */
class TeamListViewModel : PagedListViewModel<TeamListEntity>() {

    /**
     * A filter left null is sent to getTeamList as null.
     */
    @JvmField
    var type: Int? = null
    @JvmField
    var sex: Int? = null
    @JvmField
    var cityId: Int? = null
    @JvmField
    var sort: Int? = null

    public override fun requestPage() {
        TeamApi().getTeamList(type, sex, cityId, sort, page, isFirstLoad).ioToMainThread()
                .subscribeWith(object : ResultObserver<MultiPageEntity<TeamListEntity>>() {
                    override fun onSuccess(entity: MultiPageEntity<TeamListEntity>?) {
                        handlePageData(entity)
                    }

                    override fun onFailure(string: String?) {
                        postError(string)
                    }
                })
    }

    /**
     * 组队点赞回调，成功后记录日志并通过 RxBus 发送事件
     */
    class PraiseObserver constructor(private val id: String?) : ResultObserver<Any>() {
        /**
         * Only success is broadcast, carrying the team id as the description; a failure is just
         * logged.
         */
        override fun onSuccess(any: Any?) {
            LogHelper.info("组队点赞成功$id")
            RxBus.getInstance().post(DescriptionHolder().apply { description = id })
        }

        override fun onFailure(string: String?) {
            LogHelper.error("组队点赞失败$string")
        }
    }

    fun praiseTeam(id: String?) {
        addDisposable(TeamApi().praiseTeam(id)?.ioToMainThread()?.subscribeWith(PraiseObserver(id)))
    }

    /**
     * 请求成功后将组队状态置为 2
     */
    class ApplyConsumer(private val entity: TeamListEntity) : Consumer<HttpResult<Any>> {
        override fun accept(anyHttpResult: HttpResult<Any>) {
            handleResult(anyHttpResult)
        }

        fun handleResult(result: HttpResult<Any>) {
            if (result.isSuccess) {
                entity.status = 2
            }
        }
    }

    fun applyTeam(item: TeamListEntity) {
        class ApplyObserver : ResultObserver<Any>() {
            override fun onSuccess(any: Any?) {
                eventLiveData.value = any
            }

            override fun onFailure(string: String?) {
                messageLiveData.value = string
            }
        }
        // ApplyConsumer changes the same item object the caller holds.
        addDisposable(TeamApi().closeTeam(item.team_id)?.doOnNext(ApplyConsumer(item))?.ioToMainThread()?.subscribeWith(ApplyObserver()))
    }

    fun dismissTeam(item: TeamListEntity) {
        class DismissObserver : ResultObserver<Any>() {
            override fun onSuccess(any: Any?) {
                eventLiveData.value = any
            }

            override fun onFailure(string: String?) {
                messageLiveData.value = string
            }
        }

        // The item is removed only on a successful result, before DismissObserver publishes it.
        addDisposable(TeamApi().deleteTeam(item.team_id)?.ioToMainThread()?.doOnNext {
            if (it.isSuccess) items.remove(item)
        }?.subscribeWith(DismissObserver()))
    }

    fun markPraised(id: String?) {
        // Only the first item with a matching team_id is flagged, and no match changes nothing.
        items.find { it.team_id == id }?.is_praise = 1
    }

    fun markJoined(id: String?) {
        items.find { it.team_id == id }?.is_join = 1
    }

}

/*
 * Loads pages of users who visited the current user, sending the last known location with each
 * request, and decides whether to show them or only a teaser. The request runs through the list
 * model, switches back to the main thread, and its result either goes to the inherited paging
 * logic or, for users without the needed status, only sets a tip with today's visitor count.
 * Cached results never set a tip or mark data as loaded.
 */
package com.garlavo.liudao.ui.sand.visitor

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.PagedListViewModel
import com.garlavo.liudao.formatCompactDate
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.UserListModel
import com.garlavo.liudao.model.entity.MultiPageEntity
import com.garlavo.liudao.model.entity.UserListEntity
import com.garlavo.liudao.ui.sand.FollowViewModel
import java.util.Calendar

class VisitorListViewModel : PagedListViewModel<UserListEntity>() {
    val vipTip = MutableLiveData<String>()
    val authTip = MutableLiveData<String>()

    override fun requestPage() {
        val latitude = LiuDaoApplication.instance.lastLatitude
        val longitude = LiuDaoApplication.instance.lastLongitude

        // Longitude is passed before latitude here.
        UserListModel().getVisitorList(longitude, latitude, page)
            .ioToMainThread()
            .subscribeWith(object : ResultObserver<MultiPageEntity<UserListEntity>>() {
                override fun onSuccess(entity: MultiPageEntity<UserListEntity>?) {
                    if (entity != null) {
                        // A cached result leaves dataLoaded untouched, so the network response
                        // that follows still flags the load.
                        if (!entity.isCache) {
                            dataLoaded.value = true
                        }
                        val dateStr = Calendar.getInstance().time.formatCompactDate()
                        // Only the first list entry is checked; if its date is not today's compact
                        // date, the tip reports 0.
                        var todayCount: Int? = 0
                        if (!entity.list.isNullOrEmpty()) {
                            entity.list!![0].apply {
                                if (date == dateStr) {
                                    todayCount = date_count
                                }
                            }
                        }
                        val userInfoTable = LocalDataCache.userInfoTable
                        val sex = LocalDataCache.sex2
                        // 相册未认证或不是会员时，只提示今日访客人数
                        if (sex == 2 && userInfoTable.album_auth != 1) {
                            if (!entity.isCache) {
                                authTip.value = "今日有${todayCount}人看过你，认证后可查看"
                            }
                            // Returning here skips handlePageData, so these users get no list
                            // rows, whether the result is cached or fresh.
                            return
                        } else if (sex == 1 && userInfoTable.is_vip != 1) {
                            if (!entity.isCache) {
                                vipTip.value = "今日有${todayCount}人看过你，升级诚意会员后可查看"
                            }
                            return
                        }
                    }

                    // A null entity skips the checks above and is passed on as-is.
                    handlePageData(entity)
                }

                override fun onFailure(msg: String?) {
                    postError(msg)
                }
            })
    }
    val subscriptionReleaser = FollowViewModel()

    override fun clearDisposables() {
        super.clearDisposables()
        // The extra FollowViewModel's subscriptions are released along with this model's own.
        subscriptionReleaser.clearDisposables()
    }
}

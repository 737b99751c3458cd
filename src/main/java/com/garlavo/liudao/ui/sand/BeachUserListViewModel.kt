/*
 * Loads paged lists of beach users for the filter fields set on the view model, such as sex, sort
 * type, city, search text and a location. requestPage sends the current filters and the device's
 * last known position. From page 2 onward it also sends the ids of the users already loaded. On
 * success it stores the response's visible count, passes the page to handlePageData and, for
 * non-cached non-empty pages, sends a stats event. shouldShowVipLimit compares the loaded item
 * count with that visible count, and clearDisposables also clears the follow helper.
 */
package com.garlavo.liudao.ui.sand

import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.RxUtils
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.base.PagedListViewModel
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.model.UserListModel
import com.garlavo.liudao.model.entity.MultiPageEntity
import com.garlavo.liudao.model.entity.UserListEntity

class BeachUserListViewModel : PagedListViewModel<UserListEntity>() {

    /**
     * Its disposables are cleared together with this view model's own in clearDisposables.
     */
    val dataHelper: FollowViewModel = FollowViewModel()

    var sex = 0

    var sortType = 0

    var online: Int? = null

    var isAuth: Int? = null

    var cityId: Int? = null

    var search: String? = null

    var lngFly: Double? = null

    var latFly: Double? = null

    var oftenMyCity: Int? = null

    /**
     * Taken from the pager of the last successful response; it is 0 when the pager is missing.
     */
    var visibleNum = 0

    /**
     * Returns true only for a sex-1, non-VIP user who has more items loaded than visibleNum. For
     * example, 25 items with visibleNum 20 gives true, and visibleNum 0 makes any non-empty list
     * true.
     */
    fun shouldShowVipLimit(): Boolean {
        val userInfo = LocalDataCache.userInfoTable
        if (userInfo.sex == 1 && userInfo.is_vip == 0) {
            if (items.size > visibleNum) {
                return true
            }
        }
        return false
    }


    override fun requestPage() {
        val latitude = LiuDaoApplication.instance.lastLatitude
        val longitude = LiuDaoApplication.instance.lastLongitude

        // From the second page on, send the ids already loaded
        val listUserIds: StringBuilder? =
            if (page > 1)
                // Joins the loaded ids with commas, so items a, b and c give "a,b,c"; the length
                // check keeps a comma off the front.
                StringBuilder().apply {
                    items.forEach {
                        val userId = it.user_id
                        if (length == 0)
                            append(userId)
                        else
                            append(",").append(userId)
                    }
                }
            else
                null

        RxUtils.ioToMainThread(
            UserListModel()
                .getSandUserList(
                    longitude, latitude, sex, sortType,
                    online, isAuth, cityId, search, lngFly, latFly,
                    oftenMyCity, listUserIds?.toString(), page,
                    isFirstLoad
                )
        )
            .subscribeWith(object : ResultObserver<MultiPageEntity<UserListEntity>>() {
                override fun onSuccess(entity: MultiPageEntity<UserListEntity>?) {
                    if (entity != null) {
                        // Assigned before handlePageData runs, so visibleNum already matches the
                        // page being applied.
                        visibleNum = entity.pager?.visible_num ?: 0
                        handlePageData(entity)
                        // Cached responses still fill the list but send no stats event.
                        if (!entity.isCache) {
                            if (!entity.list.isNullOrEmpty()) {
                                // The label uses page minus one: sortType 1 on page 3 gives
                                // "距离近-2". Any sortType other than 1 or 2, including the default
                                // 0, takes the else branch.
                                val sexLabel = when (sortType) {
                                    1 -> {
                                        "距离近-" + (page - 1)
                                    }
                                    2 -> {
                                        "新人-" + (page - 1)
                                    }
                                    else -> {
                                        "活跃-" + (page - 1)
                                    }
                                }
                                StatsTracker.instance.newEvent("loading_beach_qty")
                                    .put("user_id", LocalDataCache.userId)
                                    .put("beach_qty", sexLabel)
                                    .send()
                            }
                        }

                    }
                }

                override fun onFailure(errorMsg: String?) {
                    // On failure only the error message is posted; the list and visibleNum stay
                    // unchanged.
                    postError(errorMsg)
                }

            })
    }

    /**
     * Only the first item whose user_id equals userId is changed. The list adapter is not notified
     * here.
     */
    fun setUserFocus(userId: String?, isFocus: Int) {
        for (info in items) {
            if (info.user_id == userId) {
                info.is_focus = isFocus
                break
            }
        }
    }

    /**
     * Calls the base cleanup first, then clears the helper's subscriptions.
     */
    override fun clearDisposables() {
        super.clearDisposables()
        dataHelper.clearDisposables()
    }

}

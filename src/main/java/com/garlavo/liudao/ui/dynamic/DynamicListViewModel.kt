/*
 * Keeps a paged feed of posts and applies the user's actions on those posts to the server and to
 * the local list. requestPage builds a feed query from the filter fields and the last known
 * location, then hands the result to the base class's handlePageData. Delete, comment,
 * make-private and like requests run through RxUtils.ioToMainThread and report back through
 * LiveData or the log. addComment, updateMediaAccess and markPraised edit entries of the shared
 * items list in place, so they only affect posts that are already loaded.
 */
package com.garlavo.liudao.ui.dynamic

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.RxUtils
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.base.PagedListViewModel
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.CommentReplyEvent
import com.garlavo.liudao.event.TitleHolder
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.model.CommentApi
import com.garlavo.liudao.model.DynamicModel
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.CommentReplyEntity
import com.garlavo.liudao.model.entity.DynamicListEntity
import com.garlavo.liudao.model.entity.MultiPageEntity
import com.garlavo.liudao.widget.CommentReplyDialog
import com.renvafen.utils.LogHelper

class DynamicListViewModel : PagedListViewModel<DynamicListEntity>() {

    /**
     * Filter values read on every requestPage call, so set them before loading; pageType values 1,
     * 2 and 3 also choose the stats label in requestPage.
     */
    var pageType: Int = 0
    var userId: String? = null
    var sex: Int? = null
    var cityId: Int? = null
    var topicId: String? = null

    // 添加评论
    val commentLiveData: MutableLiveData<CommentReplyEntity> = MutableLiveData()

    // 动态设置私信结果
    val privateCommentResult: MutableLiveData<Any> = MutableLiveData()

    /**
     * Edits only the first loaded post whose bubble_id matches, then returns; if that post's
     * comments list is null, nothing is added. A level-1 comment is always appended, after setting
     * lock_status to 0 on existing comments with privacy_message 1. Any other level is appended
     * only when the post's is_self is not 1.
     */
    fun addComment(commentEntity: CommentReplyEntity?) {
        if (null == commentEntity) return

        // 在总的列表中找到相同动态，添加进入其中
        // 一级评论全部添加进入，二级评论只在非本人动态中添加进入
        for (entity in items) {
            if (entity.bubble_id != commentEntity.bubble_id) continue
            val comments = entity.comments ?: return
            if (commentEntity.level == 1) {
                // 动态设置为已读
                for (commentReplyEntity in comments) {
                    if (commentReplyEntity.privacy_message == 1) {
                        commentReplyEntity.lock_status = 0
                    }
                }
                comments.add(commentEntity)
            } else if (entity.is_self != 1) {
                comments.add(commentEntity)
            }
            return
        }
    }

    // 删除动态
    fun deleteBubble(bubbleItem: DynamicListEntity?) {
        // The item is removed from items in doOnNext, before the thread switch, so by the time
        // eventLiveData fires the list is already shorter; a failed result leaves the list
        // unchanged.
        DynamicModel().deleteBubble(bubbleItem?.bubble_id)
                ?.doOnNext { result ->
                    if (result.isSuccess) {
                        // 删除成功
                        items.remove(bubbleItem)
                    }
                }
                ?.let(RxUtils::ioToMainThread)
                ?.subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(result: Any?) {
                        eventLiveData.value = result
                    }

                    override fun onFailure(error: String?) {
                        messageLiveData.value = error
                    }

                })
                .let(::addDisposable)
    }

    /**
     * Updates only the first media across all loaded posts whose album_id matches; isMulti stops
     * the outer loop after that. For example, selectId 1 gives access 0 and status 1, selectId 2
     * gives access 1 and status 0, and any other value gives 1 and 1.
     */
    fun updateMediaAccess(albumId: String?, selectId: Int) {
        var isMulti = true
        for (entity in items) {
            if (!isMulti) {
                break
            }
            // Posts without medias are skipped, which makes the later !! safe to evaluate.
            val arrayList: ArrayList<AlbumListEntity>? = entity.medias ?: continue
            for (mediasBean in arrayList!!) {
                if (mediasBean.album_id == albumId) {
                    mediasBean.access = if (selectId == 1) 0 else 1
                    mediasBean.status = if (selectId == 2) 0 else 1
                    isMulti = false
                    break
                }
            }
        }
    }

    /**
     * Only sends the comment; the returned entity reaches the list when an observer of
     * commentLiveData passes it to addComment.
     */
    fun submitComment(bubbleId: String? = null, commentId: String? = null,
            content: String?, privacyType: Int?, privacyMessage: Int?) {
        CommentApi().postComment(bubbleId, commentId, content, privacyType, privacyMessage)
                ?.let(RxUtils::ioToMainThread)
                ?.subscribeWith(object : ResultObserver<CommentReplyEntity>() {
                    override fun onSuccess(commentReplyEntity: CommentReplyEntity?) {
                        commentLiveData.value = commentReplyEntity
                        // 发送回复评论的广播
                        RxBus.getInstance().post(CommentReplyEvent(commentReplyEntity))
                        // 清空草稿
                        CommentReplyDialog.savedDraft = null
                    }

                    override fun onFailure(error: String?) {
                        messageLiveData.value = error
                    }
                })
                .let(::addDisposable)
    }

    // 设置动态为私信
    fun setCommentPrivate(post: DynamicListEntity?) {
        // private_comment is set in doOnNext only when the server reports success, before
        // privateCommentResult is posted.
        DynamicModel().setToPrivacy(post?.bubble_id)
                ?.doOnNext { result ->
                    if (result.isSuccess) {
                        post?.private_comment = 1
                    }
                }
                ?.let(RxUtils::ioToMainThread)
                ?.subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(result: Any?) {
                        privateCommentResult.value = result
                    }

                    override fun onFailure(t: String?) {
                        messageLiveData.value = t
                    }

                })
                .let(::addDisposable)
    }

    /**
     * The TitleHolder event carrying the bubble id is broadcast before the request is made, so
     * listeners hear of the like whether or not the server accepts it; the outcome is only logged.
     */
    fun likeBubble(bubbleId: String?) {
        val event = TitleHolder()
        event.title = bubbleId
        RxBus.getInstance().post(event)
        DynamicModel().praise(bubbleId)
                ?.let(RxUtils::ioToMainThread)
                ?.subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(result: Any?) {
                        LogHelper.info("动态点赞成功$bubbleId")
                    }

                    override fun onFailure(error: String?) {
                        LogHelper.error("动态点赞失败$error")
                    }

                })
    }

    /**
     * Each call adds one to praise_num on the first matching post and sets is_praise to 1.
     */
    fun markPraised(bubbleId: String) {
        for (entity in items) {
            if (entity.bubble_id == bubbleId) {
                entity.is_praise = 1
                entity.praise_num = (entity.praise_num + 1)
                return
            }
        }
    }

    /**
     * Location is read fresh on each request and passed longitude first, then latitude; page and
     * isFirstLoad come from the paged base class.
     */
    override fun requestPage() {
        val latitude = LiuDaoApplication.instance.lastLatitude
        val longitude = LiuDaoApplication.instance.lastLongitude
        RxUtils.ioToMainThread(DynamicModel().getDynamicList(longitude, latitude, sex,
                pageType, cityId, topicId, userId, page, isFirstLoad))
                .subscribeWith(object : ResultObserver<MultiPageEntity<DynamicListEntity>>() {
                    override fun onSuccess(result: MultiPageEntity<DynamicListEntity>?) {
                        handlePageData(result)
                        // 上报动态列表加载统计
                        if (pageType in 1..3
                                && result?.isCache == false
                                && !result.list.isNullOrEmpty()) {
                            // The label uses page minus one as read after handlePageData, for
                            // example pageType 2 with page 3 gives "推荐-2". The event is sent only
                            // for non-cached, non-empty results.
                            val pageName = when (pageType) {
                                1 -> {
                                    "最新-${page - 1}"
                                }
                                2 -> {
                                    "推荐-${page - 1}"
                                }
                                else -> {
                                    "关注-${page - 1}"
                                }
                            }
                            StatsTracker.getInstance()
                                    .newEvent("loading_bubble_qty")
                                    .put("user_id", LocalDataCache.userId)
                                    .put("bubble_qty", pageName)
                                    .send();
                        }
                    }

                    // A failed page shows the error through messageLiveData.
                    override fun onFailure(error: String?) {
                        messageLiveData.value = error
                    }

                })
    }
}

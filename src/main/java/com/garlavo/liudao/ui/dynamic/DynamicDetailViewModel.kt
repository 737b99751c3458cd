/*
 * Backs a dynamic detail screen: it loads the dynamic together with paged comments, and merges
 * newly posted comments into the shared items list. requestPage fills dynamicLiveData and items.
 * addComment then reads items and, through sendDynamicAttachment, reads dynamicLiveData, so it
 * gives its fullest result after a page has loaded. sendComment, setDynamicPrivate and
 * unlikeDynamic report success through LiveData fields and failure through messageLiveData. Their
 * subscriptions are kept through addDisposable.
 */
package com.garlavo.liudao.ui.dynamic

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.RxUtils
import com.garlavo.liudao.base.PagedListViewModel
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.CommentReplyEvent
import com.garlavo.liudao.event.TitleHolder
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.model.CommentApi
import com.garlavo.liudao.model.DynamicDetailModel
import com.garlavo.liudao.model.DynamicModel
import com.garlavo.liudao.model.entity.CommentReplyEntity
import com.garlavo.liudao.model.entity.DynamicDetailEntity
import com.garlavo.liudao.model.entity.DynamicListEntity
import com.garlavo.liudao.nim.DynamicOpenAttachment
import com.garlavo.liudao.nim.MessageSender
import com.garlavo.liudao.widget.CommentReplyDialog
import com.renvafen.utils.LogHelper
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import io.reactivex.functions.Consumer

class DynamicDetailViewModel : PagedListViewModel<CommentReplyEntity>() {
    val dynamicLiveData = MutableLiveData<DynamicListEntity>()
    val titleLiveData = MutableLiveData<String>()
    val hasCommentsLiveData = MutableLiveData<Boolean>()
    val newCommentLiveData = MutableLiveData<CommentReplyEntity>()
    /**
     * Set only when a top-level comment is added; it holds the index of the last item in the list.
     */
    val lastCommentIndexLiveData = MutableLiveData<Int>()
    val actionLiveData = MutableLiveData<Any>()

    /**
     * Read by requestPage on every page request, so it should be set before the first page is
     * loaded.
     */
    @JvmField
    var dynamicId: String? = null
    /**
     * Passed unchanged to getDynamicDetail for each page.
     */
    @JvmField
    var sort = 1

    fun addComment(comment: CommentReplyEntity?) {
        comment?.apply {
            val list = items
            // A comment whose level is not 1 is merged into its parent item, found by matching
            // comment_id. If no item matches, the list is left as is and no message is sent.
            if (comment.level != 1) {
                var dynamicAuthorId: String? = null
                for (item in list) {
                    if (item.id == comment.comment_id) {
                        // Once a parent has 5 or more follow-ups, only the count grows. For
                        // example, follows_count 5 becomes 6 and follows is unchanged. At 4, the
                        // comment is appended to follows instead and the count is not touched.
                        if (item.follows_count >= 5) {
                            item.follows_count++
                        } else {
                            item.follows?.add(comment)
                        }
                        if (privacy_type == 3) {
                            item.privacy_type = 3
                            dynamicAuthorId = comment.reply_user_id
                        }
                        break
                    }
                }
                // The attachment is sent once, after the loop, and only when a matching parent was
                // found and privacy_type is 3.
                if (dynamicAuthorId != null) {
                    sendDynamicAttachment(dynamicAuthorId!!)
                }
            } else {
                // A new top-level comment sets lock_status to 0 on every item whose
                // privacy_message is 1.
                list.forEach {
                    if (it.privacy_message == 1) {
                        it.lock_status = 0
                    }
                }
                // With 9 items the comment is appended and the index becomes 9. With 10 items it
                // is not appended, and the index still points at the existing last item.
                if (list.size < 10) {
                    list.add(comment)
                }
                lastCommentIndexLiveData.value = list.size - 1
            }
        }
    }

    fun sendComment(bubbleId: String? = null,
                    commentId: String? = null,
                    content: String?,
                    privacyType: Int?,
                    privacyMessage: Int?) {
        val observable = CommentApi().postComment(bubbleId, commentId,
                content, privacyType, privacyMessage)
        observable?.let { RxUtils.ioToMainThread(it) }
                ?.subscribeWith(object : ResultObserver<CommentReplyEntity>() {
                    override fun onSuccess(data: CommentReplyEntity?) {
                        // On success the new comment is published to the screen and to RxBus
                        // subscribers, and the saved draft in CommentReplyDialog is cleared.
                        newCommentLiveData.value = data
                        RxBus.getInstance().post(CommentReplyEvent(data))
                        CommentReplyDialog.savedDraft = null
                    }

                    override fun onFailure(message: String?) {
                        messageLiveData.value = message
                    }
                }).apply { addDisposable(this) }
    }

    private fun sendDynamicAttachment(receiver: String) {
        val dynamic = dynamicLiveData.value
        // Uses the first media only. When there is none, sourceType and showType fall back to 1
        // and thumbUrl stays null.
        val media = dynamic?.medias?.takeIf { it.isNotEmpty() }?.get(0)
        val dynamicOpenAttachment = DynamicOpenAttachment(5).apply {
            sourceType = media?.source_type ?: 1
            showType = media?.show_type ?: 1
            thumbUrl = media?.thumb
            setDynamicId(dynamic?.bubble_id)
            dynamicContent = dynamic?.text
            username = dynamic?.nickname
        }
        MessageSender.getInstance(SessionTypeEnum.P2P, receiver).sendCustomMessage(dynamicOpenAttachment)
    }

    fun setDynamicPrivate(dynamicEntity: DynamicListEntity?) {
        // PrivateCommentConsumer runs on each emitted result before the observer sees it, so the
        // entity is flagged first.
        DynamicModel().setToPrivacy(dynamicEntity?.bubble_id)
                ?.doOnNext(PrivateCommentConsumer(dynamicEntity))
                ?.let { RxUtils.ioToMainThread(it) }
                ?.subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        actionLiveData.value = data
                    }

                    override fun onFailure(message: String?) {
                        messageLiveData.value = message
                    }
                }).apply { addDisposable(this) }
    }

    fun likeDynamic(dynamicId: String?) {
        // The id is broadcast on RxBus before the request is made.
        TitleHolder().apply { title = dynamicId }.run { RxBus.getInstance().post(this) }
        DynamicModel().praise(dynamicId)?.let { RxUtils.ioToMainThread(it) }?.subscribeWith(LikeCallback(dynamicId))
    }

    fun unlikeDynamic(dynamicId: String?) {
        DynamicModel().deleteBubble(dynamicId)
                ?.let { RxUtils.ioToMainThread(it) }
                ?.subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        // Success goes to the inherited eventLiveData, not to actionLiveData.
                        eventLiveData.value = data
                    }

                    override fun onFailure(message: String?) {
                        messageLiveData.value = message
                    }
                }).apply { addDisposable(this) }
    }

    override fun requestPage() {
        // The last known coordinates from the application are sent with every page request.
        val latitude = LiuDaoApplication.instance.lastLatitude
        val longitude = LiuDaoApplication.instance.lastLongitude
        RxUtils.ioToMainThread(DynamicDetailModel().getDynamicDetail(dynamicId, longitude, latitude, sort, getPage()))
                .subscribeWith(object : ResultObserver<DynamicDetailEntity>() {
                    override fun onSuccess(data: DynamicDetailEntity?) {
                        dynamicLiveData.value = data?.detail
                        handlePageData(data?.comments)
                        titleLiveData.value = "评论列表"
                        // This is evaluated after handlePageData, so it reflects items including
                        // the page just merged.
                        hasCommentsLiveData.value = items.size > 0
                    }

                    override fun onFailure(message: String?) {
                        postError(message)
                    }
                })
    }

    /**
     * 设置私密评论成功后，将该动态标记为私密评论
     */
    class PrivateCommentConsumer(private val entity: DynamicListEntity?) : Consumer<HttpResult<Any>> {
        /**
         * The entity's private_comment is set to 1 only when the result reports success. A null
         * entity is skipped.
         */
        @Throws(Exception::class)
        override fun accept(result: HttpResult<Any>) {
            if (result.isSuccess) {
                entity?.private_comment = 1
            }
        }
    }

    class LikeCallback internal constructor(private val dynamicId: String?) : ResultObserver<Any>() {

        /**
         * Only logs the outcome; it changes no LiveData.
         */
        override fun onSuccess(data: Any?) {
            LogHelper.info("动态点赞成功$dynamicId")
        }

        override fun onFailure(message: String?) {
            LogHelper.error("动态点赞失败$message")
        }
    }
}

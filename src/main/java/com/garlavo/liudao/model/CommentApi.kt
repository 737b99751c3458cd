/*
 * Posts a reply to a comment as a form POST and returns the created comment. The server sends its
 * data as a map, and CommentInfoMapper lifts the "comment_info" entry into a typed HttpResult. The
 * mapper keeps the original message and code.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.http.ApiClient
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.CommentReplyEntity
import io.reactivex.Observable
import io.reactivex.functions.Function
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

class CommentApi{
    /**
     * 发表回复
     * @param content String?
     * @param privacyType Int?
     * @return Observable<HttpResult<CommentReplyEntity>>
     */
    fun postComment(bubbleId: String?, commentId: String?, content: String?, privacyType: Int?, privacyMessage: Int?): Observable<HttpResult<CommentReplyEntity>>? {
        // When ApiClient.create yields null, the method returns null rather than an error
        // Observable, so callers must null-check.
        val retrofitService = ApiClient.create(CommentService::class.java)
        return retrofitService?.postComment(bubbleId, commentId, content, privacyType, privacyMessage)?.map(CommentInfoMapper)
    }

    private object CommentInfoMapper : Function<HttpResult<Map<String, CommentReplyEntity?>>, HttpResult<CommentReplyEntity>> {
        @Throws(Exception::class)
        override fun apply(result: HttpResult<Map<String, CommentReplyEntity?>>): HttpResult<CommentReplyEntity> {
            // A null data map or a missing key gives null data, while the message and code still
            // pass through unchanged.
            val commentInfo: CommentReplyEntity? = result.data?.get("comment_info")

            return HttpResult(result.message, result.code, commentInfo)
        }
    }

    private interface CommentService {

        @FormUrlEncoded
        @POST("discovery.comment/docomment")
        fun postComment(@Field("bubble_id") bubbleId: String?, @Field("comment_id") commentId: String?, @Field("content") content: String?,
                @Field("privacy_type") privacyType: Int?, @Field("privacy_message") privacyMessage: Int?
        ): Observable<HttpResult<Map<String, CommentReplyEntity?>>>

    }
}

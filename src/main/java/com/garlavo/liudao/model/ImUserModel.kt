/*
 * Each public method builds the private Retrofit interface anew through ApiClient.create and
 * forwards its arguments unchanged as form fields of a POST, and nothing is cached between calls.
 * The returned Observable is cold, so no request goes out until the caller subscribes. Its type is
 * nullable, so callers must also handle null.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.http.ApiClient
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.ActiveUserEntity
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Requests about the users of IM sessions.
 */
class ImUserModel {
    private interface ImUserApi {
        @FormUrlEncoded
        @POST("im.user/getactiveusers")
        fun getActiveUsers(@Field("user_ids") userIds: String): Observable<HttpResult<List<ActiveUserEntity>>>

        @FormUrlEncoded
        @POST("im.user/freeim")
        fun freeIm(@Field("user_id") userId: String?): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("im.user/saverecord")
        fun saveImRecord(@Field("from") from: String?, @Field("to") to: String?, @Field("time") time: Long, @Field("type") type: String?,
                         @Field("content") content: String?, @Field("attach") attach: String?, @Field("ext") ext: String?): Observable<HttpResult<Any>>
    }

    /**
     * The last active time of each of the comma-separated users.
     */
    fun getActiveUsers(userIds: String): Observable<HttpResult<List<ActiveUserEntity>>>? {
        return ApiClient.create(ImUserApi::class.java)?.getActiveUsers(userIds)
    }

    /** Spends one of the free messages of a chat with the user. */
    fun freeIm(userId: String?): Observable<HttpResult<Any>>? {
        return ApiClient.create(ImUserApi::class.java)?.freeIm(userId)
    }

    /** Keeps a record of a message sent through IM on the app's server. */
    fun saveImRecord(from: String?, to: String?, time: Long, type: String?, content: String?, attach: String?, ext: String?): Observable<HttpResult<Any>>? {
        // Retrofit leaves null string fields out of the form, while time is a non-null Long and is
        // always sent.
        return ApiClient.create(ImUserApi::class.java)?.saveImRecord(from, to, time, type, content, attach, ext)
    }
}

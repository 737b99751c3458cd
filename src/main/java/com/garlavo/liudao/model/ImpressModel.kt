/*
 * Two thin wrappers over form-encoded POSTs: each builds the private interface through ApiClient
 * on every call and returns the unsubscribed, nullable Observable without choosing threads.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.http.ApiClient
import com.garlavo.liudao.http.HttpResult
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Impressions from chat: the answer to an impression prompt sent in a message, and the first impression
 * once a user has had a real message from the other side.
 */
class ImpressModel {

    /**
     * messageId names the message that carried the prompt; type and item are sent as given, and
     * null ones are omitted from the form.
     */
    fun sendImpress(messageId: String?, type: String?, item: String?): Observable<HttpResult<Any>>? {
        return ApiClient.create(ImpressApi::class.java)?.sendImpress(messageId, type, item)
    }

    fun firstImpress(userId: String?): Observable<HttpResult<Any>>? {
        return ApiClient.create(ImpressApi::class.java)?.firstImpress(userId)
    }

    private interface ImpressApi {
        @FormUrlEncoded
        @POST("personal.social/sendimpress")
        fun sendImpress(@Field("message_id") messageId: String?, @Field("type") type: String?, @Field("item") item: String?): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("personal.social/firstimpress")
        fun firstImpress(@Field("user_id") userId: String?): Observable<HttpResult<Any>>
    }
}

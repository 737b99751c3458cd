/*
 * Wraps four invite-code endpoints in a private Retrofit interface: three form-encoded POSTs and
 * one GET with no parameters. Because api is a getter, each method builds a fresh interface
 * through ApiClient.create. Each returns that interface's Observable directly, non-null and
 * without schedulers, so callers pick threads and the request starts only on subscribe.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.http.ApiClient
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.ApplyInviteEntity
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Invite codes: checking a code, the code a share link carries, a code the system hands out, and the
 * application for one.
 */
class InviteModel {

    private interface InviteApi {
        @POST("user.invite/verifycode")
        @FormUrlEncoded
        fun verifyInviteCode(@Field("invite_code") code: String?): Observable<HttpResult<Any>>

        @POST("user.invite/getcodebylink")
        @FormUrlEncoded
        fun getInviteCode(@Field("url") url: String?): Observable<HttpResult<String>>

        @GET("user.invite/getnaturalcode")
        fun getNaturalInviteCode(): Observable<HttpResult<String>>

        /**
         * city is the only non-null parameter, so it is always sent; the other four may be null,
         * and Retrofit then leaves them out of the form.
         */
        @POST("user.invite/apply")
        @FormUrlEncoded
        fun applyInvite(@Field("city") city: String, @Field("channel") channel: String?, @Field("wechat") wechat: String?,
                        @Field("recommend_mobile") recommendMobile: String?, @Field("description") description: String?): Observable<HttpResult<ApplyInviteEntity>>
    }

    private val api get() = ApiClient.create(InviteApi::class.java)

    fun verifyInviteCode(code: String?): Observable<HttpResult<Any>> = api.verifyInviteCode(code)

    fun getInviteCode(url: String?): Observable<HttpResult<String>> = api.getInviteCode(url)

    fun getNaturalInviteCode(): Observable<HttpResult<String>> = api.getNaturalInviteCode()

    /** The application as InviteCodeApplyFragment fills it in: city, channel, WeChat id, recommender's phone, description. */
    fun applyInvite(city: String, channel: String?, wechat: String?, recommendMobile: String?, description: String?): Observable<HttpResult<ApplyInviteEntity>> =
            api.applyInvite(city, channel, wechat, recommendMobile, description)
}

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
    }

    /**
     * The last active time of each of the comma-separated users.
     */
    fun getActiveUsers(userIds: String): Observable<HttpResult<List<ActiveUserEntity>>>? {
        return ApiClient.create(ImUserApi::class.java)?.getActiveUsers(userIds)
    }
}

/*
 * Fetches the app patch from the server and reshapes the response so that callers get the single
 * patch entity rather than the keyed map that the endpoint returns.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.http.ApiClient
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.AppPatchEntity
import io.reactivex.Observable
import retrofit2.http.GET

class AppPatchModel {

    private interface AppPatchApi {
        @GET("app.patch/getpatch")
        fun getPatch(): Observable<HttpResult<Map<String, AppPatchEntity>>>
    }


    /**
     * Returns null when ApiClient.create gives no API instance; a response with null data, or one
     * without the key, yields a result with null data but the original message and code.
     */
    fun getAppPatch(): Observable<HttpResult<AppPatchEntity>>? {
        val api = ApiClient.create(AppPatchApi::class.java)
        // The patch is delivered under the "item" key of the response map
        return api?.getPatch()
                ?.map { result -> HttpResult(result.message, result.code, result.data?.get("item")) }
    }

}

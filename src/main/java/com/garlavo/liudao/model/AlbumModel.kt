package com.garlavo.liudao.model

import com.garlavo.liudao.http.ApiClient
import com.garlavo.liudao.http.HttpResult
import io.reactivex.Observable
import retrofit2.http.POST

/**
 * Album requests.
 */
class AlbumModel {
    private interface AlbumApi {
        @POST("album.index/recoverreaddestroy")
        fun recoverReadDestroy(): Observable<HttpResult<Any>>
    }

    /**
     * Makes the burn-after-reading photos the user has already seen viewable again.
     */
    fun recoverReadDestroy(): Observable<HttpResult<Any>>? {
        return ApiClient.create(AlbumApi::class.java)?.recoverReadDestroy()
    }
}

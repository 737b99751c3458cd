/*
 * Serves the city tree from a key-value cache or from the network, and returns whichever copy it
 * picks as an Observable. getCityTree reads the cached JSON and builds a network request that
 * writes each successful result back to the cache. It then emits the cached result if its
 * city_hash matches the app config, and otherwise subscribes the request. CityTreeType gives Gson
 * the generic type it needs to parse the cached JSON, and CityTreeApi is the Retrofit endpoint.
 */
package com.garlavo.liudao.model

import com.google.gson.reflect.TypeToken
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.cache.KeyValueCache
import com.garlavo.liudao.http.ApiClient
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.CityTreeEntity
import com.renvafen.utils.GsonUtil
import io.reactivex.Observable
import retrofit2.http.GET

class CityRepository {

    fun getCityTree(): Observable<HttpResult<CityTreeEntity>> {
        val key = "getCityTreeList"
        // A TypeToken subclass keeps the generic argument at runtime, so Gson can rebuild
        // HttpResult<CityTreeEntity> instead of a raw map.
        val type = CityTreeType().type
        // Emit the cached JSON (or "") first, then decide between cache and network
        return Observable.create<String> {
            it.onNext(KeyValueCache.getInstance().get(key) ?: "")
        }.flatMap { cache ->
            val request: Observable<HttpResult<CityTreeEntity>> =
                    ApiClient.create(CityTreeApi::class.java)?.getCityTree()
                            ?.doOnNext { result ->
                                if (result.isSuccess) {
                                    val json = GsonUtil.getGson().toJson(result)
                                    KeyValueCache.getInstance().put(key, json)
                                }
                            } ?: Observable.error(Throwable("未知异常错误"))
            // An empty string stands for no cached entry, so parsing is skipped and the network
            // request is used.
            if (cache.isNotEmpty()) {
                val cacheResult = GsonUtil.getGson().fromJson<HttpResult<CityTreeEntity>>(cache, type)
                // If appConfig is null, cityHash is null, and a cached tree without city_hash then
                // also matches, because null == null.
                val cityHash = LiuDaoApplication.instance.appConfig?.city_hash
                // Cached tree is still valid while its hash matches the app config
                if (cityHash == cacheResult.data?.city_hash) {
                    // On a cache hit the request Observable is built but never subscribed, so no
                    // network call is made.
                    return@flatMap Observable.create<HttpResult<CityTreeEntity>> { it.onNext(cacheResult) }
                }
            }
            request
        }
    }


    private class CityTreeType : TypeToken<HttpResult<CityTreeEntity>>()

    interface CityTreeApi {

        @GET("common/getcitytree")
        fun getCityTree(): Observable<HttpResult<CityTreeEntity>>
    }
}

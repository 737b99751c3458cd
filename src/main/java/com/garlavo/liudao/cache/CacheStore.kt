/*
 * Serves a request from a key-value disk cache and the network, and writes each successful network
 * result back under the same key as JSON. In async mode, the caller first receives at most one
 * cached result, then whatever the network emits. In the other mode, only the network result is
 * emitted. A null network observable turns into an error stream.
 */
package com.garlavo.liudao.cache

import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.MultiPageEntity
import com.renvafen.utils.GsonUtil
import io.reactivex.Observable
import java.lang.reflect.Type

/**
 * 请求缓存 Store
 */
class CacheStore {

    companion object {
        /**
         * 缓存发射器
         */
        private fun <T> loadFromDisk(key: String, entityType: Type?): Observable<HttpResult<T>> =
                Observable.create<HttpResult<T>> { e ->
                    val json = KeyValueCache.getInstance().get(key)
                    // Unparsable or missing JSON gives null, so nothing is emitted and the stream
                    // simply completes. Concat then moves on to the network.
                    val result = parseCache<T>(json, entityType)
                    if (!e.isDisposed) {
                        result?.let {
                            val data = it.data
                            // Paged data is flagged so that consumers can tell a cached page from
                            // a fresh one.
                            if (data is MultiPageEntity<*>) data.isCache = true
                            e.onNext(it)
                        }
                        e.onComplete()
                    }
                }

        private fun <T> parseCache(json: String?, entityType: Type?): HttpResult<T>? = try {
            GsonUtil.getGson().fromJson<HttpResult<T>?>(json, entityType)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        /**
         * 加载带缓存的请求
         */
        @JvmStatic
        fun <T> loadWithCache(key: String, type: Type?,
                              networkObservable: Observable<HttpResult<T>>?,
                              async: Boolean = true, useCache: Boolean = true): Observable<HttpResult<T>> {
            // 处理网络请求，缓存保存者：成功的结果写入缓存
            val networkOB: Observable<HttpResult<T>> = networkObservable?.doOnNext { result ->
                if (useCache && result.isSuccess) {
                    // The whole HttpResult wrapper is stored, matching what parseCache reads back
                    // with the given type.
                    val json = GsonUtil.getGson().toJson(result)
                    KeyValueCache.getInstance().put(key, json)
                }
            } ?: Observable.error(Throwable("未知异常"))
            // async 为 true 时先发射磁盘缓存，再发射网络结果
            return when (!async) {
                // Even without the disk read, successful results are still written to the cache
                // when useCache is set.
                true -> networkOB
                else -> Observable.concat(loadFromDisk(key, type), networkOB)
            }
        }
    }
}

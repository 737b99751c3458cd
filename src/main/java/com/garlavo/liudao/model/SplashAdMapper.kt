/*
 * RxJava map step that narrows a splash response holding a map of SplashAdEntity values to its
 * item entry, keeping message and code.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.SplashAdEntity
import io.reactivex.functions.Function

object SplashAdMapper : Function<HttpResult<Map<String, SplashAdEntity>>, HttpResult<SplashAdEntity>> {

    override fun apply(t: HttpResult<Map<String, SplashAdEntity>>): HttpResult<SplashAdEntity> {
        return toSplashAd(t)
    }

    private fun toSplashAd(t: HttpResult<Map<String, SplashAdEntity>>): HttpResult<SplashAdEntity> {
        // Data becomes null when the map is null or has no item entry.
        return HttpResult(t.message, t.code, t.data?.get("item"))
    }
}

/*
 * The single instance hands out the same Proxy for any context, and the context argument is never
 * read. getProxyUrl returns its input, so a url u yields u.
 */
package com.garlavo.liudao.cache

import android.content.Context

/**
 * Hands the video players a proxy for a media url. No local caching proxy server runs in this
 * build, so the proxy url is the url itself and the player streams it directly.
 */
class CacheManager private constructor() {

    class Proxy {
        fun getProxyUrl(url: String): String = url
    }

    private val proxy = Proxy()

    fun getProxy(context: Context): Proxy = proxy

    companion object {
        private val INSTANCE = CacheManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}

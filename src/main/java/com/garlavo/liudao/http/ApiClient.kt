package com.garlavo.liudao.http

import android.support.v4.util.LruCache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.net.Proxy
import java.util.concurrent.TimeUnit

object ApiClient {
    private val okHttpClient: OkHttpClient
    private val retrofit: Retrofit

    /**
     * Holds up to 10 service proxies; an evicted one is recreated by retrofit.create on the next
     * call.
     */
    private val serviceCache = LruCache<Class<*>, Any>(10)

    /**
     * All requests share one client, so every call is signed by SignInterceptor and bypasses any
     * system proxy.
     */
    init {
        okHttpClient = OkHttpClient.Builder()
                .addInterceptor(SignInterceptor())
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .proxy(Proxy.NO_PROXY)
                .build()

        // Responses are parsed with Gson and exposed through RxJava2 types. The setting liudao.api.url
        // points the client at another server (the stand-in on this machine); the code's own URL is the default.
        retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("liudao.api.url", "https://api.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()
    }

    /**
     * Returns the cached proxy for the interface if present, otherwise creates and caches it.
     */
    fun <T> create(service: Class<T>): T {
        val data = serviceCache.get(service)
        if (data != null)
            return data as T
        else {
            val data2 = retrofit.create(service)
            if (data2 != null) serviceCache.put(service, data2)
            return data2
        }
    }
}

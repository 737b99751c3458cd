/*
 * Builds a Retrofit service whose one call streams a file from a full url. Given a listener, a
 * network interceptor wraps every response body so that reading it reports cumulative bytes.
 * Progress only advances as the caller reads the body.
 */
package com.garlavo.liudao.http

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 文件下载服务（补丁、安装包），可带下载进度回调
 */
object DownloadServiceFactory {

    interface DownloadService {
        @Streaming
        @GET
        fun download(@Url url: String): Call<ResponseBody>
    }

    @JvmStatic
    fun create2(listener: ProgressListener?): DownloadService {
        val client = OkHttpClient.Builder()
        if (listener != null) {
            // A network interceptor wraps the body before the caller's code gets the response.
            client.addNetworkInterceptor { chain ->
                val response = chain.proceed(chain.request())
                // Only the body is replaced; the status and headers pass through unchanged.
                response.newBuilder().body(ProgressResponseBody(response.body()!!, listener)).build()
            }
        }
        return Retrofit.Builder()
                .baseUrl(System.getProperty("liudao.api.url", "https://api.example/"))
                .client(client.build())
                .build()
                .create(DownloadService::class.java)
    }

    private class ProgressResponseBody(private val body: ResponseBody, private val listener: ProgressListener) : ResponseBody() {
        /**
         * Lazy, so source() always returns the same buffered stream and total is counted in one
         * place.
         */
        private val source: BufferedSource by lazy {
            Okio.buffer(object : ForwardingSource(body.source()) {
                private var total = 0L

                override fun read(sink: Buffer, byteCount: Long): Long {
                    val read = super.read(sink, byteCount)
                    if (read != -1L) total += read
                    // Called on every read, including the one that hits the end. contentLength is
                    // -1 when it is unknown. Example: 1000 bytes read in chunks of 600 and 400
                    // report 600, then 1000, then 1000 with done true.
                    listener.onProgress(total, body.contentLength(), read == -1L)
                    return read
                }
            })
        }

        override fun contentType(): MediaType? = body.contentType()

        override fun contentLength() = body.contentLength()

        override fun source() = source
    }
}

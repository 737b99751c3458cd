/*
 * Signs every outgoing request. It parses the form body, or the URL query when there is no body,
 * into sorted pairs. It then adds a random string and a seconds timestamp, derives a sign from the
 * joined pairs, and attaches it with token, device, emulator and channel headers. The randstr and
 * timestamp in the headers are the same values that were signed.
 */
package com.garlavo.liudao.http

import android.os.Build
import com.garlavo.liudao.Encrypt
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.UserPrefs
import com.renvafen.utils.AppUtil
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import java.net.URLDecoder
import java.nio.charset.Charset
import java.util.TreeMap
import java.util.UUID

@Suppress("DEPRECATION")
class SignInterceptor : Interceptor {
    companion object {
        /**
         * Returns request/response body encoding
         *
         * @return UTF-8 encoding
         */
        private val utf8Charset: Charset = Charset.forName("UTF-8")
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        var string: String?
        val body = request.body()
        if (body != null) {
            val buffer = Buffer()
            body.writeTo(buffer)
            var charset = utf8Charset
            val contentType = body.contentType()
            if (contentType != null) {
                // A content type without a charset falls back to UTF-8.
                charset = contentType.charset(utf8Charset) ?: utf8Charset
            }
            string = buffer.readString(charset)
        } else {
            // With no body the query is used. When it is null, only randstr and timestamp are
            // signed.
            string = request.url().query()
        }

        // TreeMap keeps keys sorted, so the sign input follows key order, and a duplicate key
        // keeps its last value.
        val pairMap = TreeMap<String, String>()

        if (string != null)
            for (pair in string.split("&")) {
                val kv = pair.split("=")
                // Pieces without exactly one '=' are dropped, e.g. "flag" or "a=b=c", while "a="
                // is kept with an empty value.
                if (kv.size == 2) {
                    pairMap.put(kv[0], kv[1])
                }
            }

        val randStr = UUID.randomUUID().toString()
        val timestamp = "" + System.currentTimeMillis() / 1000

        // Added after parsing, so these replace any request parameters of the same name.
        pairMap.put("randstr", randStr)
        pairMap.put("timestamp", timestamp)


        // Sorted parameters joined as key=value& are the input for the request signature
        val sb = StringBuilder()
        val iterator = pairMap.entries.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            sb.append(item.key)
            sb.append("=")
            // Values are decoded before signing, e.g. "a=1%202" adds "a=1 2&", and the string ends
            // with '&'.
            sb.append(URLDecoder.decode(item.value, utf8Charset.name()))
            sb.append("&")
        }

        // While a proxy is reported, the sign header is sent empty.
        val httpSign: String = if (AppUtil.isProxyEnabled()) "" else Encrypt.getHttpSign(sb.toString())
        val token = UserPrefs.instance.userToken
        val mRandStr = randStr
        val mTimeStamp = timestamp
        val traceId: String = LocalDataCache.traceId ?: ""
        val newBuilder = request.newBuilder()
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("User-Agent", "sampleapp/1.3.7/(Android${Build.VERSION.RELEASE}:::${Build.MODEL})")
                .addHeader("token", token)
                .addHeader("randstr", mRandStr)
                .addHeader("timestamp", mTimeStamp)
                .addHeader("imei", traceId.ifEmpty { "0000-0000-0000-0000" })
                .addHeader("ym-imei", traceId.ifEmpty { "0000-0000-0000-0000" })
                .addHeader("sign", httpSign)
                .addHeader("emulator", if (LocalDataCache.isLightSensorMissing) "1" else "0")

        val newRequest = newBuilder
                .addHeader("market-channel", LiuDaoApplication.instance.channel ?: "")
                .build()
        return chain.proceed(newRequest)


    }
}

/*
 * Stores strings in a private SharedPreferences file opened on first use. get gives null for a
 * missing key, put writes asynchronously through apply, and a null value removes the key.
 */
package com.garlavo.liudao.cache

import android.content.Context
import com.garlavo.liudao.LiuDaoApplication

/**
 * 按 key 保存 JSON 文本的本地缓存（请求缓存、城市树、视频信息）
 */
object KeyValueCache {
    @JvmStatic
    fun getInstance() = this

    private val prefs by lazy { LiuDaoApplication.instance.getSharedPreferences("key_value_cache", Context.MODE_PRIVATE) }

    fun get(key: String): String? = prefs.getString(key, null)

    fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()
}

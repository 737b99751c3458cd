/*
 * Wraps an API reply, and success means the code string is exactly "1000".
 */
package com.garlavo.liudao.http

data class HttpResult<T>(val message: String?, val code: String?, var data: T?, var isCache: Boolean = false) {
    val isSuccess: Boolean
        get() = code == "1000"
}

/*
 * Wraps a payload with its message, code and cache flag; success means code "1000".
 */
package com.garlavo.liudao.model

data class HttpResult<T>(
    val message: String?,
    val code: String?,
    var data: T?,
    var isCache: Boolean
) {
    /**
     * A null code or any other value counts as failure.
     */
    fun isSuccess(): Boolean = code == "1000"
}

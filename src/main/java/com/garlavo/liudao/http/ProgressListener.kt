/*
 * bytesRead is cumulative, and done is true when a read reaches the end of the stream.
 */
package com.garlavo.liudao.http

/**
 * 下载进度回调
 */
interface ProgressListener {
    fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean)
}

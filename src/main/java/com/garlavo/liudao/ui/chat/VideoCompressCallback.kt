/*
 * Forwards video compression results to an ObservableEmitter, so compression runs as an Observable
 * that emits the output path and then completes.
 */
package com.garlavo.liudao.ui.chat

import com.renvafen.video.VideoCallback
import com.renvafen.utils.LogHelper
import io.reactivex.ObservableEmitter

/**
 * @Description 视频压缩结果转发给 emitter
 */
class VideoCompressCallback(private val emitter: ObservableEmitter<String>) : VideoCallback {

    override fun onProgress(progress: Float) {
        LogHelper.debug("视频压缩进度>>>$progress")
    }

    override fun onSuccess(newPath: String?) {
        // A null path becomes an empty string because RxJava rejects null items.
        emitter.onNext(newPath ?: "")
        emitter.onComplete()
    }

    override fun onFailure(msg: String) {
        emitter.onError(Throwable(msg))
    }
}

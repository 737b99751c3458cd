/*
 * Wraps the ioToMainThread extension as an ObservableTransformer for compose(); ioToMain is an
 * alias.
 */
package com.garlavo.liudao.base

import com.garlavo.liudao.ioToMainThread
import io.reactivex.ObservableTransformer

/**
 * 线程切换的 compose 形式：在 io 线程订阅，在主线程接收
 */
object RxSchedulers {
    @JvmStatic
    fun <T : Any> applySchedulers() = ObservableTransformer<T, T> { it.ioToMainThread() }

    @JvmStatic
    fun <T : Any> ioToMain() = applySchedulers<T>()
}

/*
 * Subclasses override onEvent. onError prints the trace instead of throwing, but Rx still ends
 * that subscription after an error.
 */
package com.garlavo.liudao.base

import io.reactivex.observers.DisposableObserver

/**
 * 总线事件的订阅者：每个事件交给 [onEvent]，错误与完成都不打断宿主
 */
abstract class RxBusObserver<T> : DisposableObserver<T>() {
    override fun onNext(t: T) = onEvent(t)

    open fun onEvent(event: T) {}

    override fun onError(e: Throwable) {
        e.printStackTrace()
    }

    override fun onComplete() {}
}

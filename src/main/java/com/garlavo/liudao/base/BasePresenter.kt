/*
 * Subclasses register Rx subscriptions and LiveData observers here, then call onDestroy once to
 * release both. observe uses observeForever, so only onDestroy removes the observer; if onDestroy
 * is skipped, the callback stays attached.
 */
package com.garlavo.liudao.base

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * MVVMFragment 的 presenter 基类：持有订阅与数据观察，随 [onDestroy] 一并解除
 */
open class BasePresenter {
    private val disposables = CompositeDisposable()
    private val observers = ArrayList<Pair<LiveData<*>, Observer<*>>>()

    fun addDisposable(disposable: Disposable?) {
        if (disposable != null) disposables.add(disposable)
    }

    fun <E> observe(data: LiveData<E>?, callback: DataCallback<E>) {
        if (data == null) return
        val observer = Observer<E> { callback.onChanged(it) }
        data.observeForever(observer)
        observers.add(data to observer)
    }

    @Suppress("UNCHECKED_CAST")
    open fun onDestroy() {
        disposables.clear()
        // The unchecked casts are needed because each pair keeps its own element type.
        // removeObserver then finds the exact observer that was added.
        observers.forEach { (data, observer) -> (data as LiveData<Any?>).removeObserver(observer as Observer<Any?>) }
        observers.clear()
    }
}

/*
 * A plain base class that gives subclasses the application context, two LiveData channels for
 * generic events and text messages, and a CompositeDisposable. The CompositeDisposable is created
 * lazily and collects subscriptions until clearDisposables disposes them.
 */
package com.garlavo.liudao.base

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.support.annotation.StringRes
import com.garlavo.liudao.LiuDaoApplication
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * ViewModel基类
 */
open class BaseViewModel {

    private var disposables: CompositeDisposable? = null

    val context: Application = LiuDaoApplication.instance

    val eventLiveData: MutableLiveData<Any> = MutableLiveData()
    val messageLiveData: MutableLiveData<String> = MutableLiveData()

    private fun getDisposables(): CompositeDisposable {
        // The container is created on first use. After clearDisposables sets it to null, the next
        // add gets a new one, because a disposed CompositeDisposable immediately disposes anything
        // added to it.
        return disposables ?: CompositeDisposable().apply { disposables = this }
    }

    fun getString(@StringRes resId: Int): String = context.getString(resId)

    fun addDisposable(disposable: Disposable?) {
        // Null disposables are ignored.
        if (disposable != null) getDisposables().add(disposable)
    }

    open fun clearDisposables() {
        getDisposables().dispose()
        // Clearing the reference lets the same view model keep collecting subscriptions after a
        // dispose.
        disposables = null
    }
}

/*
 * Routes every event through one serialized PublishSubject. post first stores the event as the
 * latest of its class and then emits it, and subscribers filter by type. toStickyObservable
 * replays the stored event before the live ones. Owners group their Disposables under a key with
 * register and release them with unregister; clear resets both the groups and the stored events.
 */
package com.garlavo.liudao.base

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.ConcurrentHashMap

/**
 * 事件总线：post 的事件按类型分发并按类型保留最后一个（sticky），订阅按宿主登记并随宿主解除
 */
object RxBus {
    @JvmField
    val instance = this

    @JvmStatic
    fun getInstance() = this

    @JvmStatic
    fun getDefault() = this

    /**
     * toSerialized lets post be called from several threads while the subject still receives one
     * call at a time.
     */
    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()
    /**
     * Keyed by the exact runtime class. A subclass event is stored under its own class, so
     * getStickyEvent for the parent type misses it, while ofType on the live stream still delivers
     * it.
     */
    private val stickyEvents = ConcurrentHashMap<Class<*>, Any>()
    private val subscriptions = ConcurrentHashMap<Any, CompositeDisposable>()

    fun post(event: Any) {
        // Every post is stored, so send, postSticky and post are the same call.
        stickyEvents[event.javaClass] = event
        bus.onNext(event)
    }

    fun send(event: Any) = post(event)

    fun postSticky(event: Any) = post(event)

    fun <T> toObservable(eventType: Class<T>): Observable<T> = bus.ofType(eventType)

    fun <T> observe(eventType: Class<T>) = toObservable(eventType)

    fun <T> eventsOf(eventType: Class<T>) = toObservable(eventType)

    /**
     * 先发出已保留的 sticky 事件（如有），再发出之后 post 的同类事件
     */
    fun <T> toStickyObservable(eventType: Class<T>): Observable<T> {
        val sticky = stickyEvents[eventType] ?: return toObservable(eventType)
        // The replayed value is the one stored when this method runs, not when the result is
        // subscribed.
        return toObservable(eventType).startWith(eventType.cast(sticky))
    }

    fun <T> observeSticky(eventType: Class<T>) = toStickyObservable(eventType)

    /**
     * cast returns null for null, so a type that was never posted gives null.
     */
    fun <T> getStickyEvent(eventType: Class<T>): T? = eventType.cast(stickyEvents[eventType])

    fun <T> getEvent(eventType: Class<T>) = getStickyEvent(eventType)

    fun <T> getSticky(eventType: Class<T>) = getStickyEvent(eventType)

    fun <T> removeStickyEvent(eventType: Class<T>): T? = eventType.cast(stickyEvents.remove(eventType))

    fun <T> removeSticky(eventType: Class<T>) = removeStickyEvent(eventType)

    fun register(owner: Any, disposable: Disposable?) {
        // getOrPut makes one CompositeDisposable per owner on first use, and later disposables
        // join it.
        if (disposable != null) subscriptions.getOrPut(owner) { CompositeDisposable() }.add(disposable)
    }

    fun addDisposable(owner: Any, disposable: Disposable?) = register(owner, disposable)

    fun addSubscription(owner: Any, disposable: Disposable?) = register(owner, disposable)

    fun bind(owner: Any, disposable: Disposable?) = register(owner, disposable)

    fun unregister(owner: Any) {
        // Removing the group before disposing it means a later register for the same owner starts
        // a fresh group.
        subscriptions.remove(owner)?.dispose()
    }

    fun unSubscribe(owner: Any) = unregister(owner)

    /**
     * 解除全部订阅并丢弃 sticky 事件
     */
    fun clear() {
        // Each group is disposed rather than cleared, so a group still held elsewhere disposes
        // anything added to it later.
        subscriptions.values.forEach { it.dispose() }
        subscriptions.clear()
        stickyEvents.clear()
    }
}

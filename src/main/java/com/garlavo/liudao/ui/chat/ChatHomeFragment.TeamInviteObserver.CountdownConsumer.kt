package com.garlavo.liudao.ui.chat

import android.widget.TextView
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.model.entity.TeamP2PListEntity
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import io.reactivex.functions.Consumer

/**
 * Ticks the invite countdown once per emission, ignoring the emitted value.
 */
class CountdownConsumer<T>(private val entity: TeamP2PListEntity, private val observer: TeamInviteObserver) : Consumer<T> {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun accept(value: T) {
        if (!PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, 3844, arrayOf<Class<*>>(Any::class.java), Void.TYPE).isSupported) {
            updateCountdown(value as Long)
        }
    }

    fun updateCountdown(it: Long) {
        if (!PatchProxy.proxy(arrayOf<Any?>(it), this, changeQuickRedirect, false, 3845, arrayOf<Class<*>>(Long::class.javaObjectType), Void.TYPE).isSupported) {
            // The entity is mutated in place, so every tick subtracts one second from the shared
            // left_time.
            entity.left_time = entity.left_time - 1L
            val leftTime = entity.left_time
            // At zero or below, the session is marked unlocked and the text is no longer updated.
            if (leftTime <= 0L) {
                ChatHomeFragment.viewModelOf(observer.fragment).setSessionUnlocked(observer.fragment.sessionId, true)
            } else {
                // remaining seconds shown as hh:mm:ss
                val hours = (leftTime / 3600).toInt()
                // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as
                // "01:02:05".
                val minutes = ((leftTime - hours * 3600) / 60).toInt()
                val seconds = (leftTime - hours * 3600 - minutes * 60).toInt()
                val expireDate = observer.fragment.findCachedViewById(ViewIds.ViewId.tv_expire_date) as TextView
                expireDate.text = String.format("%1\$s:%2\$s:%3\$s",
                        if (hours < 10) "0$hours" else hours.toString(),
                        if (minutes < 10) "0$minutes" else minutes.toString(),
                        if (seconds < 10) "0$seconds" else seconds.toString())
            }
        }
    }
}

/*
 * Forwards clicks to an optional listener and does nothing when the listener is null, unless
 * PatchProxy reports a replacement for the call, in which case the listener is skipped.
 */
package com.garlavo.liudao.widget

import android.view.View
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class ClickForwarder(private val listener: View.OnClickListener?) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 7959, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
            return
        }
        listener?.onClick(v)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

/*
 * Copies a ChatHomeFragment's argument Bundle into its sessionId and sessionType fields, acting as
 * the router's ParamBinder for that fragment.
 */
package com.garlavo.liudao.ui.chat

import android.os.Bundle
import com.renvafen.router.ParamBinder
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class `ChatHomeFragment$Param` : ParamBinder {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun bindParam(target: Any?) {
        // Binding is skipped entirely whenever PatchProxy reports the call as supported.
        if (!PatchProxy.proxy(arrayOf<Any?>(target), this, changeQuickRedirect, false, 3833, arrayOf<Class<*>>(Any::class.java), Void.TYPE).isSupported) {
            val fragment = target as ChatHomeFragment
            // Throws if the fragment has no arguments; an absent chat_type yields 1.
            val arguments: Bundle = fragment.arguments!!
            fragment.sessionId = arguments.getString("session_id")
            fragment.sessionType = arguments.getInt("chat_type", 1)
        }
    }
}

/*
 * Registers ChatHomeFragment as a fragment route under its path in the router's path-to-RouteMeta
 * map.
 */
package com.garlavo.liudao.ui.chat

import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class `ChatHomeFragment$Route` : RouteRegister {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun registerRoute(map: MutableMap<String, RouteMeta>) {
        // Registration happens only when PatchProxy does not report the call as supported.
        if (!PatchProxy.proxy(arrayOf<Any?>(map), this, changeQuickRedirect, false, 3834, arrayOf<Class<*>>(Map::class.java), Void.TYPE).isSupported) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, ChatHomeFragment::class.java, "liudao://chat")
            // The entry is keyed by meta.path, so an existing entry for the same path is replaced.
            map.put(meta.path, meta)
        }
    }
}

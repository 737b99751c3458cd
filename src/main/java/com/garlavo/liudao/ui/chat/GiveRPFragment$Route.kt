/*
 * Registers GiveRPFragment as a fragment route, storing its RouteMeta in the router map keyed by
 * its path.
 */
package com.garlavo.liudao.ui.chat

import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType

class `GiveRPFragment$Route` : RouteRegistry {

    override fun registerRoute(map: MutableMap<String, RouteMeta>) {
        val meta = RouteMeta.build(RouteType.FRAGMENT, GiveRPFragment::class.java, "liudao://red_packet/give")
        map[meta.path] = meta
    }
}

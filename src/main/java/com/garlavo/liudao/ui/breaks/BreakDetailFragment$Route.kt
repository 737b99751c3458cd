/*
 * Registers BreakDetailFragment as a fragment route, storing its metadata in the map under its own
 * path.
 */
package com.garlavo.liudao.ui.breaks

import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType

class `BreakDetailFragment$Route` : RouteRegistry {
    override fun registerRoute(map: MutableMap<String, RouteMeta>) {
        val routerMeta = RouteMeta.of(RouteType.FRAGMENT, BreakDetailFragment::class.java, "liudao://break/detail")
        map.put(routerMeta.path, routerMeta)
    }
}

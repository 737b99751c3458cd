/*
 * Adds a fragment RouteMeta for BreakCollectFragment to the registry map, keyed by the meta's own
 * path so that path resolves to this fragment.
 */
package com.garlavo.liudao.ui.breaks

import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType

class `BreakCollectFragment$Route` : RouteRegistry {

    override fun registerRoute(map: MutableMap<String, RouteMeta>) {
        val routeMeta = RouteMeta.build(RouteType.FRAGMENT, BreakCollectFragment::class.java, "liudao://break/collect")
        map.put(routeMeta.path, routeMeta)
    }
}

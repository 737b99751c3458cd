/*
 * Builds a fragment route for SelectBirthdayFragment and stores it in the router map, keyed by the
 * route's own path.
 */
package com.garlavo.liudao.ui.login

import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType

open class `SelectBirthdayFragment$Route` : RouteRegister {

    override fun registerRoute(map: MutableMap<String, RouteMeta>) {
        val meta = RouteMeta.build(RouteType.FRAGMENT, SelectBirthdayFragment::class.java, "liudao://select/birthday")
        map[meta.path] = meta
    }
}

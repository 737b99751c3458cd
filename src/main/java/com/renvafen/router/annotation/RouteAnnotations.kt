/*
 * Plain Kotlin annotation classes with the default runtime retention and no behaviour of their
 * own. Every parameter has a default except the key of ParamField, the name of Autowired and
 * BindParam, and the value of RouteDestination.
 */
package com.renvafen.router.annotation

import com.renvafen.router.model.RouteType

// Markers the fragments carry for their route and arguments. Nothing reads them: each routed
// fragment registers through its Route class and binds its arguments through its Param class.

annotation class Route(val path: String = "", val value: Array<String> = [])

/**
 * type defaults to RouteType.FRAGMENT when only the destination string is given.
 */
annotation class RouteDestination(val value: String, val type: RouteType = RouteType.FRAGMENT)

annotation class Param(val value: String = "", val name: String = "")

annotation class ParamField(val key: String)

annotation class Autowired(val name: String)

annotation class BindParam(val name: String)

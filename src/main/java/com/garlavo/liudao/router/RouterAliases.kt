/*
 * Both aliases name FragmentRouter itself, so values pass between them and it with no conversion.
 */
package com.garlavo.liudao.router

// Other names callers give the route callback that starts the routed fragment from a host
// fragment (for TopFragmentRouter, the top fragment they pass in).
typealias FragmentRouteCallback = FragmentRouter

typealias TopFragmentRouter = FragmentRouter

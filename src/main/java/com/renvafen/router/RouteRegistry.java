/*
 * RouteRegister extension that adds filling a String-keyed RouteMeta map.
 */
package com.renvafen.router;

import com.renvafen.router.model.RouteMeta;

import java.util.Map;

public interface RouteRegistry extends RouteRegister {
    void registerRoute(Map<String, RouteMeta> routeMetaMap);
}

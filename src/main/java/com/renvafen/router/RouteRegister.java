/*
 * Implementers add their entries to the caller's map of RouteMeta keyed by string; nothing is
 * returned.
 */
package com.renvafen.router;

import com.renvafen.router.model.RouteMeta;

import java.util.Map;

/**
 * The type Router.init loads from each RouteGroup entry; RouteRegistry is the same type.
 */
public interface RouteRegister {
    void registerRoute(Map<String, RouteMeta> routeMetaMap);
}

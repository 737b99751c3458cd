/*
 * Holds one route's type, destination class and path, set once through the static factories and
 * afterwards only read. Router reads type and clazz to dispatch a navigation and logs toString in
 * debug.
 */
package com.renvafen.router.model;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 每一个路由路径对应一个{@link RouteMeta}对象
 */
public class RouteMeta {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Type of route，活动类型对应的枚举
     */
    private RouteType type;
    /**
     * Destination
     */
    private Class<?> clazz;
    /**
     * Path of route
     */
    private String path;

    /**
     * Stores the values as given, with no null checks.
     */
    private RouteMeta(RouteType type, Class<?> destination, String path) {
        this.type = type;
        this.clazz = destination;
        this.path = path;
    }

    /**
     * Builds a RouteMeta (build is the same); the constructor is private and the fields have no
     * setters.
     */
    public static RouteMeta of(RouteType type, Class<?> destination, String path) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{type, destination, path}, null, changeQuickRedirect, true, 9641, new Class[]{RouteType.class, Class.class, String.class}, RouteMeta.class);
        if (result.isSupported) {
            return (RouteMeta) result.result;
        }
        return new RouteMeta(type, destination, path);
    }

    /**
     * The other name the Route classes build a RouteMeta by.
     */
    public static RouteMeta build(RouteType type, Class<?> destination, String path) {
        return of(type, destination, path);
    }

    @Override
    public String toString() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9642, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // For ACTIVITY, destination com.app.MainActivity and path /main this gives
        // RouteMeta{type=ACTIVITY, clazz=class com.app.MainActivity, path='/main'}, since
        // Class.toString prefixes "class ".
        return "RouteMeta{" +
                "type=" + type +
                ", clazz=" + clazz +
                ", path='" + path + '\'' +
                '}';
    }

    public RouteType getType() {
        return type;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    /**
     * Router looks routes up by their map key and does not read this value.
     */
    public String getPath() {
        return path;
    }
}

/*
 * Registers ApplyingFragment as a fragment route under one fixed path, so a router that gathers
 * RouteRegister implementations can look it up by that path.
 */
package com.garlavo.liudao.ui.login;

import com.renvafen.router.RouteRegister;
import com.renvafen.router.model.RouteMeta;
import com.renvafen.router.model.RouteType;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.Map;

public class ApplyingFragment$Route implements RouteRegister {

    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void registerRoute(Map<String, RouteMeta> routeCenter) {
        // When an installed patch handles this call, its code runs instead and the registration
        // below is skipped.
        if (PatchProxy.proxy(new Object[]{routeCenter}, this, changeQuickRedirect, false, 4822, new Class[]{Map.class}, Void.TYPE).isSupported) {
            return;
        }
        RouteMeta meta = RouteMeta.of(RouteType.FRAGMENT, ApplyingFragment.class, "liudao://invite/applying");
        routeCenter.put(meta.getPath(), meta);
    }
}

/*
 * Registers SubmitVerifyFragment as a fragment route under its path in the map the router
 * supplies.
 */
package com.garlavo.liudao.ui.auth;

import com.renvafen.router.RouteRegistry;
import com.renvafen.router.model.RouteMeta;
import com.renvafen.router.model.RouteType;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.Map;

public class SubmitVerifyFragment$Route implements RouteRegistry {
	public static ChangeQuickRedirect changeQuickRedirect;

	public SubmitVerifyFragment$Route() {
	}

	@Override
	public void registerRoute(Map<String, RouteMeta> map) {
		// The route is added only when no supported patch intercepts the call; keying by getPath
		// means a later entry with the same path replaces this one.
		if (!PatchProxy.proxy(new Object[]{map}, this, changeQuickRedirect, false, 3308, new Class[]{Map.class}, Void.TYPE).isSupported) {
			RouteMeta routeMeta = RouteMeta.of(RouteType.FRAGMENT, SubmitVerifyFragment.class, "liudao://submit/verify");
			map.put(routeMeta.getPath(), routeMeta);
		}
	}
}

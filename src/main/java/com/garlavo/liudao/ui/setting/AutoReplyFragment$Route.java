/*
 * Registers AutoReplyFragment with the router as a fragment route under a fixed path, adding it to
 * the supplied route map.
 */
package com.garlavo.liudao.ui.setting;

import com.renvafen.router.RouteRegister;
import com.renvafen.router.model.RouteMeta;
import com.renvafen.router.model.RouteType;

import java.util.Map;

public class AutoReplyFragment$Route implements RouteRegister {

    @Override
    public void registerRoute(Map<String, RouteMeta> map) {
        RouteMeta routeMeta = RouteMeta.build(RouteType.FRAGMENT, AutoReplyFragment.class,
                "liudao://setting/autoReply");
        // The map is keyed by the metadata's own path, so registering the same path again replaces
        // the earlier entry.
        map.put(routeMeta.getPath(), routeMeta);
    }
}

/*
 * Loads one page of team messages for a tab. The request goes through a static default-argument
 * bridge that fixes the message type, and the resulting Observable is passed to
 * CacheStore.loadWithCache under a key built from the tab and the page. As in the other API
 * classes, the Robust patch proxy is checked first in both the public method and the bridge.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.TeamMsgEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import retrofit2.http.GET;
import retrofit2.http.Query;

public final class TeamMsgApi {
    // Robust hot-patch hook; when a patch is loaded, calls are redirected through it
    public static ChangeQuickRedirect changeQuickRedirect;

    public final Observable<HttpResult<MultiPageEntity<TeamMsgEntity>>> getTeamMsgList(int tab, int page) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(tab), new Integer(page)}, this,
                changeQuickRedirect, false, 1649, new Class[]{int.class, int.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // The key holds only the tab and the page, because the type sent to the server is always
        // the same here; tab 2 and page 1 give getTeamMsgList?tab=2&pageNO=1.
        String key = "getTeamMsgList?tab=" + tab + "&pageNO=" + page;
        Type type = new TeamMsgType().getType();
        MessageService messageService = ApiClient.INSTANCE.create(MessageService.class);
        // It passes type 0 with mask 1, so the bridge replaces it and the request always carries
        // type=3; the marker is null, so the bridge does not throw.
        Observable ob = messageService != null ? MessageService.DefaultImpls.getMessageList$default(messageService, 0, tab, page, 1, null) : null;
        // The cache flag is always true here, and the last argument is true only for page 1.
        return CacheStore.loadWithCache(key, type, ob, true, page == 1);
    }

    private interface MessageService {
        @GET(value = "message.message/getmessagelist")
        Observable<HttpResult<MultiPageEntity<TeamMsgEntity>>> getMessageList(@Query("type") int type, @Query("tab") int tab,
                                                                              @Query("page") int page);

        /**
         * Holds the static bridge because the interface method itself cannot carry default values.
         */
        final class DefaultImpls {
            public static ChangeQuickRedirect changeQuickRedirect;

            // Default-argument bridge: type falls back to 3 when bit 1 of mask is set
            @GET("message.message/getmessagelist")
            public static Observable getMessageList$default(MessageService service, int type, int tab, int pageNo, int mask, Object marker) {
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{service, new Integer(type), new Integer(tab),
                        new Integer(pageNo), new Integer(mask), marker}, null, changeQuickRedirect, true, 1650,
                        new Class[]{MessageService.class, int.class, int.class, int.class, int.class, Object.class},
                        Observable.class);
                if (proxyResult.isSupported) {
                    return (Observable) proxyResult.result;
                }
                // A non-null marker aborts with an exception before any request is made; the text
                // it carries names getTeamMsgList.
                if (marker != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: " + "getTeamMsgList");
                }
                // Only bit 1 of mask is read, and other bits leave type as given.
                if ((mask & 1) != 0) {
                    type = 3;
                }
                return service.getMessageList(type, tab, pageNo);
            }
        }
    }
}

/*
 * Reads blacklist entries page by page through the cache layer and removes one user with an
 * uncached POST. getBlacklist$default is a static entry point that fills in a page size of 20 when
 * bit 1 of its mask is set, then calls getBlacklist. Each method is first offered to the Robust
 * hook and returns or forwards null when ApiClient yields no service.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.BlacklistEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

public final class BlacklistModel {
    // Robust hot-patch hook
    public static ChangeQuickRedirect changeQuickRedirect;

    // Bit 1 of mask makes perPage fall back to 20
    public static Observable getBlacklist$default(BlacklistModel model, int page, int perPage, int mask, Object obj) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{model, new Integer(page), new Integer(perPage), new Integer(mask), obj}, null, changeQuickRedirect, true, 1454, new Class[]{BlacklistModel.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Object.class}, Observable.class);
        // Trace: mask 2 gives 2 & 2 = 2, so the page size is 20; mask 1 gives 1 & 2 = 0, so
        // perPage passes through. The page is always forwarded as given.
        return proxyResult.isSupported ? (Observable) proxyResult.result : model.getBlacklist(page, (mask & 2) != 0 ? 20 : perPage);
    }

    public final Observable<HttpResult<MultiPageEntity<BlacklistEntity>>> getBlacklist(int page, int perPage) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(page), new Integer(perPage)}, this, changeQuickRedirect, false, 1453, new Class[]{Integer.TYPE, Integer.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // The key varies only with page: page 3 gives "getBlackList?pageNO=3". perPage goes to the
        // server as page_size but is not part of the key.
        String str = "getBlackList?pageNO=" + page;
        Type type = new BlacklistTypeToken().getType();
        // The last loadWithCache argument is true only when page is 1.
        BlacklistService service = ApiClient.INSTANCE.create(BlacklistService.class);
        // mask 8: the first flag takes its default
        return CacheStore.loadWithCache(str, type, service != null ? service.fetchBlacklist(page, perPage) : null, true, page == 1);
    }

    public final Observable<HttpResult<Object>> removeFromBlacklist(int type, String userId) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(type), userId}, this, changeQuickRedirect, false, 1455, new Class[]{Integer.TYPE, String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // Posts type and user_id as form fields to personal.social/defriend; nothing in this
        // method touches the cache.
        BlacklistService service = ApiClient.INSTANCE.create(BlacklistService.class);
        return service != null ? service.defriend(type, userId) : null;
    }

    private interface BlacklistService {

        @retrofit2.http.GET(value = "personal.social/blacklist")
        Observable<HttpResult<MultiPageEntity<BlacklistEntity>>> fetchBlacklist(@retrofit2.http.Query(value = "page") int page, @retrofit2.http.Query(value = "page_size") int perPage);

        @retrofit2.http.FormUrlEncoded
        @retrofit2.http.POST(value = "personal.social/defriend")
        Observable<HttpResult<Object>> defriend(@retrofit2.http.Field(value = "type") int type, @retrofit2.http.Field(value = "user_id") String userId);

    }
}

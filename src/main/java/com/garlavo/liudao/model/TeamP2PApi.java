/*
 * Wraps the one-to-one team endpoints: a paged list, current teams for several users, details for
 * one entry, and the current team of one user. Three of these methods build a string key and a
 * Gson Type, then pass their Retrofit Observable to CacheStore.loadWithCache, while
 * getMultiCurrentTeams returns the Observable unchanged. Each public method checks the Robust
 * patch proxy first, and each returns null when ApiClient yields no service.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.TeamP2PListEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public final class TeamP2PApi {
    // Robust hot-patch hook; when a patch is loaded, calls are redirected through it
    public static ChangeQuickRedirect changeQuickRedirect;

    public final Observable<HttpResult<MultiPageEntity<TeamP2PListEntity>>> getTeamP2PList(Integer type, int page) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{type, new Integer(page)}, this, changeQuickRedirect,
                false, 1651, new Class[]{Integer.class, int.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // A null type becomes the text null in the key, while Retrofit leaves it out of the
        // request; type 1 and page 2 give getTeamP2PList?type=1&pageNO=2.
        String key = "getTeamP2PList?type=" + type + "&pageNO=" + page;
        Type type2 = new P2PListType().getType();
        P2PService p2PService = ApiClient.INSTANCE.create(P2PService.class);
        Observable ob = p2PService != null ? p2PService.getP2PList(type, page) : null;
        // The cache flag is always true for the list, and the last argument is true only when page
        // is 1.
        return CacheStore.loadWithCache(key, type2, ob, true, page == 1);
    }

    /**
     * userIds is passed as one string in the user_ids query, so any joining of several ids happens
     * in the caller. The result is a plain List with no paging and no cache key.
     */
    public final Observable<HttpResult<List<TeamP2PListEntity>>> getMultiCurrentTeams(String userIds) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{userIds}, this, changeQuickRedirect, false, 1652,
                new Class[]{String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        P2PService p2PService = ApiClient.INSTANCE.create(P2PService.class);
        return p2PService != null ? p2PService.getMultiCurrentTeams(userIds) : null;
    }

    public final Observable<HttpResult<TeamP2PListEntity>> getTeamP2PDetail(String teamId, boolean useCache) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{teamId, new Byte(useCache ? (byte) 1 : (byte) 0)}, this,
                changeQuickRedirect, false, 1653, new Class[]{String.class, boolean.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // The key depends only on teamId, which the service sends as the p2p_id query parameter.
        String key = "getTeamP2PDetail?teamId=" + teamId;
        Type type = new P2PDetailType().getType();
        P2PService p2PService = ApiClient.INSTANCE.create(P2PService.class);
        Observable ob = p2PService != null ? p2PService.getP2PDetail(teamId) : null;
        // useCache comes from the caller, but the last argument is always true, unlike the paged
        // lists.
        return CacheStore.loadWithCache(key, type, ob, useCache, true);
    }

    public final Observable<HttpResult<TeamP2PListEntity>> getTeamP2PInfo(String userId, boolean useCache) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{userId, new Byte(useCache ? (byte) 1 : (byte) 0)}, this,
                changeQuickRedirect, false, 1654, new Class[]{String.class, boolean.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // The key contains only the user id, so each user has one key no matter how often this is
        // called.
        String key = "getTeamP2PInfo?userId=" + userId;
        Type type = new P2PInfoType().getType();
        P2PService p2PService = ApiClient.INSTANCE.create(P2PService.class);
        // P2PInfoType and P2PDetailType describe the same generic type,
        // HttpResult<TeamP2PListEntity>, so both single-entry results are parsed alike.
        Observable ob = p2PService != null ? p2PService.getCurrentTeam(userId) : null;
        return CacheStore.loadWithCache(key, type, ob, useCache, true);
    }

    private interface P2PService {
        @GET("team.teamp2p/p2plist")
        Observable<HttpResult<MultiPageEntity<TeamP2PListEntity>>> getP2PList(@Query("type") Integer type, @Query("page") int page);

        @GET("team.teamp2p/getmulticurrent")
        Observable<HttpResult<List<TeamP2PListEntity>>> getMultiCurrentTeams(@Query("user_ids") String userIds);

        @GET("team.teamp2p/p2pdetail")
        Observable<HttpResult<TeamP2PListEntity>> getP2PDetail(@Query("p2p_id") String p2pId);

        @GET("team.teamp2p/getcurrentteam")
        Observable<HttpResult<TeamP2PListEntity>> getCurrentTeam(@Query("user_id") String userId);

    }
}

/*
 * Wraps the team calls: choosing a team, reading a team's details page by page, and applying to
 * join. All three return the PatchProxy result when it is supported; otherwise they create a
 * TeamService through ApiClient. Only getTeamDetail goes through CacheStore.loadWithCache. The two
 * POSTs return their observables directly, and they return null when no service is created.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.TeamDetailEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 团队
 *
 */
public final class TeamModel {
    /**
     * Static redirect passed to PatchProxy.proxy by all three methods.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Mixes form-encoded POSTs for the two actions with a GET using query parameters for the
     * detail page.
     */
    private interface TeamService {
        /**
         * 选择团队
         */
        @FormUrlEncoded
        @POST("team.team/choose")
        Observable<HttpResult<Object>> chooseTeam(
            @Field("join_id") String joinId
        );

        /**
         * 获取团队详情
         */
        @GET("team.team/teamdetail")
        Observable<HttpResult<TeamDetailEntity>> getTeamDetail(
            @Query("team_id") String teamId,
            @Query("page") int page
        );

        /**
         * 申请加入团队
         */
        @FormUrlEncoded
        @POST("team.team/applyjoin")
        Observable<HttpResult<Object>> applyJoin(
            @Field("team_id") String teamId,
            @Field("text") String text,
            @Field("source") String source
        );
    }

    /**
     * 选择团队
     */
    public final Observable<HttpResult<Object>> chooseTeam(String joinId) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{joinId}, this, changeQuickRedirect, false, 1642,
                new Class[]{String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        TeamService service = ApiClient.INSTANCE.create(TeamService.class);
        return service == null ? null : service.chooseTeam(joinId);
    }

    /**
     * 获取团队详情
     */
    public final Observable<HttpResult<TeamDetailEntity>> getTeamDetail(String teamId, int page) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{teamId, Integer.valueOf(page)}, this, changeQuickRedirect, false,
                1640, new Class[]{String.class, int.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // Both team and page go into the key, so each pair gets its own entry; for example, teamId
        // 7 and page 2 give getTeamDetail?teamId=7&pageNO=2, and a null teamId becomes the text
        // null.
        String cacheKey = "getTeamDetail?teamId=" + teamId + "&pageNO=" + page;
        Type typeToken = new TeamDetailType().getType();
        TeamService service = ApiClient.INSTANCE.create(TeamService.class);
        Observable<HttpResult<TeamDetailEntity>> request = service == null ? null : service.getTeamDetail(teamId, page);
        // The last flag is true only for page 1, as in PointsModel; a null service reaches
        // CacheStore as a null request.
        return CacheStore.loadWithCache(cacheKey, typeToken, request, true, page == 1);
    }

    /**
     * 申请加入团队
     */
    public final Observable<HttpResult<Object>> applyJoin(String teamId, String text, String source) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{teamId, text, source}, this, changeQuickRedirect, false, 1641,
                new Class[]{String.class, String.class, String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        TeamService service = ApiClient.INSTANCE.create(TeamService.class);
        // text and source are forwarded as given; a null service makes this return null instead of
        // an observable.
        return service == null ? null : service.applyJoin(teamId, text, source);
    }
}

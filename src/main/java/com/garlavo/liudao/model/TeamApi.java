/*
 * Wraps the team endpoints: fetching themes, a filtered and paged team list, praising, releasing,
 * deleting and closing a team. The two read calls pass their Retrofit Observable to
 * CacheStore.loadWithCache together with a string key and a Gson Type taken from a TypeToken
 * subclass. The four write calls return the Retrofit Observable unchanged. Every public method
 * first offers the call to the Robust patch proxy, and it returns null when ApiClient yields no
 * service.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.CommonListEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.TeamListEntity;
import com.garlavo.liudao.model.entity.TeamThemeEntity;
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

public final class TeamApi {
    // Robust hot-patch hook; when a patch is loaded, calls are redirected through it
    public static ChangeQuickRedirect changeQuickRedirect;

    public final Observable<HttpResult<CommonListEntity<TeamThemeEntity>>> getTeamThemes() {
        // Each method passes its own boxed arguments and parameter classes to the proxy; if a
        // patch reports isSupported, its result is returned and the rest of the body is skipped.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1644,
                new Class[0], Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // Without the TypeToken subclass, the generic arguments of
        // HttpResult<CommonListEntity<TeamThemeEntity>> would be lost, so only the raw type would
        // be available at runtime.
        Type type = new TeamThemeType().getType();
        TeamService teamService = ApiClient.INSTANCE.create(TeamService.class);
        Observable ob = teamService != null ? teamService.getThemes() : null;
        // Themes take no parameters, so one fixed key serves every call, and both flags are always
        // true here.
        return CacheStore.loadWithCache("getTeamThemes", type, ob, true, true);
    }

    /**
     * The Integer filters may be null, while page and useCache are primitives, so the boolean is
     * boxed as a Byte of 1 or 0 for the proxy.
     */
    public final Observable<HttpResult<MultiPageEntity<TeamListEntity>>> getTeamList(Integer type, Integer sex, Integer cityId, Integer sort, int page, boolean useCache) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{type, sex, cityId, sort, new Integer(page),
                new Byte(useCache ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1643,
                new Class[]{Integer.class, Integer.class, Integer.class, Integer.class, int.class, boolean.class},
                Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        // Every query parameter goes into the key, so calls that differ in any filter or page pass
        // different keys. A null filter turns into the text null; for example, type 1, sex null,
        // cityId 2, sort null and page 1 give
        // getTeamList?type=1&sex=null&cityId=2&sort=null&pageNO=1.
        String key = "getTeamList?type=" + type + "&sex=" + sex + "&cityId=" + cityId + "&sort=" + sort + "&pageNO=" + page;
        Type type2 = new TeamListType().getType();
        TeamService teamService = ApiClient.INSTANCE.create(TeamService.class);
        Observable ob = teamService != null ? teamService.getTeamList(type, sex, cityId, sort, page) : null;
        // The caller's useCache flag is passed through, while the last argument is true only when
        // page equals 1.
        return CacheStore.loadWithCache(key, type2, ob, useCache, page == 1);
    }

    public final Observable<HttpResult<Object>> praiseTeam(String teamId) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{teamId}, this, changeQuickRedirect, false, 1646,
                new Class[]{String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        TeamService teamService = ApiClient.INSTANCE.create(TeamService.class);
        // Like the other write calls, this goes to the server with no cache key and no Type.
        return teamService != null ? teamService.praiseTeam(teamId) : null;
    }

    public final Observable<HttpResult<Object>> releaseTeam(String date, int timeBlock,
                                                            int numLimit, int sexLimit, Integer cityId,
                                                            Integer themeId, int validHours, String remark, int hideOpposite) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{date, new Integer(timeBlock), new Integer(numLimit),
                new Integer(sexLimit), cityId, themeId, new Integer(validHours), remark, new Integer(hideOpposite)}, this,
                changeQuickRedirect, false, 1645,
                new Class[]{String.class, int.class, int.class, int.class, Integer.class, Integer.class, int.class,
                        String.class, int.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        TeamService teamService = ApiClient.INSTANCE.create(TeamService.class);
        // The argument order must match the service method exactly, because several neighbouring
        // parameters share the type int.
        return teamService != null ? teamService.releaseTeam(date, timeBlock, numLimit, sexLimit, cityId, themeId, validHours, remark, hideOpposite) : null;
    }

    public final Observable<HttpResult<Object>> deleteTeam(String teamId) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{teamId}, this, changeQuickRedirect, false, 1647,
                new Class[]{String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        TeamService teamService = ApiClient.INSTANCE.create(TeamService.class);
        return teamService != null ? teamService.deleteTeam(teamId) : null;
    }

    /**
     * Only the endpoint path differs between closeTeam and deleteTeam; both send the team id as
     * team_id.
     */
    public final Observable<HttpResult<Object>> closeTeam(String teamId) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{teamId}, this, changeQuickRedirect, false, 1648,
                new Class[]{String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        TeamService teamService = ApiClient.INSTANCE.create(TeamService.class);
        return teamService != null ? teamService.closeTeam(teamId) : null;
    }

    private interface TeamService {

        @GET("team.team/getthemes")
        Observable<HttpResult<CommonListEntity<TeamThemeEntity>>> getThemes();

        @GET("team.team/teamlist")
        Observable<HttpResult<MultiPageEntity<TeamListEntity>>> getTeamList(@Query("type") Integer type,
                                                                            @Query("sex") Integer sex, @Query("city_id") Integer cityId, @Query("sort") Integer sort, @Query("page") int page);

        @FormUrlEncoded
        @POST("team.team/dopraise")
        Observable<HttpResult<Object>> praiseTeam(@Field("team_id") String teamId);

        @FormUrlEncoded
        @POST("team.team/release")
        Observable<HttpResult<Object>> releaseTeam(@Field("date") String date, @Field("time_block") int timeBlock,
                                                   @Field("num_limit") int numLimit, @Field("sex_limit") int sexLimit, @Field("city_id") Integer cityId,
                                                   @Field("theme_id") Integer themeId, @Field("valid_hours") int validHours, @Field("remark") String remark, @Field("hide_opposite") int hideOpposite);

        @FormUrlEncoded
        @POST("team.team/deleteteam")
        Observable<HttpResult<Object>> deleteTeam(@Field("team_id") String teamId);

        @FormUrlEncoded
        @POST("team.team/closeTeam")
        Observable<HttpResult<Object>> closeTeam(@Field("team_id") String teamId);
    }
}

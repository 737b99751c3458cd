/*
 * Wraps five social-list and follow requests as RxJava Observables over a private Retrofit
 * interface from ApiClient. Each public method first offers its boxed arguments and its own id to
 * PatchProxy, and returns the proxied result when isSupported is set. The four list getters then
 * build a string cache key, pick a TypeToken for the response type and pass the network Observable
 * to CacheStore.loadWithCache, with the last flag true only on page 1. focusUser goes straight to
 * the network. Coordinates never enter any cache key, so they affect only the request itself.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.UserListEntity;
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
 * 用户列表相关
 */
public final class UserListModel {
    /**
     * Static hook handed to PatchProxy by every public method here, each with a distinct id from
     * 1707 to 1711.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private interface UserListApi {
        @GET("personal.social/myFans")
        Observable<HttpResult<MultiPageEntity<UserListEntity>>> fetchFansList(
                @Query("lng") Double lng,
                @Query("lat") Double lat,
                @Query("page") int page);

        @GET("sand.index/sandlist")
        Observable<HttpResult<MultiPageEntity<UserListEntity>>> fetchSandUserList(
                  @Query("lng") Double lng,
                  @Query("lat") Double lat,
                  @Query("sex") int sex,
                  @Query("sort") Integer sort,
                  @Query("online") Integer isOnline,
                  @Query("is_vip") Integer isAuth,
                  @Query("city_id") Integer cityId,
                  @Query("search") String search,
                  @Query("lng_fly") Double lngFly,
                  @Query("lat_fly") Double latFly,
                  @Query("often_my_city") Integer likeCity,
                  @Query("viewed_users") String viewUserId,
                  @Query("page") int page);

        @FormUrlEncoded
        @POST("personal.social/dofocus")
        Observable<HttpResult<Object>> focusUser(@Field("user_id") String userId,
                                                 @Field("type") int type);

        @GET("personal.social/myfocus")
        Observable<HttpResult<MultiPageEntity<UserListEntity>>> fetchFollowList(
                @Query("lng") Double lng,
                @Query("lat") Double lat,
                @Query("page") int page);

        @GET("personal.social/myvisitor")
        Observable<HttpResult<MultiPageEntity<UserListEntity>>> fetchVisitorList(
                @Query("lng") Double lng,
                @Query("lat") Double lat,
                @Query("page") int page);
    }

    /**
     * 获取粉丝列表
     */
    public final Observable<HttpResult<MultiPageEntity<UserListEntity>>> getFansList(
            Double lng, Double lat,
            int page) {
        // Arguments go to PatchProxy in parameter order with a matching class array; page is
        // autoboxed here but declared as int.class.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{lng, lat, page}, this, changeQuickRedirect, false, 1708,
                new Class[]{Double.class, Double.class, int.class},
                Observable.class);
        if (proxy.isSupported) {
            return (Observable) proxy.result;
        }
        // The key holds only the page, so page 2 fetched from two different locations maps to the
        // same entry, "getFansList?pageNO=2".
        String url = "getFansList?pageNO=" + page;
        Type type = new FansListType().getType();
        UserListApi userListApi = ApiClient.INSTANCE.create(UserListApi.class);
        // If ApiClient returns null, the request Observable is null, and that null is what
        // CacheStore receives.
        Observable<HttpResult<MultiPageEntity<UserListEntity>>> api = userListApi != null ? userListApi.fetchFansList(lng, lat, page) : null;

        // The final flag is page == 1: page 1 passes true, page 3 passes false.
        return CacheStore.loadWithCache(url, type, api, true, page == 1);
    }

    /**
     * 获取捞用户列表 (带缓存)
     */
    public final Observable<HttpResult<MultiPageEntity<UserListEntity>>> getSandUserList(
            Double lng,
            Double lat,
            int sex,
            Integer sort,
            Integer isOnline,
            Integer isAuth,
            Integer cityId,
            String search,
            Double lngFly,
            Double latFly,
            Integer likeCity,
            String viewUserId,
            int page,
            boolean forceRefresh) {
        // Primitive arguments are boxed for PatchProxy and listed in parameter order with their
        // declared classes under id 1707.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{
                lng, lat, Integer.valueOf(sex), sort, isOnline, isAuth, cityId, search, lngFly,
                latFly, likeCity, viewUserId, Integer.valueOf(page), Byte.valueOf(forceRefresh ? (byte) 1 : (byte) 0)
        }, this, changeQuickRedirect, false, 1707,
                new Class[]{
                        Double.class, Double.class, Integer.TYPE, Integer.class, Integer.class, Integer.class,
                        Integer.class, String.class, Double.class, Double.class, Integer.class, String.class,
                        Integer.TYPE, Boolean.TYPE},
                Observable.class);
        if (result.isSupported) {
            return (Observable) result.result;
        }
        // The key covers sex, sort, online, isAuth, cityId, search, likeCity and page, but not the
        // coordinates, the fly coordinates or viewUserId. A null boxed value is appended as the
        // text null, and search is appended unescaped; sex 2, sort 1, nothing else set and page 1
        // give
        // "getSandUserList?sex=2&sort=1&online=null&isAuth=null&cityId=null&keyword=null&oftenCity=null&pageNO=1".
        String key = "getSandUserList?sex=" + sex + "&sort=" + sort + "&online=" + isOnline + "&isAuth=" + isAuth
                + "&cityId=" + cityId + "&keyword=" + search + "&oftenCity=" + likeCity + "&pageNO=" + page;
        Type type = new SandUserListType().getType();
        UserListApi userListApi = ApiClient.INSTANCE.create(UserListApi.class);
        Observable<HttpResult<MultiPageEntity<UserListEntity>>> observable = userListApi != null
                ? userListApi.fetchSandUserList(
                        lng, lat, sex, sort, isOnline, isAuth, cityId, search, lngFly, latFly, likeCity, viewUserId, page
                ) : null;
        // The other list getters hard-code true in this slot, but this one forwards the caller's
        // forceRefresh; the last flag is again true only for page 1.
        return CacheStore.loadWithCache(key, type, observable, forceRefresh, page == 1);
    }

    /**
     * 关注某人
     */
    public final Observable<HttpResult<Object>> focusUser(String userId,
                                           int type) {
        // type is forwarded unchanged as the form field of the same name; PatchProxy sees it
        // boxed, with id 1711.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{userId, Integer.valueOf(type)}, this, changeQuickRedirect, false, 1711,
                new Class[]{String.class, Integer.TYPE},
                Observable.class);

        if (proxy.isSupported) {
            return (Observable) proxy.result;
        }
        UserListApi api = ApiClient.INSTANCE.create(UserListApi.class);
        // Not cached: the follow action goes straight to Retrofit, and null comes back if
        // ApiClient yields no proxy.
        return api != null ? api.focusUser(userId, type) : null;
    }

    /**
     * 获取关注列表
     */
    public final Observable<HttpResult<MultiPageEntity<UserListEntity>>> getFollowList(
            Double lng,
            Double lat,
            int page) {

        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{lng, lat, Integer.valueOf(page)}, this, changeQuickRedirect, false, 1709,
                new Class[]{Double.class, Double.class, Integer.TYPE},
                Observable.class);
        if (proxy.isSupported) {
            return (Observable) proxy.result;
        }
        // As with fans, only the page enters the key; page 4 gives "getFollowList?pageNO=4" for
        // every coordinate pair.
        String url = "getFollowList?pageNO=" + page;
        Type type = new FollowListType().getType();
        UserListApi listApi = ApiClient.INSTANCE.create(UserListApi.class);
        Observable<HttpResult<MultiPageEntity<UserListEntity>>> server = listApi != null ? listApi.fetchFollowList(lng, lat, page) : null;
        // Same call shape as getFansList: a fixed true flag, then true only when page is 1.
        return CacheStore.loadWithCache(url, type, server, true, page == 1);
    }

    /**
     * 访客列表
     */
    public final Observable<HttpResult<MultiPageEntity<UserListEntity>>> getVisitorList(Double lng, Double lat, int page) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{lng, lat, Integer.valueOf(page)}, this, changeQuickRedirect, false, 1710,
                new Class[]{Double.class, Double.class, Integer.TYPE},
                Observable.class);
        if (proxy.isSupported) {
            return (Observable) proxy.result;
        }
        // The key follows the other paged lists; page 1 gives "getVisitorList?pageNO=1" and also
        // sets the final flag to true in the call below.
        String url = "getVisitorList?pageNO=" + page;
        Type type = new VisitorListType().getType();
        UserListApi userListApi = ApiClient.INSTANCE.create(UserListApi.class);
        Observable<HttpResult<MultiPageEntity<UserListEntity>>> server = userListApi != null ? userListApi.fetchVisitorList(lng, lat, page) : null;
        return CacheStore.loadWithCache(url, type, server, true, page == 1);
    }

}

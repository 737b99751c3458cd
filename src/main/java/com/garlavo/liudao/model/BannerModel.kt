/*
 * Loads banners for the login screen, for a given banner position and for the user's first banner,
 * building a Retrofit interface through ApiClient on every call. The login and position lists go
 * through CacheStore.loadWithCache under a string key, along with a Gson type token that describes
 * the full response type. The first banner goes straight to the network with no cache step.
 */
package com.garlavo.liudao.model

import com.google.gson.reflect.TypeToken
import com.garlavo.liudao.cache.CacheStore
import com.garlavo.liudao.http.ApiClient
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.BannerListEntity
import com.garlavo.liudao.model.entity.CommonListEntity
import com.garlavo.liudao.model.entity.LoginBannerEntity
import com.garlavo.liudao.model.entity.UserBannerEntity
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

class BannerModel {
    private interface BannerApi {
        @GET("app.config/getLoginBanner")
        fun getLoginBanner(): Observable<HttpResult<Map<String, String>>>

        @GET("app.banner/getbanner")
        fun getBannerList(@Query("position") position: Int): Observable<HttpResult<CommonListEntity<BannerListEntity>>>

        @GET("app.banner/getFirstBanner")
        fun getFirstBanner(): Observable<HttpResult<UserBannerEntity>>
    }


    /**
     * Not nullable, so the result relies on CacheStore.loadWithCache accepting a possibly null
     * source.
     */
    fun getLoginBanners(): Observable<HttpResult<List<LoginBannerEntity>>> {
        // The anonymous TypeToken subclass keeps the nested generic type, which erasure would
        // otherwise drop, so that the cache call receives the full
        // HttpResult<List<LoginBannerEntity>> type.
        val type = object : TypeToken<HttpResult<List<LoginBannerEntity>>>() {}.type
        val api = ApiClient.create(BannerApi::class.java)
        // Turns the flat config map into three title/banner entries
        val source = api?.getLoginBanner()
                ?.map { result ->
                    val model: MutableList<LoginBannerEntity>? = result.data?.let {
                        mutableListOf<LoginBannerEntity>().apply {

                            this.add(LoginBannerEntity(
                                    it["login_title_1"] ?: "",
                                    it["login_banner_1"] ?: ""
                            ))
                            this.add(LoginBannerEntity(
                                    it["login_title_2"] ?: "",
                                    it["login_banner_2"] ?: ""
                            ))
                            this.add(LoginBannerEntity(
                                    it["login_title_3"] ?: "",
                                    it["login_banner_3"] ?: ""
                            ))
                        }
                    }
                    HttpResult<List<LoginBannerEntity>>(result.message, result.code, model)
                }
        // A fixed key with no refresh argument, unlike getBannerList, which forwards its caller's
        // refresh flag.
        return CacheStore.loadWithCache("getLoginBanner", type, source)
    }

    fun getBannerList(position: Int, refresh: Boolean): Observable<HttpResult<CommonListEntity<BannerListEntity>>> {
        // The position is part of the cache key, so each position has its own key; for example,
        // position 2 gives "getBannerList?position=2".
        val url = "getBannerList?position=$position"
        val type = object : TypeToken<HttpResult<CommonListEntity<BannerListEntity>>>() {}.type
        val api = ApiClient.create(BannerApi::class.java)
        val source = api?.getBannerList(position)
        return CacheStore.loadWithCache(url, type, source, refresh)
    }

    /**
     * Not cached; returns null when ApiClient.create gives no API instance.
     */
    fun getUserBanner(): Observable<HttpResult<UserBannerEntity>>? {
        val api = ApiClient.create(BannerApi::class.java)
        return api?.getFirstBanner()
    }
}

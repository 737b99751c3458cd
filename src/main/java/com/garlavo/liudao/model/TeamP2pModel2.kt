/*
 * Builds the network calls for a team P2P flow: starting one with an invitee, date, city, theme
 * and gift count, and reading publish info for a user. Each method first offers its arguments to
 * Robust's PatchProxy and returns the patch's result when the hook reports the call as supported.
 * Otherwise it builds a TeamP2pApi proxy through ApiClient and returns its Observable, or null
 * when ApiClient.create yields null. The initiate reply is narrowed by P2pIdExtractor to one id
 * string, while the info call goes through CacheStore.
 */
package com.garlavo.liudao.model

import com.google.gson.reflect.TypeToken
import com.garlavo.liudao.cache.CacheStore
import com.garlavo.liudao.http.ApiClient
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.TeamP2pPubEntity
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.lang.reflect.Type
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

class TeamP2pModel2 {
    fun initiateTeamP2P(invitee: String?, dateTime: String?, cityId: Int?, themeId: Int?, giftNum: Int): Observable<HttpResult<String>>? {
        // The class array mirrors the signature: the nullable Int? parameters are listed as boxed
        // Integer (javaObjectType), and the non-null giftNum as primitive int.
        val patchResult = PatchProxy.proxy(arrayOf<Any?>(invitee, dateTime, cityId, themeId, giftNum), this, changeQuickRedirect, false, 1668, arrayOf<Class<*>>(String::class.java, String::class.java, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.java), Observable::class.java)
        if (patchResult.isSupported) {
            return patchResult.result as Observable<HttpResult<String>>
        } else {
            // The raw reply's data is a string map, and mapping through P2pIdExtractor turns it
            // into HttpResult<String> before subscribers see it.
            return ApiClient.create(TeamP2pModel2.TeamP2pApi::class.java)?.initiateP2P(invitee, dateTime, cityId, themeId, giftNum)?.map(TeamP2pModel2.P2pIdExtractor)
        }
    }

    fun getTeamP2PPubInfo(userId: String?): Observable<HttpResult<TeamP2pPubEntity>>? {
        val patchResult = PatchProxy.proxy(arrayOf<Any?>(userId), this, changeQuickRedirect, false, 1667, arrayOf<Class<*>>(String::class.java), Observable::class.java)
        return if (patchResult.isSupported) {
            patchResult.result as Observable<HttpResult<TeamP2pPubEntity>>
        } else {
            // TypeToken keeps the full generic type, which erasure would otherwise drop, so the
            // cache can parse stored JSON back into HttpResult<TeamP2pPubEntity>.
            val type: Type = object : TypeToken<HttpResult<TeamP2pPubEntity>>() {}.type
            val initiateRequest = ApiClient.create(TeamP2pModel2.TeamP2pApi::class.java)?.getPubInfo(userId)
            // The key embeds userId, so each user gets a separate entry; a null id gives a key
            // ending in userId=null.
            CacheStore.loadWithCache("getTeamP2PPubInfo?userId=$userId", type, initiateRequest)
        }
    }

    /**
     * The initiate call is sent as a form body, while getPubInfo sends its single argument as the
     * invitee query parameter.
     */
    private interface TeamP2pApi {
        @FormUrlEncoded
        @POST(value = "team.teamp2p/initiate")
        fun initiateP2P(@Field("invitee") invitee: String?, @Field("date_time") dateTime: String?, @Field("city_id") cityId: Int?, @Field("theme_id") themeId: Int?, @Field("gift_num") giftNum: Int): Observable<HttpResult<Map<String, String>>>

        @GET(value = "team.teamp2p/getinfo")
        fun getPubInfo(@Query("invitee") invitee: String?): Observable<HttpResult<TeamP2pPubEntity>>
    }

    object P2pIdExtractor : Function<HttpResult<Map<String, String>>, HttpResult<String>> {
        override fun apply(t: HttpResult<Map<String, String>>): HttpResult<String> {
            val patchResult = PatchProxy.proxy(arrayOf<Any?>(t), this, changeQuickRedirect, false, 1669, arrayOf<Class<*>>(Object::class.java), Object::class.java)
            return if (patchResult.isSupported) patchResult.result as HttpResult<String> else extractP2pId(t)
        }

        fun extractP2pId(result: HttpResult<Map<String, String>>): HttpResult<String> {
            val patchResult = PatchProxy.proxy(arrayOf<Any?>(result), this, changeQuickRedirect, false, 1670, arrayOf<Class<*>>(HttpResult::class.java), HttpResult::class.java)
            // Message and code are copied unchanged. Data becomes the p2p_id entry, or null when
            // data is null or lacks that key; e.g. data {p2p_id: "42"} yields data "42".
            return if (patchResult.isSupported) patchResult.result as HttpResult<String> else HttpResult<String>(result.message, result.code, result.data?.get("p2p_id"))
        }

        /**
         * This hook is separate from the one in the class's companion object, so the extractor's
         * two methods are patched on their own.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

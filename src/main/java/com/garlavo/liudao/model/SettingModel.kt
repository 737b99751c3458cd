/*
 * Wraps the settings endpoints declared in SettingApi as plain methods. Each method builds the
 * service through ApiClient.create and returns its Observable, or null when create yields null.
 * Reads of push, album, team, privacy and auto-reply settings go through CacheStore.loadWithCache
 * with a string key and a Gson type token for the full HttpResult shape. Saves and the reply-text
 * calls go straight to the service. Several reads and saves share one server path and differ only
 * in the form fields they send.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.cache.CacheStore
import com.garlavo.liudao.http.ApiClient
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.AlbumSettingEntity
import com.garlavo.liudao.model.entity.AutoReplyEntity
import com.garlavo.liudao.model.entity.PrivacySettingEntity
import com.garlavo.liudao.model.entity.PushSettingEntity
import com.garlavo.liudao.model.entity.TeamSettingEntity
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

class SettingModel {

    fun getPushSetting(): Observable<HttpResult<PushSettingEntity>>? {
        // The TypeToken subclass exists only to hand over the parameterized
        // HttpResult<PushSettingEntity> type, which erased generics would otherwise lose.
        val type = PushSettingType().type
        val observable = ApiClient.create(SettingApi::class.java)
                ?.fetchPushSetting()
        return CacheStore.loadWithCache("getPushSetting", type, observable)
    }

    fun getAlbumSetting(albumType: Int): Observable<HttpResult<AlbumSettingEntity>>? {
        // albumType is built into the key so each album type gets its own entry; albumType 2 gives
        // getAlbumSetting?albumType=2.
        val key = "getAlbumSetting?albumType=$albumType"
        val type = AlbumSettingType().type
        val observable = ApiClient.create(SettingApi::class.java)
                ?.fetchAlbumSetting(albumType)
        return CacheStore.loadWithCache(key, type, observable)
    }

    fun saveAlbumSetting(albumType: Int, showType: Int, albumPay: String): Observable<HttpResult<Any>>? {
        // Posts to the same albumSetting path as fetchAlbumSetting, with show_type and album_pay
        // sent alongside album_type.
        return ApiClient.create(SettingApi::class.java)?.saveAlbumSetting(albumType, showType, albumPay)
    }

    fun saveTeamRecommendSetting(mainSwitch: Int?, focusOnly: Int?, myLocation: Int?, myOftenCity: Int?): Observable<HttpResult<Any>>? {
        return ApiClient.create(SettingApi::class.java)?.saveTeamRecommendSetting(mainSwitch, focusOnly, myLocation, myOftenCity)
    }

    /**
     * This is the only read that forwards a cacheFirst flag to loadWithCache; here it defaults to
     * true, and the other reads use loadWithCache's own default.
     */
    fun getTeamSetting(cacheFirst: Boolean = true): Observable<HttpResult<TeamSettingEntity>>? {
        val type = TeamSettingType().type
        val observable = ApiClient.create(SettingApi::class.java)
                ?.fetchTeamSetting()
        return CacheStore.loadWithCache("getTeamSetting", type, observable, cacheFirst)
    }

    fun getPrivacySetting(): Observable<HttpResult<PrivacySettingEntity>>? {
        val type = PrivacySettingType().type
        val observable = ApiClient.create(SettingApi::class.java)
                ?.fetchPrivacySetting()
        return CacheStore.loadWithCache("getPrivacySetting", type, observable)
    }

    /**
     * Every parameter defaults to null, so saveBaseSetting(showVideo = 1) sends only show_video
     * and leaves the other fields out of the form.
     */
    fun saveBaseSetting(showHeadimg: Int? = null, showHomepage: Int? = null, showVideo: Int? = null, videoPublic: Int? = null, showWechat: Int? = null, showDistance: Int? = null): Observable<HttpResult<Any>>? {
        return ApiClient.create(SettingApi::class.java)?.saveBaseSetting(showHeadimg, showHomepage, showVideo, videoPublic, showWechat, showDistance)
    }

    /**
     * Shares the changeswitch path with saveMute; any null switch is dropped from the form.
     */
    fun savePushSwitch(interact: Int?, income: Int?, impression: Int?, request: Int?, system: Int?, team: Int?, ice: Int?): Observable<HttpResult<Any>>? {
        return ApiClient.create(SettingApi::class.java)?.savePushSwitch(interact, income, impression, request, system, team, ice)
    }

    fun saveMute(mute: Int): Observable<HttpResult<Any>>? {
        return ApiClient.create(SettingApi::class.java)?.saveMute(mute)
    }

    fun getAutoReplySetting(): Observable<HttpResult<AutoReplyEntity>>? {
        val type = AutoReplySettingType().type
        val observable = ApiClient.create(SettingApi::class.java)
                ?.fetchAutoReplySetting()
        return CacheStore.loadWithCache("getAutoReplySetting", type, observable)
    }

    /**
     * Not cached. The raw response carries a string map, and ReplyTextMapper turns it into the
     * reply_text string.
     */
    fun getReplyText(userId: String, imStatus: Int): Observable<HttpResult<String>>? {
        return ApiClient.create(SettingApi::class.java)
                ?.fetchReplyText(userId, imStatus)
                ?.map(ReplyTextMapper)
    }

    fun saveAutoReply(replyText: String, isPrivate: Int, status: Int): Observable<HttpResult<Any>>? {
        return ApiClient.create(SettingApi::class.java)?.saveAutoReply(replyText, isPrivate, status)
    }

    fun sendReply(from: String, to: String): Observable<HttpResult<Any>>? {
        return ApiClient.create(SettingApi::class.java)?.sendReply(from, to)
    }

    /**
     * Posts to the same teamrecommendsetting path as fetchTeamSetting and
     * saveTeamRecommendSetting, but with gift_limit, p2p_accept and p2p_photo; null values are
     * dropped.
     */
    fun saveP2pSetting(giftLimit: Int?, p2pAccept: Int?, p2pPhoto: Int?): Observable<HttpResult<Any>>? {
        return ApiClient.create(SettingApi::class.java)?.saveP2pSetting(giftLimit, p2pAccept, p2pPhoto)
    }

    /**
     * Retrofit service interface; it is private, so only SettingModel obtains it through
     * ApiClient.create.
     */
    private interface SettingApi {

        @GET("setting.pushsetting/switchstatus")
        fun fetchPushSetting(): Observable<HttpResult<PushSettingEntity>>

        /**
         * Reading and saving album settings both POST to albumSetting; the read sends only
         * album_type.
         */
        @FormUrlEncoded
        @POST("setting.privacysetting/albumSetting")
        fun fetchAlbumSetting(@Field("album_type") albumType: Int): Observable<HttpResult<AlbumSettingEntity>>

        @FormUrlEncoded
        @POST("setting.privacysetting/albumSetting")
        fun saveAlbumSetting(@Field("album_type") albumType: Int, @Field("show_type") showType: Int, @Field("album_pay") albumPay: String): Observable<HttpResult<Any>>

        @POST("setting.pushsetting/teamrecommendsetting")
        fun fetchTeamSetting(): Observable<HttpResult<TeamSettingEntity>>

        @FormUrlEncoded
        @POST("setting.pushsetting/teamrecommendsetting")
        fun saveTeamRecommendSetting(@Field("main_switch") mainSwitch: Int?, @Field("focus_only") focusOnly: Int?, @Field("my_location") myLocation: Int?, @Field("my_often_city") myOftenCity: Int?): Observable<HttpResult<Any>>

        @POST("setting.privacysetting/basesetting")
        fun fetchPrivacySetting(): Observable<HttpResult<PrivacySettingEntity>>

        @FormUrlEncoded
        @POST("setting.privacysetting/basesetting")
        fun saveBaseSetting(@Field("show_headimg") showHeadimg: Int?, @Field("show_homepage") showHomepage: Int?, @Field("show_video") showVideo: Int?, @Field("video_public") videoPublic: Int?, @Field("show_wechat") showWechat: Int?, @Field("show_distance") showDistance: Int?): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("setting.pushsetting/changeswitch")
        fun savePushSwitch(@Field("interact") interact: Int?, @Field("income") income: Int?, @Field("impression") impression: Int?, @Field("request") request: Int?, @Field("system") system: Int?, @Field("team") team: Int?, @Field("ice") ice: Int?): Observable<HttpResult<Any>>

        /**
         * Sends only mute to the same changeswitch path that savePushSwitch uses.
         */
        @FormUrlEncoded
        @POST("setting.pushsetting/changeswitch")
        fun saveMute(@Field("mute") mute: Int): Observable<HttpResult<Any>>

        @POST("setting.imsetting/autoreply")
        fun fetchAutoReplySetting(): Observable<HttpResult<AutoReplyEntity>>

        /**
         * The response data is a string map, which getReplyText narrows through ReplyTextMapper.
         */
        @FormUrlEncoded
        @POST("setting.imsetting/getReplyText")
        fun fetchReplyText(@Field("user_id") userId: String, @Field("im_status") imStatus: Int): Observable<HttpResult<Map<String, String>>>

        @FormUrlEncoded
        @POST("setting.imsetting/autoreply")
        fun saveAutoReply(@Field("reply_text") replyText: String, @Field("is_private") isPrivate: Int, @Field("status") status: Int): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("setting.imsetting/sendreply")
        fun sendReply(@Field("from") from: String, @Field("to") to: String): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("setting.pushsetting/teamrecommendsetting")
        fun saveP2pSetting(@Field("gift_limit") giftLimit: Int?, @Field("p2p_accept") p2pAccept: Int?, @Field("p2p_photo") p2pPhoto: Int?): Observable<HttpResult<Any>>
    }
}

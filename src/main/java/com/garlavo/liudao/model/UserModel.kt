/*
 * Wraps the user-related HTTP endpoints: profile and login info, avatar and background changes,
 * nickname validation, feedback, position upload, screenshot reports and channel review data.
 * Every public method first passes its arguments to Robust's PatchProxy and returns the patch
 * result when the hook reports the call as supported. Otherwise it creates a UserApi proxy via
 * ApiClient on each call and returns the Retrofit Observable, or null if ApiClient.create gives
 * null. Only getBgImgs goes through CacheStore; every other method returns the direct network
 * Observable.
 */
package com.garlavo.liudao.model

import com.google.gson.reflect.TypeToken
import com.garlavo.liudao.cache.CacheStore
import com.garlavo.liudao.http.ApiClient
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.ChannelCheckEntity
import com.garlavo.liudao.model.entity.CommonListEntity
import com.garlavo.liudao.model.entity.LoginInfoEntity
import com.garlavo.liudao.model.entity.ScreenshotBackEntity
import com.garlavo.liudao.model.entity.UserBgListEntity
import com.garlavo.liudao.model.entity.UserInfoEntity
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import io.reactivex.Observable
import java.lang.reflect.Type
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

class UserModel {
    /**
     * The cache key is a fixed string with no parameters, so every caller shares one cached
     * background list.
     */
    fun getBgImgs(): Observable<HttpResult<CommonListEntity<UserBgListEntity>>>? {
        val patchResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 1699, arrayOf<Class<*>>(), Observable::class.java)
        return if (patchResult.isSupported) {
            patchResult.result as Observable<HttpResult<CommonListEntity<UserBgListEntity>>>
        } else {
            // TypeToken keeps the nested generic type so the cached JSON can be parsed back into
            // the list entity.
            val type: Type = object : TypeToken<HttpResult<CommonListEntity<UserBgListEntity>>>() {}.type
            val initiateRequest = ApiClient.create(UserModel.UserApi::class.java)?.getBgImgs()
            CacheStore.loadWithCache("getUserBgList", type, initiateRequest)
        }
    }

    fun channelExamine(city: String?, channel: String?, description: String?): Observable<HttpResult<ChannelCheckEntity>>? {
        val patchResult = PatchProxy.proxy(arrayOf<Any?>(city, channel, description), this, changeQuickRedirect, false, 1703, arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java), Observable::class.java)
        return if (patchResult.isSupported) {
            patchResult.result as Observable<HttpResult<ChannelCheckEntity>>
        } else {
            ApiClient.create(UserModel.UserApi::class.java)?.channelExamine(city, channel, description)
        }
    }

    fun reportScreenshot(isReadDestroy: Int?): Observable<HttpResult<ScreenshotBackEntity>>? {
        // The Int? parameter is listed as boxed Integer in the signature array, so a null value
        // can reach the hook as well.
        val patchResult = PatchProxy.proxy(arrayOf<Any?>(isReadDestroy), this, changeQuickRedirect, false, 1702, arrayOf<Class<*>>(Int::class.javaObjectType), Observable::class.java)
        return if (patchResult.isSupported) {
            patchResult.result as Observable<HttpResult<ScreenshotBackEntity>>
        } else {
            ApiClient.create(UserModel.UserApi::class.java)?.reportScreenshot(isReadDestroy)
        }
    }

    /**
     * Reads personal.home/myhome, which is a different endpoint from getLoginInfo's
     * user.user/getuserinfo.
     */
    fun getUserInfo(): Observable<HttpResult<UserInfoEntity>>? {
        val patchResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 1693, arrayOf<Class<*>>(), Observable::class.java)
        return if (patchResult.isSupported) {
            patchResult.result as Observable<HttpResult<UserInfoEntity>>
        } else {
            return ApiClient.create(UserModel.UserApi::class.java)?.getUserInfo()

        }
    }

    fun changeHead(headImg: String?, headImgBlur: String?, headImgOrigin: String?, hide: Int, persist: Int): Observable<HttpResult<Any>>? {
        // hide and persist are non-null, so they appear as primitive int in the class array and
        // are always sent in the form.
        val patchResult = PatchProxy.proxy(arrayOf<Any?>(headImg, headImgBlur, headImgOrigin, hide, persist), this, changeQuickRedirect, false, 1694, arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java, Int::class.java, Int::class.java), Observable::class.java)
        return if (patchResult.isSupported) {
            patchResult.result as Observable<HttpResult<Any>>
        } else {
            ApiClient.create(UserModel.UserApi::class.java)?.changeHead(headImg, headImgBlur, headImgOrigin, hide, persist)

        }
    }

    fun modifyProfile(nickname: String? = null, wechat: String? = null, birth: String? = null, height: Int? = null, weight: Int? = null, jobId: Int? = null, degree: String? = null, styleId: Int? = null, appearCity: String? = null, sentence: String? = null, skin: String? = null, shoeSize: Int? = null, cupSize: String? = null, clothingSize: String? = null, aboutMe: String? = null, qqSn: String? = null): Observable<HttpResult<Any>>? {
        // The class list keeps the same order as the sixteen parameters, with the Int? ones as
        // boxed Integer and the rest as String.
        val patchResult = PatchProxy.proxy(arrayOf<Any?>(nickname, wechat, birth, height, weight, jobId, degree, styleId, appearCity, sentence, skin, shoeSize, cupSize, clothingSize, aboutMe, qqSn), this, changeQuickRedirect, false, 1695, arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, String::class.java, Int::class.javaObjectType, String::class.java, String::class.java, String::class.java, Int::class.javaObjectType, String::class.java, String::class.java, String::class.java, String::class.java), Observable::class.java)
        return if (patchResult.isSupported) {
            patchResult.result as Observable<HttpResult<Any>>
        } else {
            ApiClient.create(UserModel.UserApi::class.java)?.modifyProfile(nickname, wechat, birth, height, weight, jobId, degree, styleId, appearCity, sentence, skin, shoeSize, cupSize, clothingSize, aboutMe, qqSn)

        }
    }

    fun feedback(text: String?, contact: String?, images: String?): Observable<HttpResult<Any>>? {
        val patchResult = PatchProxy.proxy(arrayOf<Any?>(text, contact, images), this, changeQuickRedirect, false, 1701, arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java), Observable::class.java)
        return if (patchResult.isSupported) {
            patchResult.result as Observable<HttpResult<Any>>
        } else {
            ApiClient.create(UserModel.UserApi::class.java)?.feedback(text, contact, images)

        }
    }

    /**
     * nickname is non-null both here and in UserApi, so the form field is always present.
     */
    fun validNick(nickname: String): Observable<HttpResult<Any>>? {
        val patchResult = PatchProxy.proxy(arrayOf<Any?>(nickname), this, changeQuickRedirect, false, 1698, arrayOf<Class<*>>(String::class.java), Observable::class.java)
        return if (patchResult.isSupported) {
            patchResult.result as Observable<HttpResult<Any>>
        } else {
            ApiClient.create(UserModel.UserApi::class.java)?.validNick(nickname)

        }
    }

    fun changeBgImg(id: Int?): Observable<HttpResult<Any>>? {
        val patchResult = PatchProxy.proxy(arrayOf<Any?>(id), this, changeQuickRedirect, false, 1700, arrayOf<Class<*>>(Int::class.javaObjectType), Observable::class.java)
        return if (patchResult.isSupported) {
            patchResult.result as Observable<HttpResult<Any>>
        } else {
            ApiClient.create(UserModel.UserApi::class.java)?.changeBgImg(id)

        }
    }

    /**
     * lng and lat are primitive doubles and are listed in that order, lng first. Null city fields
     * are left out of the form.
     */
    fun upPosition(lng: Double, lat: Double, cityId: String?, cityName: String?): Observable<HttpResult<Any>>? {
        val patchResult = PatchProxy.proxy(arrayOf<Any?>(lng, lat, cityId, cityName), this, changeQuickRedirect, false, 1697, arrayOf<Class<*>>(Double::class.java, Double::class.java, String::class.java, String::class.java), Observable::class.java)
        return if (patchResult.isSupported) {
            patchResult.result as Observable<HttpResult<Any>>
        } else {
            ApiClient.create(UserModel.UserApi::class.java)?.upPosition(lng, lat, cityId, cityName)

        }
    }

    /**
     * Reads user.user/getuserinfo directly with no caching, so each subscription reaches the
     * server.
     */
    fun getLoginInfo(): Observable<HttpResult<LoginInfoEntity>>? {
        val patchResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 1692, arrayOf<Class<*>>(), Observable::class.java)
        return if (patchResult.isSupported) {
            patchResult.result as Observable<HttpResult<LoginInfoEntity>>
        } else {
            ApiClient.create(UserModel.UserApi::class.java)?.getLoginInfo()
        }
    }

    private interface UserApi {
        @GET(value = "user.user/getuserinfo")
        fun getLoginInfo(): Observable<HttpResult<LoginInfoEntity>>

        @FormUrlEncoded
        @POST(value = "user.position/upposition")
        fun upPosition(@Field("lng") lng: Double, @Field("lat") lat: Double, @Field("city_id") cityId: String?, @Field("city_name") cityName: String?): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST(value = "user.user/changebgimg")
        fun changeBgImg(@Field("id") id: Int?): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST(value = "user.user/validnick")
        fun validNick(@Field("nickname") nickname: String): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST(value = "app.feedback/feedback")
        fun feedback(@Field("text") text: String?, @Field("contact") contact: String?, @Field("images") images: String?): Observable<HttpResult<Any>>

        /**
         * Field names use snake_case on the wire, e.g. jobId goes as job_id and qqSn as qq_sn.
         */
        @FormUrlEncoded
        @POST(value = "user.user/modifyProfile")
        fun modifyProfile(@Field("nickname") nickname: String?, @Field("wechat") wechat: String?, @Field("birth") birth: String?, @Field("height") height: Int?, @Field("weight") weight: Int?, @Field("job_id") jobId: Int?, @Field("degree") degree: String?, @Field("style_id") styleId: Int?, @Field("appear_city") appearCity: String?, @Field("sentence") sentence: String?, @Field("skin") skin: String?, @Field("shoe_size") shoeSize: Int?, @Field("cup_size") cupSize: String?, @Field("clothing_size") clothingSize: String?, @Field("about_me") aboutMe: String?, @Field("qq_sn") qqSn: String?): Observable<HttpResult<Any>>

        /**
         * The three image arguments go as headimg, headimg_blur and headimg_origin, in the same
         * order as in changeHead.
         */
        @FormUrlEncoded
        @POST(value = "user.user/changehead")
        fun changeHead(@Field("headimg") headImg: String?, @Field("headimg_blur") headImgBlur: String?, @Field("headimg_origin") headImgOrigin: String?, @Field("hide") hide: Int, @Field("persist") persist: Int): Observable<HttpResult<Any>>

        @GET(value = "personal.home/myhome")
        fun getUserInfo(): Observable<HttpResult<UserInfoEntity>>

        @FormUrlEncoded
        @POST(value = "app.alarm/reportscreenshot")
        fun reportScreenshot(@Field("is_read_destroy") isReadDestroy: Int?): Observable<HttpResult<ScreenshotBackEntity>>

        @FormUrlEncoded
        @POST(value = "user.user/channelExamineData")
        fun channelExamine(@Field("city") city: String?, @Field("channel") channel: String?, @Field("description") description: String?): Observable<HttpResult<ChannelCheckEntity>>

        /**
         * This is the only endpoint whose result is cached, through getBgImgs.
         */
        @GET(value = "common/getbgimgs")
        fun getBgImgs(): Observable<HttpResult<CommonListEntity<UserBgListEntity>>>
    }

    /**
     * This is the hook passed to every PatchProxy.proxy call in UserModel's methods.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

/*
 * Exposes the account-security endpoints as form-encoded POST calls: SMS code request, login,
 * password change, password reset and mobile binding. Each public method builds the API through
 * ApiClient and passes its arguments unchanged to one interface method, returning null when no API
 * instance is available. Nothing is cached or transformed, so callers get the raw HttpResult
 * stream and must subscribe to it for the request to be sent.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.http.ApiClient
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.LoginInfoEntity
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

class SecurityModel {

    private interface SecurityApi {
        /**
         * ticket and rand_str are nullable, and Retrofit leaves out a form field whose value is
         * null, so the request can carry the mobile number alone.
         */
        @POST("user.security/getsmscode")
        @FormUrlEncoded
        fun getSmsCode(
                @Field("mobile") mobile: String,
                @Field("ticket") ticket: String?,
                @Field("rand_str") randStr: String?
        ): Observable<HttpResult<Any>>

        @POST("user.security/resetpassword")
        @FormUrlEncoded
        fun resetPassword(
                @Field("mobile") mobile: String?,
                @Field("sms_code") smsCode: String?,
                @Field("password") password: String
        ): Observable<HttpResult<Any>>

        /**
         * Every credential field is nullable, so this one request shape covers several credential
         * combinations next to the integer type; null fields are left out of the form.
         */
        @POST("user.security/login")
        @FormUrlEncoded
        fun login(
                @Field("loginToken") loginToken: String?,
                @Field("mobile") mobile: String?,
                @Field("sms_code") smsCode: String?,
                @Field("password") password: String?,
                @Field("openid") openid: String?,
                @Field("code") code: String?,
                @Field("type") type: Int
        ): Observable<HttpResult<LoginInfoEntity>>

        /**
         * Called by changePassword; old_password may be null and is then omitted from the form.
         */
        @POST("user.security/setPassword")
        @FormUrlEncoded
        fun setPassword(
                @Field("old_password") oldPsd: String?,
                @Field("password") newPsd: String
        ): Observable<HttpResult<Any>>

        @POST("user.security/bindmobile")
        @FormUrlEncoded
        fun bindMobile(
                @Field("mobile") mobile: String?,
                @Field("sms_code") smsCode: String?
        ): Observable<HttpResult<Any>>
    }


    fun getSmsCode(phone: String, ticket: String?, randomStr: String?): Observable<HttpResult<Any>>? {
        val api = ApiClient.create(SecurityApi::class.java)
        return api?.getSmsCode(phone, ticket, randomStr)
    }

    /**
     * Arguments are passed by position in the interface's order; since mobile, smsCode and passwd
     * are all String?, swapping two of them would still compile.
     */
    fun login(
            loginToken: String?,
            mobile: String?,
            smsCode: String?,
            passwd: String?,
            openid: String?,
            code: String?,
            type: Int
    ): Observable<HttpResult<LoginInfoEntity>>? {
        val api = ApiClient.create(SecurityApi::class.java)
        return api?.login(loginToken, mobile, smsCode, passwd, openid, code, type)
    }


    /**
     * 修改密码
     */
    fun changePassword(original: String?, newPassword: String): Observable<HttpResult<Any>>? {
        val api = ApiClient.create(SecurityApi::class.java)
        return api?.setPassword(original, newPassword)
    }

    fun bindMobile(mobile: String?, smsCode: String?): Observable<HttpResult<Any>>? {
        val api = ApiClient.create(SecurityApi::class.java)
        return api?.bindMobile(mobile, smsCode)
    }

    /**
     * Sends the new password together with the SMS code for the given phone; only password is
     * non-null.
     */
    fun resetPassword(phone: String?, smsCode: String?, password: String): Observable<HttpResult<Any>>? {
        val api = ApiClient.create(SecurityApi::class.java)
        return api?.resetPassword(phone, smsCode, password)
    }
}

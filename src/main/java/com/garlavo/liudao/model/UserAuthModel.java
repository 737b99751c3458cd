/*
 * Calls the user.identify endpoints to read identity status, send an auth_type to initidentity,
 * submit car and document details, upload a verification video and read car data for an auth_type.
 * Each of the five public methods first offers its arguments to the Robust PatchProxy hook and
 * returns the hook's result when isSupported is set; otherwise it asks ApiClient for the Retrofit
 * service and returns null if none comes back. upAuthVideo takes one argument fewer than its
 * endpoint and fills the last field itself.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.CarAuthEntity;
import com.garlavo.liudao.model.entity.UserAuthEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 用户认证数据模型
 * <p>
 * 主要实现：
 * 用户身份认证：
 * 用户车友认证：
 */
public final class UserAuthModel {
    /**
     * Robust hook handle shared by all instances and read at the start of every public method.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private interface UserAuthService {

        /**
         * A POST that carries no parameters, unlike the other endpoints here, which are
         * form-encoded.
         */
        @POST("user.identify/identifyinfo")
        Observable<HttpResult<UserAuthEntity>> getIdentifyInfo();

        @FormUrlEncoded
        @POST("user.identify/initidentity")
        Observable<HttpResult<UserAuthEntity>> initIdentity(@Field("auth_type") int auth_type);

        /**
         * brand_id and car_id are boxed Integer, so either may be null and a null field is left
         * out of the form body; the six picture and id strings are sent as given.
         */
        @POST("user.identify/carauthProfile")
        @FormUrlEncoded
        Observable<HttpResult<Object>> carAuthProfile(@Field("brand_id") Integer brand_id, @Field("car_id") Integer car_id,
                                                      @Field("auth_id") String auth_id, @Field("steering_pic") String steering_pic,
                                                      @Field("license_front") String license_front, @Field("license_back") String license_back,
                                                      @Field("idcard_front") String idcard_front, @Field("idcard_back") String idcard_back);

        /**
         * Five form fields; seconds, show_video and video_public are ints written as decimal text.
         */
        @FormUrlEncoded
        @POST("user.identify/upauthvideo")
        Observable<HttpResult<Object>> upAuthVideo(@Field("video") String video, @Field("cover") String cover,
                                                   @Field("seconds") int seconds, @Field("show_video") int show_video, @Field("video_public") int video_public);

        /**
         * Sends the same auth_type field as initidentity but to carauth, and the reply is read as
         * a CarAuthEntity.
         */
        @FormUrlEncoded
        @POST("user.identify/carauth")
        Observable<HttpResult<CarAuthEntity>> getCarAuth(@Field("auth_type") int auth_type);

    }

    /**
     * 获取用户认证状态
     */
    public final Observable<HttpResult<UserAuthEntity>> getIdentifyInfo() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1680, new Class[0], Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        UserAuthService identifyInfoService = ApiClient.INSTANCE.create(UserAuthService.class);
        return identifyInfoService != null ? identifyInfoService.getIdentifyInfo() : null;
    }

    /**
     * 身份认证信息初始化
     */
    public final Observable<HttpResult<UserAuthEntity>> initIdentity(int auth_type) {
        // auth_type is boxed for the hook's Object[] while Integer.TYPE in the Class[] records the
        // primitive parameter.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(auth_type)}, this, changeQuickRedirect, false, 1681, new Class[]{Integer.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        UserAuthService initIdentityService = ApiClient.INSTANCE.create(UserAuthService.class);
        return initIdentityService != null ? initIdentityService.initIdentity(auth_type) : null;

    }

    /**
     * 车友认证（车辆信息提交）
     */
    public final Observable<HttpResult<Object>> carAuthProfile(Integer brand_id, Integer car_id, String auth_id, String steering_pic, String license_front, String license_back, String idcard_front, String idcard_back) {
        // The Object[] and Class[] list all eight parameters in declaration order; adding a field
        // means changing both arrays, the interface method and the call below together.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{brand_id, car_id, auth_id, steering_pic, license_front, license_back, idcard_front, idcard_back}, this, changeQuickRedirect, false, 1682, new Class[]{Integer.class, Integer.class, String.class, String.class, String.class, String.class, String.class, String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        UserAuthService carAuthProfileService = ApiClient.INSTANCE.create(UserAuthService.class);
        return carAuthProfileService != null ? carAuthProfileService.carAuthProfile(brand_id, car_id, auth_id, steering_pic, license_front, license_back, idcard_front, idcard_back) : null;
    }

    /**
     * 上传认证视频
     */
    public final Observable<HttpResult<Object>> upAuthVideo(String video, String cover, int seconds, int show_video) {
        // The hook sees only the four caller arguments; video_public is not among them.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{video, cover, new Integer(seconds), new Integer(show_video)}, this, changeQuickRedirect, false, 1684, new Class[]{String.class, String.class, Integer.TYPE, Integer.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        UserAuthService upAuthVideoService = ApiClient.INSTANCE.create(UserAuthService.class);
        // video_public is fixed at 0 here, so upAuthVideo(v, c, 15, 1) posts seconds=15,
        // show_video=1 and video_public=0.
        return upAuthVideoService != null ? upAuthVideoService.upAuthVideo(video, cover, seconds, show_video, 0) : null;
    }

    /**
     * 车友认证信息
     */
    public final Observable<HttpResult<CarAuthEntity>> getCarAuth(int auth_type) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(auth_type)}, this, changeQuickRedirect, false, 1683, new Class[]{Integer.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        UserAuthService carAuthService = ApiClient.INSTANCE.create(UserAuthService.class);
        // A null service makes this return null rather than an Observable, as in the other
        // methods.
        return carAuthService != null ? carAuthService.getCarAuth(auth_type) : null;
    }
}

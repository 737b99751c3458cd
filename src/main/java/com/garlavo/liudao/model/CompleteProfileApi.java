/*
 * Submits the profile-completion flow to the server one part at a time, as form-encoded POSTs that
 * all go to user.user/completeprofile and differ only in their fields and a numeric step value.
 * Each public complete* method gets a ProfileService from ApiClient.INSTANCE and returns null when
 * that gives null. Otherwise it hands the service, the caller's values, a step of 0 and a one-bit
 * mask to the matching static helper in ProfileServiceDefaultImpls. That helper sees the mask bit
 * set, swaps the 0 for the part's fixed step number, calls the service method and returns its
 * Observable of HttpResult<LoginInfoEntity> unchanged.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.LoginInfoEntity;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Holds no state; each call builds its own service, so nothing on the client side ties one profile
 * step to another or forces an order between them.
 */
public final class CompleteProfileApi {

    private interface ProfileService {
        @FormUrlEncoded
        @POST("user.user/completeprofile")
        Observable<HttpResult<LoginInfoEntity>> updateSex(@Field("sex")int sex, @Field("face_img")String faceImg, @Field("city_id")String cityId, @Field("step")int step);
        /**
         * Boxed Integer height and weight let a caller pass null to omit either field, whereas
         * step, a primitive int, is always sent.
         */
        @FormUrlEncoded
        @POST("user.user/completeprofile")
        Observable<HttpResult<LoginInfoEntity>> updateBody(@Field("height")Integer height, @Field("weight")Integer weight, @Field("step")int step);
        @FormUrlEncoded
        @POST("user.user/completeprofile")
        Observable<HttpResult<LoginInfoEntity>> updateStyle(@Field("style_id")Integer styleId, @Field("step")int step);
        @FormUrlEncoded
        @POST("user.user/completeprofile")
        Observable<HttpResult<LoginInfoEntity>> updateInviteCode(@Field("invite_code")String inviteCode, @Field("step")int step);
        @FormUrlEncoded
        @POST("user.user/completeprofile")
        Observable<HttpResult<LoginInfoEntity>> updateBirthday(@Field("birth")String birthday, @Field("step")int step);
        /**
         * shoe_size is a primitive int and so is always sent, while each String size can be left
         * out by passing null.
         */
        @FormUrlEncoded
        @POST("user.user/completeprofile")
        Observable<HttpResult<LoginInfoEntity>> updateSize(@Field("skin")String skin, @Field("shoe_size")int shoeSize, @Field("cup_size")String cupSize, @Field("clothing_size")String clothingSize, @Field("step") int step);
        @FormUrlEncoded
        @POST("user.user/completeprofile")
        Observable<HttpResult<LoginInfoEntity>> updateName(@Field("nickname") String nickname, @Field("wechat") String wechat, @Field("hide") int hide, @Field("step") int step);
        /**
         * Sends three image references plus hide; any of the three that is null is left out of the
         * form.
         */
        @FormUrlEncoded
        @POST("user.user/completeprofile")
        Observable<HttpResult<LoginInfoEntity>> updateAvatar(@Field("headimg") String headimg, @Field("headimg_blur") String headimg_blur, @Field("headimg_origin") String headimg_origin, @Field("hide") int hide, @Field("step") int step);
        @FormUrlEncoded
        @POST("user.user/completeprofile")
        Observable<HttpResult<LoginInfoEntity>> updateAlbum(@Field("source") String source, @Field("step") int step);
        @FormUrlEncoded
        @POST("user.user/completeprofile")
        Observable<HttpResult<LoginInfoEntity>> updateJob(@Field("job_id")Integer jobId, @Field("step")int step);
        /**
         * city_ids is a single String, so several ids have to be packed into that one value by the
         * caller.
         */
        @FormUrlEncoded
        @POST("user.user/completeprofile")
        Observable<HttpResult<LoginInfoEntity>> updateRange(@Field("city_ids")String cityIds, @Field("step")int step);
        @FormUrlEncoded
        @POST("user.user/completeprofile")
        Observable<HttpResult<LoginInfoEntity>> updateLabel(@Field("about_me")String aboutMe, @Field("step")int step);

        // Each request's default step is used where its bit is set in the mask
        final class ProfileServiceDefaultImpls {

            /**
             * In every helper the mask bit tested is 1 shifted left by the step parameter's
             * position among the data arguments: here sex, faceImg and cityId take bits 1, 2 and
             * 4, so step tests 8. completeSex passes step 0 with mask 8, and 8 & 8 is non-zero, so
             * step 1 is sent; a mask without bit 8 would send the caller's step as given.
             */
            @FormUrlEncoded
            @POST("user.user/completeprofile")
            public static Observable updateSex(ProfileService service, int sex, String faceImg, String cityId, int step, int mask, Object marker){
                // A non-null marker always aborts with UnsupportedOperationException before any
                // request is built; every caller in this class passes null.
                if (marker != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: completeSex");
                }
                return service.updateSex(sex, faceImg, cityId, (mask & 8) != 0 ? 1 : step);
            }

            @FormUrlEncoded
            @POST("user.user/completeprofile")
            public static Observable updateStyle(ProfileService service, Integer styleId, int step, int mask, Object marker){
                if (marker != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: completeStyle");
                }
                // Step 5; with only styleId ahead of step, the step bit is 2.
                return service.updateStyle(styleId, (mask & 2) != 0 ? 5 : step);
            }

            @FormUrlEncoded
            @POST("user.user/completeprofile")
            public static Observable updateBody(ProfileService service, Integer height, Integer weight, int step, int mask, Object marker){
                if (marker != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: completeBody");
                }
                // Height and weight hold bits 1 and 2, so the step bit is 4, and completeBody's
                // mask 4 yields step 4.
                return service.updateBody(height, weight, (mask & 4) != 0 ? 4 : step);
            }

            @FormUrlEncoded
            @POST("user.user/completeprofile")
            public static Observable updateInviteCode(ProfileService service, String inviteCode, int step, int mask, Object marker){
                if (marker != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: completeInviteCode");
                }
                // Step 2; mask 2 from completeInviteCode turns the passed 0 into 2.
                return service.updateInviteCode(inviteCode, (mask & 2) != 0 ? 2 : step);
            }

            @FormUrlEncoded
            @POST("user.user/completeprofile")
            public static Observable updateSize(ProfileService service, String skin, int shoeSize, String cupSize, String clothingSize, int step, int mask, Object marker){
                if (marker != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: completeSize");
                }
                // Four data arguments put step at bit 0x10, which is exactly the mask of 16 that
                // completeSize passes.
                return service.updateSize(skin, shoeSize, cupSize, clothingSize, (mask & 0x10) != 0 ? 12 : step);
            }

            @FormUrlEncoded
            @POST("user.user/completeprofile")
            public static Observable updateName(ProfileService service, String nickname, String wechat, int hide, int step, int mask, Object marker){
                if (marker != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: completeName");
                }
                // Step 9; the bit is 8 because nickname, wechat and hide come first.
                return service.updateName(nickname, wechat, hide, (mask & 8) != 0 ? 9 : step);
            }

            @FormUrlEncoded
            @POST("user.user/completeprofile")
            public static Observable updateAvatar(ProfileService service, String headimg, String headimg_blur, String headimg_origin, int hide, int step, int mask, Object marker){
                if (marker != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: completeAvatar");
                }
                // Step 10; the four avatar arguments push the step bit up to 0x10.
                return service.updateAvatar(headimg, headimg_blur, headimg_origin, hide, (mask & 0x10) != 0 ? 10 : step);
            }

            @FormUrlEncoded
            @POST("user.user/completeprofile")
            public static Observable updateJob(ProfileService service, Integer jobId, int step, int mask, Object marker){
                if (marker != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: completeJob");
                }
                // Step 7 for the job id; a null jobId is simply omitted from the form.
                return service.updateJob(jobId, (mask & 2) != 0 ? 7 : step);
            }

            @FormUrlEncoded
            @POST("user.user/completeprofile")
            public static Observable updateBirthday(ProfileService service, String birthday, int step, int mask, Object marker){
                if (marker != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: completeBirthday");
                }
                // Step 3; the birthday String goes out under the field name birth.
                return service.updateBirthday(birthday, (mask & 2) != 0 ? 3 : step);
            }

            @FormUrlEncoded
            @POST("user.user/completeprofile")
            public static Observable updateRange(ProfileService service, String cityIds, int step, int mask, Object marker){
                if (marker != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: completeRange");
                }
                // Step 6 for the city range.
                return service.updateRange(cityIds, (mask & 2) != 0 ? 6 : step);
            }

            @FormUrlEncoded
            @POST("user.user/completeprofile")
            public static Observable updateLabel(ProfileService service, String aboutMe, int step, int mask, Object marker){
                if (marker != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: completeLabel");
                }
                // Step 8; the about_me text is passed on unchanged.
                return service.updateLabel(aboutMe, (mask & 2) != 0 ? 8 : step);
            }

            @FormUrlEncoded
            @POST("user.user/completeprofile")
            public static Observable updateAlbum(ProfileService service, String source, int step, int mask, Object marker){
                if (marker != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: completeAlbum");
                }
                // Step 11 for the album source.
                return service.updateAlbum(source, (mask & 2) != 0 ? 11 : step);
            }
        }

    }

    // Bits 2 and 4 of the mask replace faceImg and cityId with null
    public static Observable completeSexWithDefaults(CompleteProfileApi api, int sex, String faceImg, String cityId, int mask, Object marker){
        // Example: mask 6 with faceImg "a" and cityId "b" gives 6 & 2 = 2 and 6 & 4 = 4, so
        // completeSex receives null for both and the form carries only sex and step 1. Bit 1 is
        // never tested, so sex always passes through, and marker is ignored here.
        return api.completeSex(sex, (mask & 2) != 0 ? null : faceImg, (mask & 4) != 0 ? null : cityId);
    }

    /**
     * Returns null instead of an Observable when ApiClient.INSTANCE.create gives null, so callers
     * have to check before subscribing; every complete* method below behaves the same way.
     */
    public final Observable<HttpResult<LoginInfoEntity>> completeSex(int sex, String faceImg, String cityId){
        ProfileService service = ApiClient.INSTANCE.create(ProfileService.class);
        return service == null ? null : ProfileService.ProfileServiceDefaultImpls.updateSex(service,sex,faceImg,cityId, 0, 8, null);
    }

    /**
     * Mask 4 makes the helper send step 4; a null height or weight is left out of the form.
     */
    public final Observable<HttpResult<LoginInfoEntity>> completeBody(Integer height, Integer weight){
        ProfileService service = ApiClient.INSTANCE.create(ProfileService.class);
        return service == null ? null : ProfileService.ProfileServiceDefaultImpls.updateBody(service,height, weight, 0, 4, null);
    }

    public final Observable<HttpResult<LoginInfoEntity>> completeStyle(Integer styleId){
        ProfileService service = ApiClient.INSTANCE.create(ProfileService.class);
        return service == null ? null : ProfileService.ProfileServiceDefaultImpls.updateStyle(service,styleId, 0, 2, null);
    }

    public final Observable<HttpResult<LoginInfoEntity>> completeInviteCode(String inviteCode){
        ProfileService service = ApiClient.INSTANCE.create(ProfileService.class);
        return service == null ? null : ProfileService.ProfileServiceDefaultImpls.updateInviteCode(service,inviteCode, 0, 2, null);
    }

    public final Observable<HttpResult<LoginInfoEntity>> completeBirthday(String birthday){
        ProfileService service = ApiClient.INSTANCE.create(ProfileService.class);
        return service == null ? null : ProfileService.ProfileServiceDefaultImpls.updateBirthday(service,birthday, 0, 2, null);
    }

    /**
     * Sends skin, shoe_size, cup_size and clothing_size as step 12.
     */
    public final Observable<HttpResult<LoginInfoEntity>> completeSize(String skin, int shoeSize, String cupSize, String clothingSize){
        ProfileService service = ApiClient.INSTANCE.create(ProfileService.class);
        return service == null ? null : ProfileService.ProfileServiceDefaultImpls.updateSize(service,skin, shoeSize, cupSize, clothingSize, 0, 16, null);
    }

    /**
     * hide goes through untouched; mask 8 makes the helper send step 9.
     */
    public final Observable<HttpResult<LoginInfoEntity>> completeName(String nickname, String wechat, int hide){
        ProfileService service = ApiClient.INSTANCE.create(ProfileService.class);
        return service == null ? null : ProfileService.ProfileServiceDefaultImpls.updateName(service,nickname, wechat, hide, 0, 8, null);
    }

    /**
     * Mask 16 makes the helper send step 10 with the three image values and hide.
     */
    public final Observable<HttpResult<LoginInfoEntity>> completeAvatar(String headimg, String headimg_blur, String headimg_origin, int hide){
        ProfileService service = ApiClient.INSTANCE.create(ProfileService.class);
        return service == null ? null : ProfileService.ProfileServiceDefaultImpls.updateAvatar(service,headimg, headimg_blur, headimg_origin, hide, 0, 16, null);
    }

    public final Observable<HttpResult<LoginInfoEntity>> completeJob(Integer jobId){
        ProfileService service = ApiClient.INSTANCE.create(ProfileService.class);
        return service == null ? null : ProfileService.ProfileServiceDefaultImpls.updateJob(service,jobId, 0, 2, null);
    }

    public final Observable<HttpResult<LoginInfoEntity>> completeRange(String cityIds){
        ProfileService service = ApiClient.INSTANCE.create(ProfileService.class);
        return service == null ? null : ProfileService.ProfileServiceDefaultImpls.updateRange(service,cityIds, 0, 2, null);
    }

    public final Observable<HttpResult<LoginInfoEntity>> completeLabel(String aboutMe){
        ProfileService service = ApiClient.INSTANCE.create(ProfileService.class);
        return service == null ? null : ProfileService.ProfileServiceDefaultImpls.updateLabel(service,aboutMe, 0, 2, null);
    }

    /**
     * Mask 2 makes the helper send step 11 together with source.
     */
    public final Observable<HttpResult<LoginInfoEntity>> completeAlbum(String source){
        ProfileService service = ApiClient.INSTANCE.create(ProfileService.class);
        return service == null ? null : ProfileService.ProfileServiceDefaultImpls.updateAlbum(service,source, 0, 2, null);
    }

}

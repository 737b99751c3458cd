/*
 * Sends face images to three form-encoded POST endpoints: gender detection, face collection with a
 * sex code, and a face-versus-sex check. Each method creates the Retrofit service through
 * ApiClient on every call and returns an Observable, or null if creation yields null.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.http.ApiClient
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.FaceDetectEntity
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 用途:人脸检测相关http接口，检测+回收识别数据
 */
class FaceDetectModel {
    /**
     * Retrofit builds calls from these; the image goes as field img for detection and as face_img
     * otherwise.
     */
    private interface FaceDetectApi {
        // 识别性别:
        @POST("user.ai/detectgender")
        @FormUrlEncoded
        fun detectFaceGender(
                @Field("img") faceImg: String?
        ): Observable<HttpResult<Map<String, FaceDetectEntity>>>

        // 收集人脸:
        @POST("user.identify/collectface")
        @FormUrlEncoded
        fun collectFace(
                @Field("sex") sexStr: Int,
                @Field("face_img") faceImg: String?
        ): Observable<HttpResult<Any?>>

        // 根据性别检测人脸与性别一致性
        @POST("user.ai/sexcheck")
        @FormUrlEncoded
        fun checkSex(
                @Field("sex") sexStr: Int,
                @Field("face_img") faceImg: String?
        ): Observable<HttpResult<Any?>>
    }

    fun detectFaceGender(faceImg: String?): Observable<HttpResult<FaceDetectEntity>>? {
        // Reduces the map reply to one result that keeps message and code, with data taken from
        // key "info"; data is null if that key or the map is missing.
        return ApiClient.create(FaceDetectApi::class.java)
                ?.detectFaceGender(faceImg)?.map { result ->
                    HttpResult(result.message, result.code, result.data?.get("info"))
                }
    }

    fun collectFace(sexStr: Int, faceImg: String?): Observable<HttpResult<Any?>>? {
        return ApiClient.create(FaceDetectApi::class.java)
                ?.collectFace(sexStr, faceImg)
    }

    fun checkSex(sexStr: Int, faceImg: String?): Observable<HttpResult<Any?>>? {
        return ApiClient.create(FaceDetectApi::class.java)
                ?.checkSex(sexStr, faceImg)
    }
}

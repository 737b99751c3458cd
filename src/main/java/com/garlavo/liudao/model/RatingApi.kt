/*
 * Wraps the ice-break task endpoints. getBreakPublishInfo routes the release-info GET through
 * CacheStore.loadWithCache under a fixed key and Gson type. publishBreak and increaseReward send
 * form POSTs and return a map. TaskIdMapper and OrderIdMapper each reduce that map to a single
 * string id and keep the message and code. Each call creates its own service through
 * ApiClient.create, and both POST methods return null when it yields none.
 */
package com.garlavo.liudao.model

import com.google.gson.reflect.TypeToken
import com.garlavo.liudao.cache.CacheStore
import com.garlavo.liudao.http.ApiClient
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.BreakPublishEntity
import io.reactivex.Observable
import io.reactivex.functions.Function
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

class RatingApi{
    fun getBreakPublishInfo(): Observable<HttpResult<BreakPublishEntity>>{
        val type = BreakPublishType().type
        val observable = ApiClient.create(RatingService::class.java)?.getReleaseInfo()
        // The cache key and the TypeToken type travel together, so the cached entry can be parsed
        // back as HttpResult<BreakPublishEntity>.
        return CacheStore.loadWithCache("getBreakPublishInfo", type, observable)
    }

    private interface RatingService {
        /**
         * The Int fields are always sent. Retrofit leaves out null values, so a null description
         * or reward is not sent at all.
         */
        @FormUrlEncoded
        @POST("icebreak.task/release")
        fun release(
                @Field("description") description: String?,
                @Field("media_type") mediaType: Int,
                @Field("reward") reward: Double?,
                @Field("expire") expire: Int,
                @Field("sex_limit") sexLimit: Int,
                @Field("anonymous") anonymous: Int
        ): Observable<HttpResult<Map<String, String>>>

        @GET("icebreak.task/releaseInfo")
        fun getReleaseInfo(): Observable<HttpResult<BreakPublishEntity>>

        @FormUrlEncoded
        @POST("icebreak.task/incrreward")
        fun increaseReward(
                @Field("task_id") taskId: String?,
                @Field("reward") reward: Double?
        ): Observable<HttpResult<Map<String, String>>>
    }

    private class BreakPublishType : TypeToken<HttpResult<BreakPublishEntity>>()

    /**
     * Returns the new task's id, taken from the "task_id" entry of the response map.
     */
    fun publishBreak(
            description: String?, mediaType: Int, reward: Double?, expire: Int, sexLimit: Int,
            anonymous: Int
    ): Observable<HttpResult<String>>? {
        val retrofitService = ApiClient.create(RatingService::class.java)
        return retrofitService?.release(description, mediaType, reward, expire, sexLimit, anonymous)
                ?.map(TaskIdMapper)
    }

    /**
     * 增加悬赏
     * @param taskId String?
     * @param reward Double?
     * @return Observable<HttpResult<String>>?
     */
    fun increaseReward(taskId: String?, reward: Double?): Observable<HttpResult<String>>? {
        val retrofitService = ApiClient.create(RatingService::class.java)
        // Unlike publishBreak, this maps the response through OrderIdMapper, so the result carries
        // "order_id" rather than a task id.
        return retrofitService?.increaseReward(taskId, reward)?.map(OrderIdMapper)
    }

    private object OrderIdMapper : Function<HttpResult<Map<String, String>>, HttpResult<String>> {
        @Throws(Exception::class)
        override fun apply(result: HttpResult<Map<String, String>>): HttpResult<String> {
            // Example: the data {"order_id": "A1"} becomes HttpResult(message, code, "A1"). A
            // missing key or null data gives null data.
            val orderId = result.data?.get("order_id")
            return HttpResult(result.message, result.code, orderId)
        }
    }

    private object TaskIdMapper : Function<HttpResult<Map<String, String>>, HttpResult<String>> {
        @Throws(Exception::class)
        override fun apply(result: HttpResult<Map<String, String>>): HttpResult<String> {
            // Same reduction as OrderIdMapper, but it reads "task_id". For example, {"task_id":
            // "7"} yields data "7".
            val taskId = result.data?.get("task_id")
            return HttpResult(result.message, result.code, taskId)
        }
    }
}

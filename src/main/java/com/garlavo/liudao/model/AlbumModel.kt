/*
 * Exposes the album endpoints as Rx Observables. Each method asks ApiClient for a new AlbumApi
 * proxy and returns the call without subscribing, so nothing is sent until the caller subscribes.
 * When ApiClient.create yields null, most methods return null, while getAlbumList asserts non-null
 * instead. Only getAlbumList and getAlbumDetails carry typed data inside their HttpResult.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.http.ApiClient
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.MultiPageEntity
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Album requests.
 */
class AlbumModel {
    /**
     * Private, so requests are built only through this class. Paths are relative to the base url
     * that ApiClient sets.
     */
    private interface AlbumApi {
        @POST("album.index/recoverreaddestroy")
        fun recoverReadDestroy(): Observable<HttpResult<Any>>

        /**
         * Retrofit leaves null query values out of the url, so a null user_id or select_type omits
         * that parameter.
         */
        @GET("album.index/albumlist")
        fun getAlbumList(@Query("user_id") userId: String?, @Query("album_type") albumType: Int,
                         @Query("select_type") selectType: Int?, @Query("page_size") pageSize: Int): Observable<HttpResult<MultiPageEntity<AlbumListEntity>>>

        /**
         * album is sent as one string field, and this class does not build or check it.
         */
        @FormUrlEncoded
        @POST("album.index/upload")
        fun uploadAlbum(@Field("album_type") albumType: Int, @Field("album") album: String?, @Field("text") text: String?,
                        @Field("is_cover") isCover: Int?): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("album.index/praise")
        fun praiseAlbum(@Field("album_id") albumId: String?): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("album.index/modifytext")
        fun modifyText(@Field("album_id") albumId: String?, @Field("text") content: String?): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("album.index/setcover")
        fun setCover(@Field("album_id") albumId: String?): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("album.index/setpacket")
        fun setPacket(@Field("album_id") albumId: String?): Observable<HttpResult<Any>>

        /**
         * album_ids is passed through unchanged as one form field carrying the new order.
         */
        @FormUrlEncoded
        @POST("album.index/dragsort")
        fun dragSort(@Field("album_ids") albumIds: String?): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("album.index/delete")
        fun deleteAlbum(@Field("album_id") albumId: String?): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("album.index/setdestroy")
        fun setAlbumDestroy(@Field("album_id") albumId: String?, @Field("type") type: Int): Observable<HttpResult<Any>>

        @GET("album.index/albumdetail")
        fun getAlbumDetails(@Query("album_id") albumId: String?): Observable<HttpResult<AlbumListEntity>>

        /**
         * show_type is a non-null Int and is always sent, while a null album_type or text is left
         * out of the form.
         */
        @FormUrlEncoded
        @POST("album.index/changetype")
        fun changeAlbumType(@Field("album_id") albumId: String?, @Field("album_type") albumType: Int?, @Field("text") text: String?,
                            @Field("show_type") showType: Int): Observable<HttpResult<Any>>
    }

    /**
     * Makes the burn-after-reading photos the user has already seen viewable again.
     */
    fun recoverReadDestroy(): Observable<HttpResult<Any>>? {
        // The result must be null-checked before subscribing, since create may give null.
        return ApiClient.create(AlbumApi::class.java)?.recoverReadDestroy()
    }

    /**
     * A user's album of the given type (1 the album, 2-4 the 360 shows; my own without a user), with the items
     * eligible for a selection type when one is given; always fetched fresh.
     */
    fun getAlbumList(userId: String?, albumType: Int, selectType: Int?, firstLoad: Boolean, pageSize: Int) =
            ApiClient.create(AlbumApi::class.java)!!.getAlbumList(userId, albumType, selectType, pageSize)

    /** Adds the uploaded items to my album (1) or 360 show (2-4) with one description; isCover 1 makes the first the cover. */
    fun uploadAlbum(albumType: Int, album: String?, text: String?, isCover: Int?) =
            ApiClient.create(AlbumApi::class.java)?.uploadAlbum(albumType, album, text, isCover)

    /**
     * Posts only album_id.
     */
    fun praiseAlbum(albumId: String?) = ApiClient.create(AlbumApi::class.java)?.praiseAlbum(albumId)

    /**
     * A null content omits the text field from the form.
     */
    fun modifyText(albumId: String?, content: String?) = ApiClient.create(AlbumApi::class.java)?.modifyText(albumId, content)

    /**
     * setCover, setPacket and deleteAlbum each post only album_id, to their own paths.
     */
    fun setCover(albumId: String?) = ApiClient.create(AlbumApi::class.java)?.setCover(albumId)

    fun setPacket(albumId: String?) = ApiClient.create(AlbumApi::class.java)?.setPacket(albumId)

    /**
     * No joining or validation happens here; the caller supplies the final string.
     */
    fun dragSort(albumIds: String?) = ApiClient.create(AlbumApi::class.java)?.dragSort(albumIds)

    fun deleteAlbum(albumId: String?) = ApiClient.create(AlbumApi::class.java)?.deleteAlbum(albumId)

    /** Type 1 makes the item burn after reading, 2 undoes it. */
    fun setAlbumDestroy(albumId: String?, type: Int) = ApiClient.create(AlbumApi::class.java)?.setAlbumDestroy(albumId, type)

    /**
     * Besides getAlbumList, this is the only call whose HttpResult carries data: a single
     * AlbumListEntity.
     */
    fun getAlbumDetails(albumId: String?) = ApiClient.create(AlbumApi::class.java)?.getAlbumDetails(albumId)

    /** Moves the item to another album type with a description, keeping its show type. */
    fun changeAlbumType(albumId: String?, albumType: Int?, text: String?, showType: Int) =
            ApiClient.create(AlbumApi::class.java)?.changeAlbumType(albumId, albumType, text, showType)
}

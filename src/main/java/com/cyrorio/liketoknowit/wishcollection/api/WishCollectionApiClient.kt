/*
 * Declares the Retrofit endpoints for wish collections and for the wishes inside them. Every call
 * sends the caller's token as the Authorization header. Most endpoints come in two forms: the
 * LiveData form wraps the outcome in ApiResponse, and the Rx form emits the parsed body as a
 * Single and reports failures through its error signal. Listing endpoints page with a limit and an
 * optional cursor. A null cursor drops that query parameter, so the first page is requested
 * without one.
 */
package com.cyrorio.liketoknowit.wishcollection.api

import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.wishcollection.model.ApiResponseWishCollection
import com.cyrorio.liketoknowit.wishcollection.model.ApiResponseWishCollectionList
import com.cyrorio.liketoknowit.wishcollection.model.ApiResponseWishList
import com.cyrorio.liketoknowit.wishcollection.model.WishesCollectionsList

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation from these annotations. Overloads that share a path differ
 * only in which query parameters they send.
 */
interface WishCollectionApiClient {

    /**
     * Fetches a single collection, with the id filling the {wish_collection_id} path segment.
     */
    @GET("wish_collections/{wish_collection_id}")
    fun getWishCollection(@Header("Authorization") token: String,
                          @Path("wish_collection_id") wishCollectionId: String):
            LiveData<ApiResponse<ApiResponseWishCollection>>

    /**
     * Sends the same request as getWishCollection but emits the body directly, so HTTP and parsing
     * failures arrive as a Single error.
     */
    @GET("wish_collections/{wish_collection_id}")
    fun getWishCollectionRx(
        @Header("Authorization") token: String,
        @Path("wish_collection_id") wishCollectionId: String): Single<ApiResponseWishCollection>

    /**
     * Lists the collections visible to the token one page at a time. Pass the cursor from the
     * previous page to continue.
     */
    @GET("wish_collections/")
    fun fetchAllWishCollections(@Header("Authorization") token: String,
                                @Query("limit") limit: Int,
                                @Query("cursor") cursor: String? = null):
            LiveData<ApiResponse<ApiResponseWishCollectionList>>

    @GET("wish_collections/")
    fun fetchAllWishCollectionsRx(@Header("Authorization") token: String,
                                  @Query("limit") limit: Int,
                                  @Query("cursor") cursor: String? = null):
            Single<ApiResponseWishCollectionList>

    /**
     * Filters the listing by wish_id and sends no cursor, so it only ever requests the first page.
     */
    @GET("wish_collections/")
    fun fetchWishCollections(@Header("Authorization") token: String,
                                 @Query("limit") limit: Int,
                                 @Query("wish_id") wishId: String):
        LiveData<ApiResponse<ApiResponseWishCollectionList>>

    /**
     * Rx form of the wish_id filter. Here wishId comes before limit, and Kotlin callers get a
     * limit of 50 when they omit it.
     */
    @GET("wish_collections/")
    fun fetchWishCollectionsRx(@Header("Authorization") token: String,
                               @Query("wish_id") wishId: String,
                               @Query("limit") limit: Int = 50,
                               @Query("cursor") cursor: String? = null): Single<ApiResponseWishCollectionList>

    /**
     * Unlike the overload at 48, the cursor here is non-null, so every call asks for a later page
     * of the wish_id listing.
     */
    @GET("wish_collections/")
    fun fetchWishCollections(@Header("Authorization") token: String,
                             @Query("limit") limit: Int,
                             @Query("cursor") cursor: String,
                             @Query("wish_id") wishId: String):
        LiveData<ApiResponse<ApiResponseWishCollectionList>>

    /**
     * Renames a collection by sending a DisplayName body as a PATCH.
     */
    @PATCH("wish_collections/{wish_collection_id}")
    fun updateWishCollection(@Header("Authorization") token: String,
                             @Path("wish_collection_id") wishCollectionId: String,
                             @Body wishCollectionDelta: DisplayName):
            LiveData<ApiResponse<ApiResponseWishCollection>>

    /**
     * Creates a collection from a ShareHash body on the same POST endpoint as plain creation. A
     * null token makes Retrofit omit the Authorization header.
     */
    @Headers("Content-Type: application/json")
    @POST("wish_collections/")
    fun createSharedCollection(@Header("Authorization") token: String?,
                               @Body hash: ShareHash):
            LiveData<ApiResponse<ApiResponseWishCollection>>

    /**
     * Creates a collection named by the DisplayName body.
     */
    @Headers("Content-Type: application/json")
    @POST("wish_collections/")
    fun createWishCollection(@Header("Authorization") token: String?,
                             @Body displayName: DisplayName):
            LiveData<ApiResponse<ApiResponseWishCollection>>

    /**
     * Rx form of createWishCollection. It emits the created collection, or an error.
     */
    @Headers("Content-Type: application/json")
    @POST("wish_collections/")
    fun createWishCollectionRx(@Header("Authorization") token: String?,
                               @Body displayName: DisplayName):
            Single<ApiResponseWishCollection>

    /**
     * Deletes several collections in one request, with Retrofit repeating the ids parameter once
     * per array element. delete_wishes is sent as true or false.
     */
    @DELETE("wish_collections/")
    fun deleteWishCollections(@Header("Authorization") token: String,
                              @Query("ids") ids: Array<String>,
                              @Query("delete_wishes") deleteWishes: Boolean):
            LiveData<ApiResponse<String>>

    /**
     * Deletes one collection, and the response body is read as a plain String.
     */
    @DELETE("wish_collections/{wish_collection_id}")
    fun deleteWishCollection(@Header("Authorization") token: String,
                             @Path("wish_collection_id") wishCollectionId: String):
            LiveData<ApiResponse<String>>

    // Wishes From Collections

    @GET("wish_collections/{wish_collection_id}/wishes")
    fun getWishCollectionWishes(@Header("Authorization") token: String,
                                @Path("wish_collection_id") wishCollectionId: String,
                                @Query("limit") limit: Int):
            LiveData<ApiResponse<ApiResponseWishList>>

    /**
     * Fetches a later page of a collection's wishes from a non-null cursor. The overload above
     * only fetches the first page.
     */
    @GET("wish_collections/{wish_collection_id}/wishes")
    fun getWishCollectionWishes(@Header("Authorization") token: String,
                                @Path("wish_collection_id") wishCollectionId: String,
                                @Query("limit") limit: Int,
                                @Query("cursor") cursor: String):
            LiveData<ApiResponse<ApiResponseWishList>>

    /**
     * The cursor is nullable here, so this one method serves both the first page (null) and the
     * pages after it.
     */
    @GET("wish_collections/{wish_collection_id}/wishes")
    fun getWishCollectionWishesRx(@Header("Authorization") token: String,
                                  @Path("wish_collection_id") wishCollectionId: String,
                                  @Query("limit") limit: Int,
                                  @Query("cursor") cursor: String?):
            Single<ApiResponseWishList>

    /**
     * Adds the wishes named in the WishIds body to the collection and returns a
     * WishesCollectionsList.
     */
    @Headers("Content-Type: application/json")
    @POST("wish_collections/{wish_collection_id}/wishes")
    fun addWishesToWishCollection(@Header("Authorization") token: String?,
                                  @Path("wish_collection_id") wishCollectionId: String,
                                  @Body wishIds: WishIds):
            LiveData<ApiResponse<WishesCollectionsList>>

    /**
     * Rx form of addWishesToWishCollection on the same POST endpoint.
     */
    @Headers("Content-Type: application/json")
    @POST("wish_collections/{wish_collection_id}/wishes")
    fun addWishesToWishCollectionRx(@Header("Authorization") token: String?,
                                  @Path("wish_collection_id") wishCollectionId: String,
                                  @Body wishIds: WishIds):
            Single<WishesCollectionsList>

    /**
     * Removes one wish from one collection, naming both in the path.
     */
    @DELETE("wish_collections/{wish_collection_id}/wishes/{wish_id}")
    fun deleteWishFromCollection(@Header("Authorization") token: String,
                                 @Path("wish_collection_id") wishCollectionId: String,
                                 @Path("wish_id") wishId: String):
            LiveData<ApiResponse<String>>
}

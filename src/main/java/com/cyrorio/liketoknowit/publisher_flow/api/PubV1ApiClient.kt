/*
 * Declares the Retrofit endpoints for publisher favorites and folders, their search and removal,
 * retail link contexts, retailer rules and the brand list. Each method passes its Authorization
 * value in per call, and nothing is cached between calls. The favorite and folder calls return
 * LiveData<ApiResponse<...>>, while the link-context, rule and advertiser calls return an RxJava
 * Single. Optional query parameters are nullable, and Retrofit leaves out any that are null, so
 * the defaults decide which filters actually reach the server.
 */
package com.cyrorio.liketoknowit.publisher_flow.api

import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.publisher_flow.algolia.api.request.ApiRequestFolderName
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseAddFolder
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseAdvertiserList
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseFavoriteToFolders
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherFavoritesList
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherFolders
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.request.ApiRequestRulesRule
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.request.ApiRequestSiteInfo
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.response.ApiResponseRetailLinkContext
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.response.ApiResponseRetailerRulesProduct
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.response.ApiResponseRetailerRulesRule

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

interface PubV1ApiClient {

    /**
     * Each List is sent with its key repeated once per element, so listOf("a","b") for productIds
     * gives product_ids[]=a&product_ids[]=b. A null list, limit or beforeId leaves that parameter
     * out, so a call using only the defaults sends just limit=20.
     */
    @GET("favorites/")
    fun fetchFavorites(@Header("Authorization") authToken: String,
                       @Query("product_ids[]") productIds: List<String>? = null,
                       @Query("folder_ids[]") folderIds: List<String>? = null,
                       @Query("ids[]") favoriteIds: List<String>? = null,
                       @Query("limit") limit: Int? = 20,
                       @Query("before_id") beforeId: String? = null) : LiveData<ApiResponse<ApiResponsePublisherFavoritesList>>

    @GET("folders/")
    fun fetchFolders(@Header("Authorization") authToken: String,
                     @Query("ids[]") folderIds: List<String>? = null,
                     @Query("names[]") folderNames: List<String>? = null,
                     @Query("sort") sort: String? = null,
                     @Query("limit") limit: Int? = 20,
                     @Query("before_id") beforeId: String? = null,
                     @Query("after_id") afterId: String? = null) : LiveData<ApiResponse<ApiResponsePublisherFolders>>

    /**
     * favoriteToFolders (PATCH) and productToFolders (POST) share the favorites/ path and the same
     * response type, and the verb and body type select the operation.
     */
    @PATCH("favorites/")
    fun favoriteToFolders(@Header("Authorization") authToken: String,
                          @Body favoriteToFolders: FavoriteToFolders) : LiveData<ApiResponse<ApiResponseFavoriteToFolders>>

    @POST("folders/")
    fun addFolder(@Header("Authorization") authToken: String,
                  @Body folderName: ApiRequestFolderName) : LiveData<ApiResponse<ApiResponseAddFolder>>

    @POST("favorites/")
    fun productToFolders(@Header("Authorization") authToken: String,
                         @Body productToFolders: ProductToFolders) : LiveData<ApiResponse<ApiResponseFavoriteToFolders>>

    /**
     * query is required and always sent, and offset is a String rather than a number.
     * searchFavorites differs from the other list calls by defaulting limit to null, so it sends
     * no limit unless the caller passes one.
     */
    @GET("folders/search/")
    fun searchFolders(@Header("Authorization") authToken: String,
                      @Query("folder_ids[]") folderIds: List<String>? = null,
                      @Query("query") query: String,
                      @Query("limit") limit: Int? = 20,
                      @Query("offset") offset: String? =null) : LiveData<ApiResponse<ApiResponsePublisherFolders>>

    @GET("favorites/search/")
    fun searchFavorites(@Header("Authorization") authToken: String,
                        @Query("folder_ids[]") folderIds: List<String>? = null,
                        @Query("query") query: String,
                        @Query("limit") limit: Int? = null,
                        @Query("sort") sort: String? = null,
                        @Query("offset") offset: String? = null) : LiveData<ApiResponse<ApiResponsePublisherFavoritesList>>

    @Headers("Content-Type: application/json")
    @POST("retail_link_contexts/")
    fun getRetailLinkContext(@Header("Authorization") authToken: String,
                             @Body siteInfo: ApiRequestSiteInfo) : Single<ApiResponseRetailLinkContext>

    /**
     * An empty array adds no ids[] parameter, so the DELETE then goes out with no ids at all. The
     * Boolean result is whatever the converter parses from the response body.
     */
    @DELETE("favorites/")
    fun removeFavorites(@Header("Authorization") authToken: String,
                        @Query("ids[]") favoriteIds: Array<String>) : LiveData<ApiResponse<Boolean>>

    @DELETE("folders/")
    fun removeFolders(@Header("Authorization") authToken: String,
                      @Query("ids[]") folderIds: Array<String>) : LiveData<ApiResponse<Boolean>>

    /**
     * The x-id-token default is evaluated at each call from the current user's token id. When
     * there is no user or no token it falls back to an empty value, so the header is sent empty
     * rather than dropped. Because this defaulted parameter comes first, Kotlin callers that rely
     * on the default must pass authToken and siteInfo by name.
     */
    @Headers("Content-Type: application/json")
    @POST("retailer_rules/products")
    fun getRetailerRulesProduct(@Header("x-id-token") idToken: String = User.currentUser?.authToken?.id ?: "",
                                @Header("Authorization") authToken: String,
                                @Body siteInfo: ApiRequestSiteInfo) : Single<ApiResponseRetailerRulesProduct>

    @Headers("Content-Type: application/json")
    @POST("rules/")
    fun setRetailerRulesRule(@Header("Authorization") authToken: String,
                             @Body rules: ApiRequestRulesRule) : Single<ApiResponseRetailerRulesRule>

    /**
     * setRetailerRulesRule posts a rule and this reads one back by its id, and both parse the
     * response into ApiResponseRetailerRulesRule.
     */
    @GET("rules/{id}")
    fun getRetailerRulesRule(@Header("Authorization") authToken: String,
                             @Path("id") id: String) : Single<ApiResponseRetailerRulesRule>

    /**
     * With the default null token, Retrofit leaves the Authorization header out entirely instead
     * of sending an empty one.
     */
    @GET("brands/all")
    fun fetchAdvertisersRx(@Header("Authorization") authToken: String? = null) : Single<ApiResponseAdvertiserList>
}

package com.cyrorio.liketoknowit.publisher_flow.api

import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.ApiResponse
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
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CoApiV2ApiClient {

    /**
     * Passes data for a search Retail Link Context in Retail Rules
     * @param authorizationToken String? - bearer token
     * @param postRequestBody ApiRequestSiteInfo - object with site info to post
     * @return Single<ApiResponseRetailLinkContext> full observable of response
     */
    @Headers(value = [
        "Content-Type: application/json"
    ])
    /**
     * The trailing slash in the path is part of the URL Retrofit builds, so it must match the
     * server route.
     */
    @POST("retail_link_contexts/")
    fun getRetailLinkContext(
        @Header("Authorization") authorizationToken: String?,
        @Body postRequestBody: ApiRequestSiteInfo
    ): Single<ApiResponseRetailLinkContext>

    /**
     * Passes data for a search Retailer Rules Product context
     * @param authorizationToken String? - bearer token
     * @param postRequestBody ApiRequestSiteInfo - object with site info to post
     * @return Single<ApiResponseRetailerRulesProduct> full observable of response
     */
    @Headers(value = [
        "Content-Type: application/json"
    ])
    @POST("retailer_rules_product/")
    fun getRetailerRulesProduct(
            @Header("Authorization") authorizationToken: String?,
            @Body postRequestBody: ApiRequestSiteInfo
    ): Single<ApiResponseRetailerRulesProduct>

    /**
     * Fetches a retailer rules rule by its id
     * @param authorizationToken String? - bearer token
     * @param rule String - id of rule
     * @return Single<ApiResponseRetailerRulesRule> full observable of response
     */
    @GET("retailer_rules_rules/{id}")
    fun getRetailerRulesRule(
            @Header("Authorization") authorizationToken: String?,
            @Path("id") rule: String
    ): Single<ApiResponseRetailerRulesRule>

    /**
     * Passes data for a Set Retailer Rules Rule
     * @param authorizationToken String? - bearer token
     * @param postRequestBody ApiRequestRulesRule - rule to post
     * @return Single<ApiResponseRetailerRulesRule> full observable of response
     */
    @Headers(value = [
        "Content-Type: application/json"
    ])
    @POST("retailer_rules_rules/")
    fun setRetailerRulesRule(
            @Header("Authorization") authorizationToken: String?,
            @Body postRequestBody: ApiRequestRulesRule
    ): Single<ApiResponseRetailerRulesRule>

    /**
     * The user and account header defaults are read from User.currentUser on each call; with no
     * current user they become empty strings, which are still sent.
     */
    @GET("folders/search/")
    fun searchFolders(
            @Header("Authorization") authorizationToken: String?,
            @Header("X-RS-USER-ID") userId: String = User.currentUser?.userId ?: "",
            @Header("X-RS-ACCOUNT-ID") rsAccountId: String =User.currentUser?.rsAccountId ?: "",
            @Query("folder_ids[]") folderIds: List<String>? = null,
            @Query("query") query: String,
            @Query("limit") limit: Int?,
            @Query("offset") offset: String? = null
    ): LiveData<ApiResponse<ApiResponsePublisherFolders>>

    /**
     * Search publisher favorites with a query string
     *
     * @param authorizationToken String? - bearer token
     * @param userId String - Current User
     * @param rsAccountId String - Current account
     * @param folders List<String>? - List of folder ID's to search in
     * @param query String - query string
     * @param limit Int? - amount to return
     * @param sort String? - Sort value
     * @param offset String? - offset of the results
     * @return LiveData<ApiResponse<ApiResponsePublisherFavoritesList>> - LiveData of response object
     */
    @GET("favorites/search/")
    fun searchFavorites(
            @Header("Authorization") authorizationToken: String?,
            @Header("X-RS-USER-ID") userId: String = User.currentUser?.userId ?: "",
            @Header("X-RS-ACCOUNT-ID") rsAccountId: String = User.currentUser?.rsAccountId ?: "",
            @Query("folder_ids[]") folders: List<String>? = null,
            @Query("query") query: String,
            @Query("limit") limit: Int? = null,
            @Query("sort") sort: String? = null,
            @Query("offset") offset: String? = null
    ): LiveData<ApiResponse<ApiResponsePublisherFavoritesList>>

    /**
     * ids[] is repeated once per array entry, so one call can delete several folders.
     */
    @DELETE("folders/")
    fun removeFolders(
            @Header("Authorization") authorizationToken: String?,
            @Header("X-RS-USER-ID") userId: String = User.currentUser?.userId ?: "",
            @Header("X-RS-ACCOUNT-ID") rsAccountId: String =User.currentUser?.rsAccountId ?: "",
            @Query("ids[]") folderIds: Array<String>
    ): LiveData<ApiResponse<Boolean>>

    /**
     * Same as removeFolders but for favorites; the body is read as a Boolean.
     */
    @DELETE("favorites/")
    fun removeFavorites(
            @Header("Authorization") authorizationToken: String?,
            @Header("X-RS-USER-ID") userId: String = User.currentUser?.userId ?: "",
            @Header("X-RS-ACCOUNT-ID") rsAccountId: String = User.currentUser?.rsAccountId ?: "",
            @Query("ids[]") favoriteIds: Array<String>
    ): LiveData<ApiResponse<Boolean>>

    /**
     * Fetch all the billboard folders
     *
     * @param authorizationToken String? - Bearer token for the API request
     * @param userId String - User ID
     * @param rsAccountId String - Account ID
     * @param sort String? - Sort values
     * @param folderIds List<String>? - List of IDs to get folders for
     * @param folderNames List<String>? - List of Names to get folders for
     * @param limit Int? - Number of results to return
     * @param beforeId String? - Folder ID to fetch folders before
     * @param afterId String? - Folder ID to fetch folder after
     * @return LiveData<ApiResponse<ApiResponsePublisherFolders>> - Live data response
     */
    @GET("folders/")
    fun fetchFolders(
            @Header("Authorization") authorizationToken: String?,
            @Header("X-RS-USER-ID") userId: String = User.currentUser?.userId ?: "",
            @Header("X-RS-ACCOUNT-ID") rsAccountId: String = User.currentUser?.rsAccountId ?: "",
            @Query("ids[]") folderIds: List<String>? = null,
            @Query("names[]") folderNames: List<String>? = null,
            @Query("sort") sort: String? = null,
            @Query("limit") limit: Int?,
            @Query("before_id") beforeId: String? = null,
            @Query("after_id") afterId: String? = null
    ): LiveData<ApiResponse<ApiResponsePublisherFolders>>

    /**
     * Fetch all the user's favorites
     *
     * @param authorizationToken String - Bearer token for the API request
     * @param userId String - User ID
     * @param rsAccountId String - Account ID
     * @param productIds List<String>? - List of products to get favorites for
     * @param folderIds List<String>? - List of folders to get favorites for
     * @param favoriteIds List<String>? - List of IDs to get
     * @param limit Int? - Number of results to return
     * @param beforeId String? - ID to fetch before
     * @return LiveData<ApiResponse<ApiResponsePublisherFavoritesList>> - Live data response
     */
    @GET("favorites/")
    fun fetchFavorites(
            @Header("Authorization") authorizationToken: String,
            @Header("X-RS-USER-ID") userId: String = User.currentUser?.userId ?: "",
            @Header("X-RS-ACCOUNT-ID") rsAccountId: String = User.currentUser?.rsAccountId ?: "",
            @Query("product_ids[]") productIds: List<String>? = null,
            @Query("folder_ids[]") folderIds: List<String>? = null,
            @Query("ids[]") favoriteIds: List<String>? = null,
            @Query("limit") limit: Int? = 20,
            @Query("before_id") beforeId: String?  = null
    ): LiveData<ApiResponse<ApiResponsePublisherFavoritesList>>
}

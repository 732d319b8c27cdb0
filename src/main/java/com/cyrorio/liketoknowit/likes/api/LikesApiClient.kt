/*
 * Retrofit endpoints for likes and likes imports. Most calls come in two forms: LiveData of
 * ApiResponse for observers and an RxJava Single for chains. The token goes in the Authorization
 * header; the import calls take a nullable token, and Retrofit leaves out a header whose value is
 * null. A like is a POST with the post id in the body, and an unlike is a DELETE with the id in
 * the path.
 */
package com.cyrorio.liketoknowit.likes.api

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.likes.model.LikeDelta
import com.cyrorio.liketoknowit.likes.model.LikesMainDelta
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The user's likes of LTKs and the import of Instagram likes.
 */
interface LikesApiClient {

    /**
     * Retrofit omits a null before_datetime, so the default asks for the newest page.
     */
    @GET("likes/")
    fun fetchLikes(
        @Header("Authorization") token: String,
        @Query("limit") limit: Int,
        @Query("before_datetime") before: String? = null,
    ): LiveData<ApiResponse<LikesMainDelta>>

    /**
     * This call has no cursor, so it only ever reads the newest page.
     */
    @GET("likes/")
    fun fetchLikesRx(
        @Header("Authorization") token: String,
        @Query("limit") limit: Int,
    ): Single<LikesMainDelta>

    /**
     * The array is sent as one ltk_ids[] parameter per id.
     */
    @GET("likes/")
    fun fetchLikesForLtkIds(
        @Header("Authorization") token: String,
        @Query("ltk_ids[]") ltkIds: Array<String>,
    ): LiveData<ApiResponse<LikesMainDelta>>

    @GET("likes/")
    fun fetchLikesForLtkIdsRx(
        @Header("Authorization") token: String,
        @Query("ltk_ids[]") ltkIds: Array<String>,
    ): Single<LikesMainDelta>

    /**
     * Gson writes the body as an object with a single ltk_id field.
     */
    @Headers("Content-Type: application/json")
    @POST("likes/")
    fun likeLtk(@Header("Authorization") token: String, @Body like: LikeRequest): LiveData<ApiResponse<LikeDelta>>

    @Headers("Content-Type: application/json")
    @POST("likes/")
    fun likeLtkRx(@Header("Authorization") token: String, @Body like: LikeRequest): Single<LikeDelta>

    @DELETE("likes/{ltk_id}")
    fun unlikeLtk(@Header("Authorization") token: String, @Path("ltk_id") ltkId: String): LiveData<ApiResponse<LikeDelta>>

    @DELETE("likes/{ltk_id}")
    fun unlikeLtkRx(@Header("Authorization") token: String, @Path("ltk_id") ltkId: String): Single<LikeDelta>

    @Headers("Content-Type: application/json")
    @POST("likes_imports/")
    fun importLikes(@Header("Authorization") token: String?, @Body request: LikesImportRequest): LiveData<ApiResponse<LikesImportMainDelta>>

    /**
     * The id is the one in the LikesImport returned when the import started.
     */
    @GET("likes_imports/{id}")
    fun getImportedLikes(@Header("Authorization") token: String?, @Path("id") id: String): LiveData<ApiResponse<LikesImportDelta>>
}

/*
 * A Retrofit interface whose one POST sends a cover-image description as JSON and answers through
 * LiveData.
 */
package com.cyrorio.liketoknowit.wishcollection.api

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.wishcollection.model.WishCollectionImageCreate
import com.cyrorio.liketoknowit.wishcollection.model.WishCollectionImageResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Cover images of lists.
 */
interface WishCollectionImageApiClient {
    /**
     * The token goes in the Authorization header, and the Content-Type header marks the body as
     * JSON.
     */
    @Headers("Content-Type: application/json")
    @POST("wish_collection_images/")
    fun createImage(
        @Header("Authorization") token: String,
        @Body image: WishCollectionImageCreate,
    ): LiveData<ApiResponse<WishCollectionImageResponse>>
}

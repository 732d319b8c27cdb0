/*
 * Wraps the image client's create call and attaches the stored authorization token.
 */
package com.cyrorio.liketoknowit.wishcollection.api

import android.content.Context
import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.wishcollection.model.WishCollectionImageCreate
import com.cyrorio.liketoknowit.wishcollection.model.WishCollectionImageResponse

/**
 * Creates list cover images; null when no one is signed in.
 */
class WishCollectionImageApiHelper(context: Context) : BaseApiFetcher<WishCollectionImageResponse>(context) {
    /**
     * The image body is passed on unchanged. Without a token no request is made, and the caller
     * gets null, not an error response.
     */
    fun createImage(image: WishCollectionImageCreate): LiveData<ApiResponse<WishCollectionImageResponse>>? =
        authorizationToken?.let { ClientFactory.wishCollectionImageApiClient.createImage(it, image) }
}

/*
 * Wraps the list-deletion endpoints of the wish-collections client and attaches the stored
 * authorization token to each call. A request goes out only when a token exists.
 */
package com.cyrorio.liketoknowit.wishcollection.api

import android.content.Context
import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory

/**
 * Deletes lists; null when no one is signed in.
 */
class WishCollectionDeleteApiHelper(context: Context) : BaseApiFetcher<String>(context) {
    /**
     * Deletes one list by its id; the answer arrives through the returned LiveData.
     */
    fun deleteWishCollection(wishCollectionId: String): LiveData<ApiResponse<String>>? =
        authorizationToken?.let { ClientFactory.wishCollectionsApiClient.deleteWishCollection(it, wishCollectionId) }

    /** Deletes several lists; [deleteWishes] also removes their wishes. */
    fun deleteWishCollections(wishCollectionIds: Array<String>, deleteWishes: Boolean): LiveData<ApiResponse<String>>? =
        authorizationToken?.let {
            // The ids go to the client as one array, so all the lists are removed in a single
            // request.
            ClientFactory.wishCollectionsApiClient.deleteWishCollections(it, wishCollectionIds, deleteWishes)
        }

    /** Removes one wish from one list; the endpoint addresses it by the two ids, [productId] is the caller's wish's product. */
    @Suppress("UNUSED_PARAMETER")
    fun deleteWishFromCollection(wishCollectionId: String, wishId: String, productId: String?): LiveData<ApiResponse<String>>? =
        authorizationToken?.let { ClientFactory.wishCollectionsApiClient.deleteWishFromCollection(it, wishCollectionId, wishId) }
}

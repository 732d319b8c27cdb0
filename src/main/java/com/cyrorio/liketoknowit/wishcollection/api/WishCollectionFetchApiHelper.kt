/*
 * Reads the user's lists in two ways. The lists service is called through Rx, wrapped in a lazy
 * LiveData. The wish-collections client is filtered by a wish. The first needs a signed-in user
 * id; the others need an authorization token.
 */
package com.cyrorio.liketoknowit.wishcollection.api

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.consumerlists.ConsumerListsRepository
import com.cyrorio.liketoknowit.wishcollection.model.ApiResponseWishCollectionList
import io.reactivex.disposables.Disposable

/**
 * Reads the user's lists: all of them from the lists service, or those holding one wish.
 */
class WishCollectionFetchApiHelper(context: Context) : BaseApiFetcher<ApiResponseWishCollectionList>(context) {

    private val consumerListsRepository = ConsumerListsRepository()

    /**
     * All lists of the signed-in user, as one page. The request starts when the LiveData is first
     * observed; an error (or no user) answers an error response.
     */
    fun fetchAllWishCollectionsFromLists(): LiveData<ApiResponse<ApiResponseWishCollectionList>> =
        object : MutableLiveData<ApiResponse<ApiResponseWishCollectionList>>() {
            // Holds the running subscription, so a second activation while it runs starts no
            // second request.
            private var disposable: Disposable? = null

            override fun onActive() {
                // Once any value has been posted, error included, later activations return early.
                // This LiveData therefore never requests again, and a fresh read needs a new call.
                if (value != null || disposable?.isDisposed == false) return
                val userId = User.currentUser?.userId
                // With no user id, an error is posted and no request is made.
                if (userId.isNullOrEmpty()) {
                    postValue(ApiResponse.error(null))
                    return
                }
                disposable = consumerListsRepository.getListsForUser(userId).subscribe({ lists ->
                    val response = ApiResponseWishCollectionList()
                    // The lists are copied into a mutable list for the response. postValue
                    // delivers the answer whatever thread the subscription answers on.
                    response.setWishCollections(lists.toMutableList())
                    postValue(ApiResponse.success(response))
                }, {
                    postValue(ApiResponse.error(null))
                })
            }
        }

    /** The lists that hold the wish [wishId]; null when no one is signed in. */
    fun fetchWishCollectionsContainingWish(wishId: String): LiveData<ApiResponse<ApiResponseWishCollectionList>>? =
        authorizationToken?.let { ClientFactory.wishCollectionsApiClient.fetchWishCollections(it, PAGE_SIZE, wishId) }

    /**
     * The page after cursor, with the same page size. The cursor goes before the wish id in the
     * client call.
     */
    fun fetchWishCollectionsContainingWish(wishId: String, cursor: String): LiveData<ApiResponse<ApiResponseWishCollectionList>>? =
        authorizationToken?.let { ClientFactory.wishCollectionsApiClient.fetchWishCollections(it, PAGE_SIZE, cursor, wishId) }

    companion object {
        /**
         * The number of lists asked for per page by both wish-filtered reads.
         */
        private const val PAGE_SIZE = 20
    }
}

package com.cyrorio.liketoknowit.wishcollection.api

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.consumerlists.ConsumerListsRepository
import com.cyrorio.liketoknowit.wishcollection.model.ApiResponseWishCollection
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection

import io.reactivex.Single
import io.reactivex.disposables.Disposable

/**
 * Wraps WishCollectionApiClient so that callers never handle the token. Every method returns null
 * when no authorization token is available, and no request is made in that case.
 */
class WishCollectionApiHelper(context: Context): BaseApiFetcher<ApiResponseWishCollection>(context) {

    private val consumerListsRepository = ConsumerListsRepository()

    internal fun getWishCollection(wishCollectionId: String): LiveData<ApiResponse<ApiResponseWishCollection>>? {
        return getAuthorizationToken()?.let {
            ClientFactory.wishCollectionsApiClient.getWishCollection(
                it,
                wishCollectionId
            )
        }
    }

    internal fun createWishCollection(displayName: DisplayName): LiveData<ApiResponse<ApiResponseWishCollection>>? {
        return getAuthorizationToken()?.let{
            ClientFactory.wishCollectionsApiClient.createWishCollection(
                it,
                displayName
            )
        }
    }

    internal fun createWishCollectionRx(displayName: DisplayName): Single<ApiResponseWishCollection>? {
        return getAuthorizationToken()?.let{
            ClientFactory.wishCollectionsApiClientRx.createWishCollectionRx(
                it,
                displayName
            )
        }
    }

    internal fun createSharedCollection(hash: ShareHash): LiveData<ApiResponse<ApiResponseWishCollection>>? {
        return getAuthorizationToken()?.let{
            ClientFactory.wishCollectionsApiClient.createSharedCollection(
                it,
                hash
            )
        }
    }

    internal fun updateWishCollection(wishCollectionId: String,
                                      displayName: DisplayName): LiveData<ApiResponse<ApiResponseWishCollection>>? {

        // Only the presence of the token is checked. The rename itself goes through
        // consumerListsRepository.
        getAuthorizationToken() ?: return null

        val newDisplayName = displayName.displayName

        // Renames through the consumer lists repository and reports the result as a wish collection response
        return listsRenameLiveData { postResult ->
            val disposable = consumerListsRepository.updateList(
                    wishCollectionId,
                    newDisplayName)
                        .subscribe({
                            // The response is built locally from the id and new name. Any other
                            // fields the server holds are not present in the result.
                            val newList =
                                    WishCollection(wishCollectionId, newDisplayName)
                            newList.displayName = newDisplayName
                            postResult(ApiResponse.success(ApiResponseWishCollection(newList)))
                        }, {
                            // Any failure maps to an error response with no body, so the cause is
                            // not passed on.
                            postResult(ApiResponse.error(null))
                        })
            disposable
        }
    }

    /**
     * Builds a LiveData that runs subscribe lazily when it first becomes active. The result is
     * cached so that later observers get it without a new request.
     */
    private fun listsRenameLiveData(subscribe: ((ApiResponse<ApiResponseWishCollection>) -> Unit) -> Disposable): LiveData<ApiResponse<ApiResponseWishCollection>> {
        return object : MutableLiveData<ApiResponse<ApiResponseWishCollection>>() {
            private var disposable: Disposable? = null
            private var completed: ApiResponse<ApiResponseWishCollection>? = null
            override fun onActive() {
                // Once a result has arrived, re-activation replays it synchronously and never
                // calls updateList again.
                completed?.let {
                    super.setValue(it)
                    return
                }

                // A live subscription means a request is still in flight. Returning here prevents
                // a duplicate rename when observers come and go before it finishes.
                disposable?.let {
                    if(!it.isDisposed) {
                        return
                    }
                }

                // The callback may run on a background thread, so postValue is used. completed is
                // set first, so a re-activation that happens before the post lands still replays
                // the result.
                disposable = subscribe {
                    completed = it
                    postValue(it)
                }
            }
        }
    }
}

/*
 * Keeps the local wish table in step with wish and unwish calls to the remote service. Each
 * network method first checks isLoggedInAndConnected. It then wraps the LiveData from the API
 * helper or fetcher in a MainThreadMediatorLiveData tied to the caller's scope, drops that source
 * after its first emission, and posts an ApiResponse<WishListMainDelta>. On success, wishes are
 * written to the database on the disk executor. An unwish flags the cached row as removed and then
 * clears that wish from wish collections, while the two list properties read straight from the
 * DAO.
 */
package com.cyrorio.liketoknowit.wishcollection.wish

import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.AbstractRepository
import com.cyrorio.liketoknowit.app.AppExecutors
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.utilities.DataUtilities
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.wishcollection.WishCollectionRepository
import com.cyrorio.liketoknowit.wishcollection.api.WishListApiHelper
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishDelta
import com.cyrorio.liketoknowit.wishcollection.model.WishListMainDelta

import java.util.UUID

import kotlinx.coroutines.CoroutineScope

class WishListRepository(private val appDatabase: AppDatabase, private val wishListFetcher: WishListFetcher,
                              private val wishListApiHelper: WishListApiHelper,
                              private val wishCollectionRepository: WishCollectionRepository) : AbstractRepository() {

    /**
     * Counter shared by every saveWishList call on this instance. It only grows and clearWishList
     * does not reset it, so stamps from a later save are always above those from earlier saves.
     */
    private var positiveSeq: Long = 0L

    /**
     * Goes to the DAO on each access on the calling thread; no copy is held here.
     */
    val latestWishList: List<Wish>
        get() {
            return appDatabase.wishListDao.latestWishes
        }

    val liveWishList: LiveData<List<Wish>>
        get() {
            return appDatabase.wishListDao.liveWishList
        }

    /**
     * Returns null when not logged in or connected, or when the product or its id is null.
     * Otherwise it passes the product on so it is attached to the saved wish.
     */
    fun wishForProduct(product: Product?, lifeCycleScope: CoroutineScope?): MainThreadMediatorLiveData<ApiResponse<WishListMainDelta>>? {
        if(!isLoggedInAndConnected())
            return null
        return if (product?.id == null) null else wishForProduct(product.id, lifeCycleScope, product)
    }

    fun wishForProduct(productId: String?, lifeCycleScope: CoroutineScope?, sourceProduct: Product? = null): MainThreadMediatorLiveData<ApiResponse<WishListMainDelta>>? {
        if(!isLoggedInAndConnected())
            return null
        if (productId == null) return null
        if (lifeCycleScope == null) return null
        // The mediator is built before the helper call. If the helper returns null, the method
        // returns null and the mediator is never handed out.
        val data = MainThreadMediatorLiveData<ApiResponse<WishListMainDelta>>(lifeCycleScope)
        val wishDeltaLiveData = wishListApiHelper.wishForProduct(productId) ?: return null
        // Removing the source first means only one response is handled per call, even if the
        // helper's LiveData emits again.
        data.addSource(wishDeltaLiveData) { wishDeltaApiResponse ->
            data.removeSource(wishDeltaLiveData)
            if (wishDeltaApiResponse != null) {
                if (wishDeltaApiResponse.status == ApiResponse.Status.SUCCESS) {
                    val wishDelta = wishDeltaApiResponse.data
                    val wish = wishDelta?.wish
                    if (wish != null) {
                        if (sourceProduct != null) {
                            // The caller's product replaces whatever product the response carried,
                            // before the wish is cached.
                            wish.product = sourceProduct
                        }
                        val wishes = mutableListOf(wish)
                        // Caching is queued on the disk executor, so the delta posted below can
                        // reach observers before the row is written.
                        saveToCache(wishes.toList())
                        data.postValue(
                            getDelta(
                                wishDeltaApiResponse, WishListMainDelta().apply {
                                    this.wishes = wishes
                                }
                            )
                        )
                    } else {
                        // A success that carries no wish is still reported as success, with an
                        // empty wish list.
                        data.postValue(
                            getDelta(
                                wishDeltaApiResponse, WishListMainDelta().apply { wishes = ArrayList() }
                            )
                        )
                    }
                } else {
                    val apiError = wishDeltaApiResponse.apiError
                    onGeneralNetworkServiceError(data, apiError, lifeCycleScope)
                }
            } else {
                // A null response becomes an error with no ApiError attached.
                data.postValue(ApiResponse.error(null))
            }
        }
        return data
    }

    fun saveToCache(wishes: List<Wish>) {
        AppExecutors.appExecutors.diskIO().execute {
            appDatabase.wishListDao.insertAll(wishes)
        }
    }

    fun unWishForProduct(
        product: Product?, lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<WishListMainDelta>>? {
        if(!isLoggedInAndConnected())
            return null
        if (product == null) {
            return null
        }

        val productId = product.id ?: return null

        // Unlike wishForProduct, the scope here must be non-null.
        val data = MainThreadMediatorLiveData<ApiResponse<WishListMainDelta>>(lifeCycleScope)
        val unwishLiveData = wishListApiHelper.unWishForProduct(productId) ?: return null

        data.addSource(unwishLiveData) { wishDeltaApiResponse ->
            data.removeSource(unwishLiveData)
            if (wishDeltaApiResponse != null) {
                if (wishDeltaApiResponse.status == ApiResponse.Status.SUCCESS) {
                    // The lookup, insert, post and collection cleanup all run in order on one disk
                    // executor thread.
                    AppExecutors.appExecutors.diskIO().execute {
                        val wishListDao = appDatabase.wishListDao
                        var wish = wishListDao.getWish(product.id)
                        if (wish == null) {
                            // No cached wish for this product: store a placeholder marked as removed
                            wish = Wish()
                            wish.id = UUID.randomUUID().toString()
                            wish.productId = product.id
                            wish.productDetailsId = product.productDetailsId
                        }
                        // The row is kept and flagged as removed rather than deleted, whether it
                        // came from the cache or is a fresh placeholder.
                        wish.removed = true
                        val wishes = ArrayList<Wish>()
                        wishes.add(wish)

                        wishListDao.insertAll(wishes)

                        data.postValue(
                            getDelta(wishDeltaApiResponse, WishListMainDelta().apply {
                                this.wishes = ArrayList(wishes)
                            })
                        )

                        // Runs after the delta is posted. It uses the cached wish's id, or the
                        // random UUID when a placeholder was created.
                        wishCollectionRepository.deleteFromCacheWishFromWishCollections(wish.id)
                    }
                } else {
                    onGeneralNetworkServiceError(data, wishDeltaApiResponse.apiError, lifeCycleScope)
                }
            } else {
                data.postValue(ApiResponse.error(null))
            }
        }
        return data
    }

    /**
     * Never touches the database. A null or unsuccessful response is turned into a success with an
     * empty wish list, so callers cannot tell a failure from having no wish.
     */
    fun getWishByProductDetailsId(productDetailsId: String, lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<WishListMainDelta>>? {
        if(!isLoggedInAndConnected())
            return null
        val data = MainThreadMediatorLiveData<ApiResponse<WishListMainDelta>>(lifeCycleScope)
        val wishDeltaLiveData = wishListFetcher.fetchWishlistForProductDetailsId(productDetailsId) ?: return null
        data.addSource(wishDeltaLiveData) { listApiResponse ->
            data.removeSource(wishDeltaLiveData)
            if (listApiResponse != null && listApiResponse.isSuccessful) {
                data.postValue(listApiResponse)
            } else {
                data.postValue(ApiResponse.success(WishListMainDelta().apply { wishes = ArrayList() }))
            }
        }
        return data
    }

    /**
     * Keeps the status, error and meta of the single-wish response but swaps its payload for the
     * list delta.
     */
    private fun getDelta(
        wishDeltaApiResponse: ApiResponse<WishDelta>, data: WishListMainDelta
    ): ApiResponse<WishListMainDelta> {
        return ApiResponse(
            wishDeltaApiResponse.status, data, wishDeltaApiResponse.apiError,
            wishDeltaApiResponse.meta
        )
    }

    fun fetchWishListForProductIds(productIds: Array<String>, lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<WishListMainDelta>>? {
        if(!isLoggedInAndConnected())
            return null
        val data = MainThreadMediatorLiveData<ApiResponse<WishListMainDelta>>(lifeCycleScope)
        val wishDeltaLiveData = wishListFetcher.fetchWishForProducts(productIds) ?: return null
        // A null response posts nothing, so the returned LiveData never gets a value.
        data.addSource(wishDeltaLiveData) { mainWishDeltaLiveData ->
            data.removeSource(wishDeltaLiveData)
            mainWishDeltaLiveData?.let {
                val mainWishListDelta = it.data
                if (mainWishListDelta != null) {
                    // Only a non-empty list is saved. In that case the post waits until
                    // saveWishList has run, so observers are notified after the rows are stored.
                    if (DataUtilities.nullSafe(mainWishListDelta.wishes)
                            .isNotEmpty()
                    ) {
                        val wishList = mainWishListDelta.wishes?.toList() ?: emptyList()
                        AppExecutors.appExecutors.diskIO().execute {
                            saveWishList(wishList)
                            data.postValue(it)
                        }
                    } else {
                        data.postValue(it)
                    }
                } else {
                    data.postValue(it)
                }
            }
        }
        return data
    }

    private fun saveWishList(wishList: List<Wish>) {
        // Walks backwards so the first wish in the list gets the highest stamps. Starting from
        // positiveSeq 0 with three wishes, index 2 gets cAt 1 and uAt 2, index 1 gets 3 and 4, and
        // index 0 gets 5 and 6. The Wish objects are changed in place, and they are the same
        // objects carried in the posted response.
        for (i in wishList.size - 1 downTo 0) {
            wishList[i].cAt = ++positiveSeq
            wishList[i].uAt = ++positiveSeq
        }
        appDatabase.wishListDao.insertAll(wishList)
    }

    /**
     * Runs on the calling thread; WishListViewModel calls it from the disk executor.
     */
    fun clearWishList() {
        appDatabase.wishListDao.clearAllWishes()
    }
}

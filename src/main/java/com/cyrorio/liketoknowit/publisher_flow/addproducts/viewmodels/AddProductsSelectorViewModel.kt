/*
 * Turns repository calls for favorites, folders and products into MainThreadMediatorLiveData
 * values that the screen observes. Each method gets a LiveData source from PublisherFlowRepository
 * and forwards only its first emission, wrapped as ApiResponse success or error, then detaches
 * that source. Methods that return nothing write to shared holder fields after calling changeScope
 * with the caller's scope, so fetch and search calls of the same kind post into one holder.
 * favoriteToFolders, productToFolders and addFolder instead build and return a new holder on each
 * call. When the repository returns null instead of a source, an error with no apiError is posted
 * at once.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.viewmodels

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.enums.FetchPublisherSortBy
import com.cyrorio.liketoknowit.enums.SearchPublisherSortBy
import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseAddFolder
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseFavoriteToFolders
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherFavoritesList
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherFolders
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherProductList
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData

import kotlinx.coroutines.CoroutineScope

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Implementing KoinComponent is what lets the inject() delegate below resolve the repository
 * without a constructor parameter.
 */
class AddProductsSelectorViewModel: KoinComponent {

    /**
     * Resolved lazily by Koin on first use, so a missing binding only fails when the first request
     * method runs.
     */
    private val publisherFlowRepository: PublisherFlowRepository by inject()

    /**
     * Shared by fetchFavorites and searchFavorites, so an observer sees whichever of the two
     * posted last and cannot tell them apart.
     */
    val result = MainThreadMediatorLiveData<ApiResponse<ApiResponsePublisherFavoritesList>>()
    val productsResult = MainThreadMediatorLiveData<ApiResponse<ApiResponsePublisherProductList>>()
    /**
     * Shared by fetchFolders and searchFolders in the same way as result is shared by the
     * favorites calls.
     */
    val foldersResult = MainThreadMediatorLiveData<ApiResponse<ApiResponsePublisherFolders>>()
    val removeFavoritesResult = MainThreadMediatorLiveData<ApiResponse<Boolean>>()
    val removeFoldersResult = MainThreadMediatorLiveData<ApiResponse<Boolean>>()

    fun fetchFavorites(
        productIds: List<String>? = null,
        folderIds: List<String>? = null,
        favoriteIds: List<String>? = null,
        limit: Int? = null,
        cursor: String? = null,
        lifeCycleScope: CoroutineScope
    ) {
        // The holder is re-scoped to the caller's scope before anything is posted, including the
        // early error posted when the source is null.
        result.changeScope(lifeCycleScope)
        // The repository request runs on common.CoroutineScope.mainScope rather than on
        // lifeCycleScope, which is only handed to the holder.
        val data = publisherFlowRepository.fetchFavorites(productIds, folderIds, favoriteIds, limit, cursor, common.CoroutineScope.mainScope)
            ?: return result.postValue(ApiResponse.error(null))

        result.addSource(data) {
            // Detaching on the first emission forwards exactly one value per call, so later
            // emissions from this source are ignored. It also stops sources from piling up on the
            // shared holder across repeated calls.
            result.removeSource(data)
            // Success needs both isSuccessful and non-null data. A successful response with a null
            // body is posted as an error, and its apiError may itself be null.
            if (it?.isSuccessful == true && it.data != null) {
                result.postValue(ApiResponse.success(it.data, it.meta))
            } else {
                result.postValue(ApiResponse.error(it?.apiError))
            }
        }
    }

    fun searchFavorites(
        folderIds: List<String>? = null,
        query: String,
        sort: SearchPublisherSortBy,
        limit: Int? = null,
        cursor: String? = null,
        lifeCycleScope: CoroutineScope
    ) {
        // Like fetchFavorites, this posts into result and sends the repository request through
        // mainScope, not lifeCycleScope.
        result.changeScope(lifeCycleScope)
        // A missing cursor starts the search from "0"
        val data = publisherFlowRepository.searchFavorites(folderIds, query, sort, limit, cursor ?: "0", common.CoroutineScope.mainScope)
            ?: return result.postValue(ApiResponse.error(null))

        result.addSource(data) {
            result.removeSource(data)
            if (it?.isSuccessful == true && it.data != null) {
                result.postValue(ApiResponse.success(it.data, it.meta))
            } else {
                result.postValue(ApiResponse.error(it?.apiError))
            }
        }
    }

    fun removeFavorites(
        favoriteIds: List<String>,
        lifeCycleScope: CoroutineScope
    ) {
        removeFavoritesResult.changeScope(lifeCycleScope)
        // Unlike the favorites fetch and search, the repository request here is given the caller's
        // lifeCycleScope.
        val data = publisherFlowRepository.removeFavorites(favoriteIds, lifeCycleScope)
            ?: return removeFavoritesResult.postValue(ApiResponse.error(null))

        // The Boolean payload is forwarded as success only when it is non-null, so a false value
        // still counts as success.
        removeFavoritesResult.addSource(data) {
            removeFavoritesResult.removeSource(data)
            if (it?.isSuccessful == true && it.data != null) {
                removeFavoritesResult.postValue(ApiResponse.success(it.data, it.meta))
            } else {
                removeFavoritesResult.postValue(ApiResponse.error(it?.apiError))
            }
        }
    }

    fun fetchFolders(
        folderIds: List<String>? = null,
        folderNames: List<String>? = null,
        limit: Int? = null,
        cursor: String? = null,
        sort: FetchPublisherSortBy,
        lifeCycleScope: CoroutineScope
    ) {
        foldersResult.changeScope(lifeCycleScope)
        // The repository takes sort before limit and cursor, which differs from this method's
        // parameter order. Named arguments at call sites do not carry over to this positional
        // call.
        val data = publisherFlowRepository.fetchFolders(folderIds, folderNames, sort, limit, cursor, lifeCycleScope)
            ?: return foldersResult.postValue(ApiResponse.error(null))

        foldersResult.addSource(data) {
            foldersResult.removeSource(data)
            if (it?.isSuccessful == true && it.data != null) {
                foldersResult.postValue(ApiResponse.success(it.data, it.meta))
            } else {
                foldersResult.postValue(ApiResponse.error(it?.apiError))
            }
        }
    }

    fun searchFolders(
        folders: List<String>? = null,
        query: String,
        limit: Int? = null,
        cursor: String? = null,
        lifeCycleScope: CoroutineScope
    ) {
        foldersResult.changeScope(lifeCycleScope)
        // As in searchFavorites, a null cursor becomes "0". Results land in foldersResult, the
        // same holder fetchFolders uses.
        val data = publisherFlowRepository.searchFolders(folders, query, limit, cursor ?: "0", lifeCycleScope)
                ?: return foldersResult.postValue(ApiResponse.error(null))

        foldersResult.addSource(data) {
            foldersResult.removeSource(data)
            if (it?.isSuccessful == true && it.data != null) {
                foldersResult.postValue(ApiResponse.success(it.data, it.meta))
            } else {
                foldersResult.postValue(ApiResponse.error(it?.apiError))
            }
        }
    }

    fun removeFolders(
        foldersIds: List<String>,
        lifeCycleScope: CoroutineScope
    ) {
        removeFoldersResult.changeScope(lifeCycleScope)
        // Same one-shot pattern as removeFavorites, posting into its own removeFoldersResult
        // holder.
        val data = publisherFlowRepository.removeFolders(foldersIds, lifeCycleScope)
                ?: return removeFoldersResult.postValue(ApiResponse.error(null))

        removeFoldersResult.addSource(data) {
            removeFoldersResult.removeSource(data)
            if (it?.isSuccessful == true && it.data != null) {
                removeFoldersResult.postValue(ApiResponse.success(it.data, it.meta))
            } else {
                removeFoldersResult.postValue(ApiResponse.error(it?.apiError))
            }
        }
    }

    fun favoriteToFolders(
        favoriteId: String,
        folderIds: List<String>,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponseFavoriteToFolders>> {
        // A new holder is built with the scope on every call, so the caller must observe the
        // returned object. Concurrent calls therefore do not overwrite each other.
        val result = MainThreadMediatorLiveData<ApiResponse<ApiResponseFavoriteToFolders>>(lifeCycleScope)
        // On a null source, apply posts the error and still returns the holder, so the caller
        // always gets something to observe.
        val data = publisherFlowRepository.favoriteToFolders(favoriteId, folderIds, lifeCycleScope)
            ?: return result.apply { postValue(ApiResponse.error(null)) }

        result.addSource(data) {
            result.removeSource(data)
            if (it?.isSuccessful == true && it.data != null) {
                result.postValue(ApiResponse.success(it.data, it.meta))
            } else {
                result.postValue(ApiResponse.error(it?.apiError))
            }
        }

        return result;
    }

    fun productToFolders(
        productId: String,
        folderIds: List<String>,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponseFavoriteToFolders>> {
        // The result type is shared with favoriteToFolders, so both link operations produce
        // responses of the same shape.
        val result = MainThreadMediatorLiveData<ApiResponse<ApiResponseFavoriteToFolders>>(lifeCycleScope)
        val data = publisherFlowRepository.productToFolders(productId, folderIds, lifeCycleScope)
            ?: return result.apply { postValue(ApiResponse.error(null)) }

        result.addSource(data) {
            result.removeSource(data)
            if (it?.isSuccessful == true && it.data != null) {
                result.postValue(ApiResponse.success(it.data, it.meta))
            } else {
                result.postValue(ApiResponse.error(it?.apiError))
            }
        }

        return result;
    }

    fun addFolder(
        folderName: String,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponseAddFolder>> {
        val result = MainThreadMediatorLiveData<ApiResponse<ApiResponseAddFolder>>(lifeCycleScope)
        // Each call creates its own holder, so adding several folders one after another yields
        // separate results.
        val data = publisherFlowRepository.addFolder(folderName, lifeCycleScope)
            ?: return result.apply { postValue(ApiResponse.error(null)) }

        result.addSource(data) {
            result.removeSource(data)
            if (it?.isSuccessful == true && it.data != null) {
                result.postValue(ApiResponse.success(it.data, it.meta))
            } else {
                result.postValue(ApiResponse.error(it?.apiError))
            }
        }

        return result;
    }

    fun fetchProducts(
        productIds: List<String>,
        lifeCycleScope: CoroutineScope
    ) {
        // Products have a single shared holder, so a second fetchProducts call posts into the same
        // productsResult as the first.
        productsResult.changeScope(lifeCycleScope)
        // A null source posts error(null) straight into productsResult, the same as the other
        // shared-holder methods.
        val data = publisherFlowRepository.fetchProducts(productIds, lifeCycleScope)
            ?: return productsResult.postValue(ApiResponse.error(null))

        productsResult.addSource(data) {
            productsResult.removeSource(data)
            if (it?.isSuccessful == true && it.data != null) {
                productsResult.postValue(ApiResponse.success(it.data, it.meta))
            } else {
                productsResult.postValue(ApiResponse.error(it?.apiError))
            }
        }
    }
}

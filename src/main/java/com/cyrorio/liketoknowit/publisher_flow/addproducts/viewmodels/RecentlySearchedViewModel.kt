/*
 * Wraps the repository's recently searched calls so screens get a LiveData of cleaned API
 * responses. Each method starts a repository call in the caller's scope, links the returned
 * LiveData to a mediator, forwards its first emission through withoutNulls and returns the
 * mediator. The fetch posts into the inherited result shared across calls, while the add and
 * remove methods build a fresh mediator each time.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.viewmodels

import android.app.Application

import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.RsViewModel
import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository
import com.cyrorio.liketoknowit.publisher_flow.model.RecentlySearchedFoldersAndFavorites
import com.cyrorio.liketoknowit.publisher_flow.model.RecentlySearchedPublisherProducts
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData

import kotlinx.coroutines.CoroutineScope

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class RecentlySearchedViewModel constructor(application: Application) :
    RsViewModel<List<RecentlySearchedPublisherProducts>>(application), KoinComponent {

    /**
     * Resolved lazily through Koin on first use, so Koin must be started before any call.
     */
    private val publisherFlowRepository by inject<PublisherFlowRepository>()

    fun fetchRecentlySearchedProducts(
        query: String? = null,
        lifeCycleScope: CoroutineScope
    ): LiveData<ApiResponse<List<RecentlySearchedPublisherProducts>>> {
        val response = publisherFlowRepository.fetchRecentlySearchedPublisherProduct(query, lifeCycleScope)

        // Removing the source inside its own observer forwards only the first response; later
        // emissions from the repository LiveData are ignored, and each new fetch adds another
        // source to the same result.
        result.addSource(response) { apiResponse ->
            result.removeSource(response)
            // postValue hands the value to the main thread, so observers see it later. For
            // example, data [a, null, b] becomes [a, b], and a null response becomes ERROR with an
            // empty list.
            result.postValue(apiResponse.withoutNulls())
        }
        return result
    }

    fun addRecentlySearchedProducts(query: RecentlySearchedPublisherProducts, lifeCycleScope: CoroutineScope): LiveData<ApiResponse<List<RecentlySearchedPublisherProducts>>> {
        // A fresh mediator per call keeps two add calls from sharing or overwriting each other's
        // result.
        val result = MainThreadMediatorLiveData<ApiResponse<List<RecentlySearchedPublisherProducts>>>(lifeCycleScope)
        val response = publisherFlowRepository.addRecentlySearchedPublisherProduct(query, lifeCycleScope)

        result.addSource(response) { apiResponse ->
            result.removeSource(response)
            result.postValue(apiResponse.withoutNulls())
        }
        return result
    }

    fun addRecentlySearchedFoldersAndFavorites(query: RecentlySearchedFoldersAndFavorites, lifeCycleScope: CoroutineScope): LiveData<ApiResponse<List<RecentlySearchedFoldersAndFavorites>>> {
        val result = MainThreadMediatorLiveData<ApiResponse<List<RecentlySearchedFoldersAndFavorites>>>(lifeCycleScope)
        val response = publisherFlowRepository.addRecentlySearchedFoldersAndFavorites(query, lifeCycleScope)

        result.addSource(response) { apiResponse ->
            result.removeSource(response)
            result.postValue(apiResponse.withoutNulls())
        }
        return result
    }

    /**
     * Takes the query as a string, unlike the add methods, which take a whole entry.
     */
    fun removeRecentlySearchedProducts(query: String, lifeCycleScope: CoroutineScope): LiveData<ApiResponse<List<RecentlySearchedPublisherProducts>>> {
        val result = MainThreadMediatorLiveData<ApiResponse<List<RecentlySearchedPublisherProducts>>>(lifeCycleScope)
        val response = publisherFlowRepository.removeRecentlySearchedPublisherProduct(query, lifeCycleScope)

        result.addSource(response) { apiResponse ->
            result.removeSource(response)
            result.postValue(apiResponse.withoutNulls())
        }
        return result
    }

    fun removeRecentlySearchedFoldersAndFavorites(query: String, lifeCycleScope: CoroutineScope): LiveData<ApiResponse<List<RecentlySearchedFoldersAndFavorites>>> {
        val result = MainThreadMediatorLiveData<ApiResponse<List<RecentlySearchedFoldersAndFavorites>>>(lifeCycleScope)
        val response = publisherFlowRepository.removeRecentlySearchedFoldersAndFavorites(query, lifeCycleScope)

        result.addSource(response) { apiResponse ->
            result.removeSource(response)
            result.postValue(apiResponse.withoutNulls())
        }
        return result
    }

    /** The response with its list as the screens read it: a missing list is empty and empty entries are left out. */
    private fun <X> ApiResponse<List<X?>?>?.withoutNulls(): ApiResponse<List<X>> =
        ApiResponse(this?.status ?: ApiResponse.Status.ERROR, this?.data?.filterNotNull() ?: emptyList(), this?.apiError, this?.meta)
}

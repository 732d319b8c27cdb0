/*
 * Connects the search-products repository to observable UI state. Each search call gets a LiveData
 * from the repository, attaches it to a shared mediator result, forwards its first value, then
 * detaches it. Observers of resultLtks and resultSearchPrefixes therefore get one value per
 * request rather than ongoing updates. Recently viewed products come back in a new mediator on
 * each call. Adding, removing and the Rx prefix search go straight to the repository.
 */
package com.cyrorio.liketoknowit.search.searchproducts

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.viewModelScope

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.RsViewModel
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData

import io.reactivex.Single

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SearchProductsViewModel(application: Application) :
    RsViewModel<LtksMainDelta>(application), KoinComponent {

    /**
     * Koin resolves this lazily on first use, so the repository must be registered with Koin
     * before any method here runs.
     */
    private val searchProductsRepository: SearchProductsRepository by inject()

    val resultSearchTerms = MainThreadMediatorLiveData<ApiResponse<Array<String>>>(viewModelScope)
    val resultSearchPrefixes = MainThreadMediatorLiveData<ApiResponse<List<Query>>>(viewModelScope)
    val resultLtks = MainThreadMediatorLiveData<ApiResponse<LtksMainDelta>>(viewModelScope)

    fun getRecentlyViewedProducts(): LiveData<List<RecentlyViewedProduct>> {
        val mediatorLiveData = MediatorLiveData<List<RecentlyViewedProduct>>()
        val liveData = searchProductsRepository.getRecentlyViewedProducts()
        mediatorLiveData.addSource(liveData) {
            mediatorLiveData.removeSource(searchProductsRepository.getRecentlyViewedProducts())
            // A null list becomes an empty list and null entries are dropped, so observers never
            // receive null; for example, [a, null, b] posts [a, b].
            mediatorLiveData.postValue(it?.filterNotNull() ?: listOf())
        }
        return mediatorLiveData
    }

    fun searchProducts(searchQuery: String, cursor: String?) {
        val liveData = searchProductsRepository.searchProducts(searchQuery, cursor)
        resultLtks.addSource(liveData) {
            // Removing the source after its first value makes the forwarding one-shot, so each
            // repeated call, such as a new cursor page, posts exactly one result through this
            // mediator.
            resultLtks.removeSource(liveData)
            resultLtks.postValue(it)
        }
    }

    fun searchPrefixes(searchQuery: String) {
        val liveData = searchProductsRepository.searchPrefixes(searchQuery)
        resultSearchPrefixes.addSource(liveData) {
            resultSearchPrefixes.removeSource(liveData)
            resultSearchPrefixes.postValue(it)
        }
    }

    fun searchPrefixesRx(searchQuery: String) : Single<Queries> {
        return searchProductsRepository.searchPrefixesRx(searchQuery)
    }

    fun addRecentlyViewedProducts(product: RecentlyViewedProduct) {
        searchProductsRepository.addRecentlyViewedProduct(product)
    }

    fun removeRecentlyViewedProducts(product: String) {
        searchProductsRepository.removeRecentlyViewedProduct(product)
    }
}

/*
 * Fetches featured LTKs through the injected repository and posts each page into the inherited
 * result LiveData, while keeping every page fetched so far in cachedLtks. meta carries the paging
 * cursor between calls. A refresh passes no cursor and empties the cache before adding the first
 * page.
 */
package com.cyrorio.liketoknowit.discover

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The Discover tab's featured LTKs, fetched page by page. The LTKs fetched so far are kept, and
 * [loadCachedFeaturedLtks] shows them again when the tab can't or may not fetch.
 */
class DiscoverViewModel(application: Application) :
    LtksViewModel<List<LtkWithPublisher>>(application), KoinComponent {

    private val ltksRepository: LtksRepository by inject()

    private val cachedLtks = mutableListOf<LtkWithPublisher>()

    /** A refresh starts again from the first page; otherwise the page after the last one. */
    fun fetchLtks(shouldClearCachedLtks: Boolean) {
        val next = if (shouldClearCachedLtks) null else meta?.next
        val apiCall = ltksRepository.fetchLtks(shouldClearCachedLtks, next, viewModelScope)
        // Each fetch adds its own source to result and removes it on the first emission, so each
        // call delivers exactly one answer.
        result.addSource(apiCall) { response ->
            result.removeSource(apiCall)
            // On failure meta and the cache are left as they were, so the next page request
            // retries from the same cursor.
            if (response != null && response.isSuccessful) {
                meta = response.meta
                val ltks = response.data?.list.orEmpty()
                if (shouldClearCachedLtks) cachedLtks.clear()
                cachedLtks.addAll(ltks)
                // Only the new page is posted, not the whole cache; for example, after two pages
                // of 20, the second post carries 20 items.
                result.postValue(ApiResponse.success(ltks, response.meta))
            } else {
                result.postValue(ApiResponse.error(response?.apiError))
            }
        }
    }

    fun loadCachedFeaturedLtks() {
        // Posts a copy of all pages so far, so later fetches that add to cachedLtks don't change
        // the list already posted.
        result.postValue(ApiResponse.success(cachedLtks.toList(), meta))
    }
}

/*
 * Asks the repository for creators by id and posts to result either a success carrying the creator
 * list or an error.
 */
package com.cyrorio.liketoknowit.publishers

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.RsViewModel
import com.cyrorio.liketoknowit.publisher_flow.algolia.api.response.ApiResponseAlgoliaProducts
import com.cyrorio.liketoknowit.publishers.api.ProfileIds
import com.cyrorio.liketoknowit.publishers.api.Publishers
import com.cyrorio.liketoknowit.publishers.model.Publisher
import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Loads creators by id, a portion at a time, into [result].
 */
class PublisherViewModel(application: Application) : RsViewModel<List<Publisher>>(application), KoinComponent {

    private val publishersRepository: PublishersRepository by inject()

    fun getPublishersById(ids: Array<String>, lifeCycleScope: CoroutineScope) {
        val source = publishersRepository.getPublishersByIds(ProfileIds(ids), lifeCycleScope)
        // Each request is read once. The source is removed at its first answer, so later emissions
        // of that LiveData are ignored, and every call adds its own source.
        result.addSource(source) { response ->
            result.removeSource(source)
            val publishers = (response?.data as? Publishers)?.publishers
            // An answer counts as a success only if it is successful and carries a Publishers
            // body. Blocked creators are already left out by Publishers.publishers, so an empty
            // list is still a success.
            result.postValue(if (response?.isSuccessful == true && publishers != null) ApiResponse.success(publishers) else ApiResponse.error(null))
        }
    }

    /** The latest page of a product search, for the add-products search to show. */
    val productSearchResult = MutableLiveData<ApiResponseAlgoliaProducts>()
}

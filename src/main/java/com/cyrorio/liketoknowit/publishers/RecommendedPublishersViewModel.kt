/*
 * Forwards the repository's recommendation answer to result unchanged, errors included.
 */
package com.cyrorio.liketoknowit.publishers

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.cyrorio.liketoknowit.app.RsViewModel
import com.cyrorio.liketoknowit.publishers.api.RecommendedProfilesDeltaLegacy
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Loads the creators recommended to the user into [result].
 */
class RecommendedPublishersViewModel(application: Application) : RsViewModel<RecommendedProfilesDeltaLegacy>(application), KoinComponent {

    private val publishersRepository: PublishersRepository by inject()

    fun fetchRecommendedPublishers() {
        val source = publishersRepository.fetchRecommendedPublishers(viewModelScope)
        // The request runs in viewModelScope, and the source is dropped at its first answer, so
        // only that first answer of each call is posted.
        result.addSource(source) { response ->
            result.removeSource(source)
            result.postValue(response)
        }
    }
}

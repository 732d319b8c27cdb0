/*
 * View model for publisher search and the recently viewed list. A search takes a Single from the
 * repository that yields publishers and followers. It sets on each publisher the follower whose
 * profile id matches, then posts the list to the inherited result or hands it to a caller's
 * callback. Subscriptions gather in a CompositeDisposable that is disposed when the view model is
 * cleared.
 */
package com.cyrorio.liketoknowit.search.searchinfluencers

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.RsViewModel
import com.cyrorio.liketoknowit.publishers.PublishersRepository
import com.cyrorio.liketoknowit.publishers.followers.model.Follower
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SearchPublishersViewModel(application: Application) : RsViewModel<List<Publisher>>(application), KoinComponent {

    private val publishersRepository: PublishersRepository by inject()
    private val disposable = CompositeDisposable()
    /**
     * One mediator lasts for the view model's lifetime, and each call to
     * getRecentlyViewedPublishers attaches a fresh repository source to it.
     */
    private val recentlyViewedResults = MainThreadMediatorLiveData<List<Publisher>>(viewModelScope)

    fun getRecentlyViewedPublishers(): LiveData<List<Publisher>> {
        val recentlyViewedPublishers = publishersRepository.getRecentlyViewedPublishers()

        // Removing the source inside its own observer makes this a one-shot read, and a null list
        // is posted as empty.
        recentlyViewedResults.addSource(recentlyViewedPublishers) { publishers ->
            // Only the first emission is forwarded
            recentlyViewedResults.removeSource(recentlyViewedPublishers)

            recentlyViewedResults.postValue(publishers ?: emptyList())
        }

        return recentlyViewedResults
    }

    /**
     * A limitTo of -1 means no limit, so limitTo = 3 with 10 matches keeps the first 3. A non-null
     * callback receives the results in place of result.
     */
    fun searchPublishers(
        searchQuery: String,
        limitTo: Int = -1,
        returnInsteadOfPost: ((results: List<Publisher>) -> Unit)? = null
    ) {
        publishersRepository.searchPublishers(searchQuery)
            .subscribeBy(
                onError = {
                    postSearchResults(listOf(), listOf(), returnInsteadOfPost)
                },
                onSuccess = {
                    val (publishers, followers) = it
                    postSearchResults(
                        if (limitTo != -1) publishers.take(limitTo) else publishers,
                        followers,
                        returnInsteadOfPost
                    )
                }
            )
            .addTo(disposable)
    }

    private fun postSearchResults(
        publishers: List<Publisher>,
        followers: List<Follower>,
        returnInsteadOfPost: ((List<Publisher>) -> Unit)?
    ) {
        // Publisher objects are mutated in place before anyone receives them.
        updatePublishersWithFollowers(publishers, followers)
        if (returnInsteadOfPost != null) {
            returnInsteadOfPost(publishers)
        } else {
            // postValue lets this run off the main thread, since the Single's callbacks may arrive
            // on any thread.
            result.postValue(ApiResponse.success(publishers))
        }
    }

    private fun updatePublishersWithFollowers(publishers: List<Publisher>, followers: List<Follower>) {
        // With no followers, existing follower values stay as they are. Otherwise every publisher
        // is overwritten, with null where nothing matches; ids compare case-insensitively, so "AB"
        // matches "ab".
        if (followers.isNotEmpty()) {
            publishers.forEach { publisher ->
                publisher.follower = followers.firstOrNull { follower ->
                    follower.profileId.equals(publisher.profile.id, true)
                }
            }
        }
    }

    fun addRecentlyViewedPublisher(publisher: Publisher) {
        publishersRepository.addRecentlyViewedPublisher(publisher)
    }

    fun removeRecentlyViewedPublisher(publisher: Publisher) {
        publishersRepository.removeRecentlyViewedPublisher(publisher)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops pending searches from posting after the view model is gone.
        disposable.dispose()
    }


}

/*
 * Handles the detail step of an influencer shop search. Given the LTK ids, it either shows the
 * no-results state or fetches the full LTKs and pushes them to the posts list. It reads and writes
 * several fields of the shared GlobalSearchViewModel directly. Every path, whether empty, failing
 * or successful, ends by clearing retrievingPosts. The Rx subscription joins the caller's
 * CompositeDisposable, so disposing that drops a pending result.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.publisher_flow.algolia.AlgoliaRepository
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import timber.log.Timber

/** Fetches the LTKs of an influencer shop search and updates the posts UI with them **/
internal class GlobalSearchViewModelSearchPostsInfluencerUpdate(private val viewModel: GlobalSearchViewModel,

                                                               private val ltkIds: List<String>, private val query: String, private val isRedis: Boolean, private val disposable: CompositeDisposable, private val clearData: Boolean) {
    suspend operator fun invoke() {
        // The loader is stopped only when influencers are not being shown; the error path repeats
        // this same check.
        if (!viewModel.isShowingInfluencers) {
            viewModel.globalSearchScreenDelegate?.loader?.isLoading = false
        }

        // An empty id list skips the network call entirely and marks the posts as having no
        // results.
        if (ltkIds.isEmpty()) {
            viewModel._isNoResultsPosts = true
            viewModel.fetchNoResults()
            viewModel.globalSearchScreenDelegate?.setNoResults()
            viewModel.retrievingPosts = false
        } else {
            // Tracking is sent before the fetch, with resultCount equal to the number of ids (12
            // ids give resultCount 12), whether or not the fetch then succeeds.
            EventTrackingManager.creatorShopSearchResults(query, resultCount = ltkIds.size, isRedis = isRedis)
            // On failure, the posts list is updated with an empty list and clear set to true, the
            // match count is reset to 0, and the paging meta is dropped.
            viewModel.fetchLtkWithProductDetails(ltkIds.toTypedArray())
                    .subscribeBy(
                            onError = { error ->
                                Timber.e(error, "GlobalSearch searchPostsInfluencerShopByApi: fetchLtkWithProductDetails failed count=%d", ltkIds.size)
                                viewModel.matchPost = 0
                                if (!viewModel.isShowingInfluencers) {
                                    // The loader stays untouched here while influencers are on
                                    // screen.
                                    viewModel.globalSearchScreenDelegate?.loader?.isLoading = false
                                }
                                viewModel.updateUiWithResultsPosts(listOf(), true)
                                viewModel.sortFilterDelegate?.showPostmatchEvent(true)
                                viewModel._resultsPostsMeta = null
                                viewModel.retrievingPosts = false
                            },
                            onSuccess = { response ->
                                val ltks = response.ltksMainDelta.ltks
                                if (ltks != null) {
                                    // publishers stays null when the response has no profiles;
                                    // nothing is then shown, but the post-match event and the
                                    // retrievingPosts reset below still run. Before matching, each
                                    // LTK with its publisher is tagged in place with the search
                                    // query.
                                    val publishers = response.ltksMainDelta.profiles?.let { profiles ->
                                        val ltksWithPublisher = response.ltksWithPublisher?.map { it.apply { searchQuery = query } }
                                        viewModel.publishersFromProfiles(ltks, profiles, ltksWithPublisher)
                                    }
                                    publishers?.let { pubs ->
                                        val ltksMedia = viewModel.populateMediaObjectsForLtks(
                                                pubs, response.ltksMainDelta.mediaObjects)
                                        // A null media result also leaves the list unchanged
                                        // without reporting an error.
                                        ltksMedia?.let {
                                            // order results to match the order of ltkIds
                                            val orderedResults = AlgoliaRepository.orderLtksWithPublisher(ltkIds, ltksMedia)
                                            // clearData comes from the caller on this path, while
                                            // the error path always passes true.
                                            viewModel.updateUiWithResultsPosts(orderedResults, clearData)
                                        }
                                    }
                                }
                                viewModel.sortFilterDelegate?.showPostmatchEvent(true)
                                Timber.d("0res: page: " + viewModel.postsPage)
                                viewModel.retrievingPosts = false
                            }
                    )
                    .addTo(disposable)
        }
    }
}

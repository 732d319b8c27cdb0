/*
 * Holds the posts shown as related results for a publisher and loads them page by page from
 * AlgoliaRepository, notifying data binding observers after each load. searchResults starts a
 * fresh search from page 0. Repeated calls to searchPostsInfluencerShop continue from the stored
 * meta, which is kept only after a full page and decides both the next page number and whether the
 * list is cleared. Before results are appended, the post matching ltkId is removed and video media
 * objects are attached.
 */
package com.cyrorio.liketoknowit.ltkviewer

import androidx.databinding.BaseObservable
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.MediaObject
import com.cyrorio.liketoknowit.publisher_flow.algolia.AlgoliaRepository
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import org.koin.core.component.KoinComponent

class RelatedProductCardViewModel: BaseObservable(), KoinComponent {
        /**
         * Resolved from the Koin root scope on first use, with synchronized initialization.
         */
        private val algoliaRepository: AlgoliaRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().scopeRegistry.rootScope.get<AlgoliaRepository>() }

        /**
         * Paging state for the next request. Null means the next search starts at page 0 and
         * clears the list.
         */
        private var _resultsPostsMeta: Meta? = null
        val resultsPostMeta: Meta? get() = _resultsPostsMeta

        private val _resultsPosts: MutableList<LtkWithPublisher> = mutableListOf()
        val resultsPosts: List<LtkWithPublisher> get() = _resultsPosts

        var publisher: Publisher? = null
        var isFetching: Boolean = false

        /**
         * Clears the current posts and the paging state, so the following request fetches page 0
         * and replaces the list.
         */
        fun searchResults(query: String, ltkId: String?) {
            isFetching = true

            clearInfluencerShopClickIn()

            _resultsPostsMeta = null
            searchPostsInfluencerShop(query, ltkId)
        }

        fun searchPostsInfluencerShop(query: String, ltkId: String?) {
            isFetching = true

            // Returns without a request when offline or when the publisher has no displayName,
            // because the search is keyed on the profile. The list and the meta are left
            // unchanged.
            if (!NetworkUtilities.isOnline() || publisher?.profile?.displayName.isNullOrEmpty()) {
                return
            }

            val compositeDisposable = CompositeDisposable()

            val (clearDataBeforeUpdatingUi, nextPageToSearchFor) = getClearDataAndPage(_resultsPostsMeta)
            // Meta is cleared before the request, so unless the response restores it, the next
            // call starts over at page 0.
            _resultsPostsMeta = null

            publisher?.profile?.let { profile ->
                algoliaRepository.searchPostsUsingDisplayName(profile, query, nextPageToSearchFor)
                    .subscribeBy(
                        onError = {
                            updateUiWithResultsPosts(emptyList(), true)
                        },
                        onSuccess = { result ->
                            val posts = result.first
                            val publisherAndLtksWithPublisher = result.second

                            when {
                                // A first page with no posts, or with just one post, is shown as
                                // empty and clears the list.
                                posts.meta?.page == 0 && posts.ltks.isNullOrEmpty() -> {
                                    updateUiWithResultsPosts(emptyList(), true)
                                    return@subscribeBy
                                }
                                posts.meta?.page == 0 && (posts.ltks?.size == 1) -> {
                                    updateUiWithResultsPosts(emptyList(), true)
                                    return@subscribeBy
                                }
                            }

                            if (posts.meta?.page == 0 && _resultsPosts.size < 1) {
                                // The tracking event fires only for the first page, and only when
                                // no posts are shown yet; it reports the total hit count.
                                posts.meta?.let {
                                    AmplitudeTrackingManager.productCardPivotEvent(it.nbHits)
                                }
                            }

                            // Keep the meta for the next page only when a full page of results came back
                            if (posts.ltks?.size == 20) {
                                _resultsPostsMeta = posts.meta
                            }

                            updateUiWithResultsPosts(
                                populateMediaObjectsForLtks(
                                    (publisherAndLtksWithPublisher.ltksWithPublisher ?: mutableListOf<LtkWithPublisher>()) as MutableList<LtkWithPublisher>,
                                    posts.mediaObjects,
                                    ltkId
                                ), clearDataBeforeUpdatingUi
                            )
                        }
                    ).addTo(compositeDisposable)
            }
        }

        fun clearInfluencerShopClickIn() {
            _resultsPosts.clear()
        }

        /**
         * Drops every entry whose ltk id equals ltkId. When ltkId is null, this also drops entries
         * whose ltk or id is null.
         */
        private fun removeSameLtk(items: MutableList<LtkWithPublisher>, ltkId: String?) {
            items.removeAll {
                it.ltk?.id == ltkId
            }
        }

        /**
         * Mutates and returns the same list in every branch. After the matching post is removed,
         * each media object becomes the sole media object of the first post whose videoMediaId
         * matches its id, ignoring case. Posts without a videoMediaId are compared with a
         * placeholder string instead.
         */
        private fun populateMediaObjectsForLtks(
            ltksWithPublisher: MutableList<LtkWithPublisher>,
            mediaObjects: List<MediaObject>?,
            ltkId: String?
        ): List<LtkWithPublisher> {
            removeSameLtk(ltksWithPublisher, ltkId)

            return mediaObjects?.forEach { mediaObject ->
                val ltk = ltksWithPublisher.find { (it.ltk?.videoMediaId
                    ?: "<no>").equals(mediaObject.id, ignoreCase = true) }
                ltk?.mediaObjects = listOf(mediaObject)
            }?.let {
                ltksWithPublisher
            } ?: ltksWithPublisher
        }

        /**
         * isFetching is reset only after notifyChange, so observers running inside that
         * notification still see it as true.
         */
        private fun updateUiWithResultsPosts(result: List<LtkWithPublisher>, shouldClearData: Boolean) {
            if (shouldClearData) {
                _resultsPosts.clear()
            }

            _resultsPosts.addAll(result.toList())

            notifyChange()
            isFetching = false
        }

        /**
         * Returns whether to clear the list and which page to fetch. Null meta gives (true, 0). On
         * page 0 of 3 pages it gives (false, 1). On page 2 of 3 nothing is left, so it gives
         * (true, 0), and the search restarts from the first page and replaces the list.
         */
        private fun getClearDataAndPage(resultsMeta: Meta?): Pair<Boolean, Int> {
            return if(resultsMeta == null) {
                Pair(true, 0)
            } else {
                Pair(resultsMeta.nbPages <= (resultsMeta.page + 1), if(resultsMeta.nbPages > (resultsMeta.page + 1)) resultsMeta.page + 1 else 0)
            }
        }
    }

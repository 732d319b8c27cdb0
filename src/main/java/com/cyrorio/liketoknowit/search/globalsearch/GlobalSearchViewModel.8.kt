package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.appeventtracking.AutoCompleteQueryType
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDeltaResponse
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.MediaObject
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publisher_flow.algolia.AlgoliaRepository
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

import common.ConfigSettings
import common.CoroutineScope
import io.ktor.http.decodeURLPart
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.nio.charset.Charset
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import models.searchservice.posts.ConsumerSearchPostsRequest
import models.searchservice.posts.ConsumerSearchPostsResponse
import models.searchservice.posts.Filter
import org.koin.core.component.KoinComponent

import timber.log.Timber

class GlobalSearchViewModel: KoinComponent {

    private val _suggestedKeywords = ArrayList<String>()
    private var _lastPostQuery: String? = null
    private var _resultsPostsCompleted: Boolean? = null
    private var _totalConsumerSearchPost: Int = 0
    private var postsPage = 0
    private var influencerShopQuery: String? = null

    var publisher: Publisher? = null


    @Volatile
    var retrievingPosts = false

    ///////////////////////////////////////////////////////////
    //  Fetch Influencer Shop
    ///////////////////////////////////////////////////////////

    private fun searchPostsInfluencerShopByApi(query: String, queryType: AutoCompleteQueryType, isRedis: Boolean = false)  {
        // A fetch already in flight wins; overlapping calls are dropped rather than queued.
        if (retrievingPosts) {
            return
        }

        if (!NetworkUtilities.isOnlineOrToast()) {
            return
        }

        // A publisher that is null, has no profile, or has an empty or null display name stops the
        // search.
        if (publisher?.profile?.displayName?.isEmpty() != false) {
            return
        }
        // Set before the coroutine starts so a second call arriving before it runs is still
        // rejected.
        retrievingPosts = true
        Timber.d("0res: fetch: searchPostsInfluencerShopByApi()")

        val disposable = CompositeDisposable()

        _lastPostQuery = query
        influencerShopQuery = query

        // Paging restarts at 1 whenever resultsPosts is empty, so a first load always clears the
        // data; otherwise the page advances by one.
        postsPage = if (resultsPosts.size > 0) postsPage + 1 else 1

        val clearData = postsPage == 1

        MainScope().launch {

            // used as the result when the request or its parsing fails
            val emptyResponse = ConsumerSearchPostsResponse()

            // Filters stay null, not an empty list, when neither retailers nor media types are
            // selected.
            val filters = if (selectedRetailers.isNotEmpty() || selectedMediaTypes.isNotEmpty()) {
                ArrayList<List<Filter>>().apply {
                    if (selectedRetailers.isNotEmpty()) {
                        add(mutableListOf(Filter("retailer_names", ArrayList<String>().apply { selectedRetailers.forEach { add(it) } })))
                    }
                    if (selectedMediaTypes.isNotEmpty()) {
                        // Any media type other than "Photos" maps to "video".
                        add(mutableListOf(Filter("media_type", ArrayList<String>().apply { selectedMediaTypes.forEach { add(if (it.eq("Photos")) "picture" else "video") } })))
                    }
                }
            } else null

            val response = try {
                ConsumerSearchPostsResponse().apply {
                    val result = api.search.fetchInfluencerPostsFromSearchApi(
                            request = ConsumerSearchPostsRequest(
                                    query = if (query.isEmpty()) "" else query.decodeURLPart(charset = Charset.forName("UTF-8")),
                                    page = postsPage,
                                    userId = User.currentUser?.userId ?: "",
                                    isTitleSearchable = query.isNotEmpty(),
                                    indexType = if (query.isEmpty()) listOf("post") else listOf("post", "product"),
                                    filters = filters,
                                    countryCode = Locale.getDefault().country,
                                    language = Locale.getDefault().toLanguageTag()
                            ),
                            publisherId = publisher?.profile?.id ?: "",
                            isResultsFromNetworkEnabled = IsFeatureFlag.useNetworkCache()
                    )

                    fromJsonString(result)
                        try {
                            _resultsPostsCompleted = this.complete
                            // A missing total counts as 0.
                            _totalConsumerSearchPost = this.total ?: 0

                            matchPost = this.total ?: 0

                        } catch (e: Exception) {
                            // The flag is released here on a parse failure so that later fetches
                            // are not blocked.
                            retrievingPosts = false
                            Timber.d("CreatorShop: Error parsing creator shop search service posts response.")
                        }
                    }

            } catch (e: Exception) {
                // A failed request releases the flag and falls back to the empty response, so
                // updateSearchPosts still runs with no ids.
                retrievingPosts = false
                Timber.d("CreatorShop: Error parsing creator shop search service posts response.")
                emptyResponse
            }

            val postIds = consumerSearchPostIds(response.items)

            with(CoroutineScope.mainScope) {
                launch(Dispatchers.Main) {
                    updateSearchPosts(postIds, query, isRedis, disposable, clearData)
                }
            }

        }

    }

    ///////////////////////////////////////////////////////////
    //  Media Objects
    ///////////////////////////////////////////////////////////

    private fun getClearDataAndPage(resultsMeta: Meta?): Pair<Boolean, Int> {
        // With no meta, the defaults are to clear the data and start at page 0.
        var clearData = true
        var page = 0
        if (resultsMeta != null) {
            // When nbPages is at most page + 1 this is the last page, so clearData is true.
            // Example: nbPages 3, page 2 gives 3 <= 3, true.
            clearData = resultsMeta.nbPages <= resultsMeta.page + 1
            // The next page is page + 1 while pages remain, otherwise 0. Example: nbPages 3, page
            // 1 gives 2; nbPages 2, page 2 gives 0.
            page = if (resultsMeta.nbPages > resultsMeta.page) resultsMeta.page + 1 else 0
        }
        return Pair(clearData, page)
    }

    private fun populateMediaObjectsForLtks(results: List<LtkWithPublisher>, mediaObjects: List<MediaObject>?) : List<LtkWithPublisher>{
        // update ltks with media objects that have data
        mediaObjects?.let {
            for (media in it) {
                // Ltks without a video media id use a placeholder for the comparison. The match
                // ignores case, and a later media object with the same id overwrites an earlier
                // one.
                val ltkWithPublisher = results.find { itLtk -> (itLtk.ltk.videoMediaId ?: "<no>").equals(media.id, true) }
                ltkWithPublisher?.mediaObjects = listOf(media)
            }
        }
        return results
    }

    private fun fetchLtkWithProductDetails(ltks: List<Ltk>, type: String) : io.reactivex.Observable<LtksMainDeltaResponse> {
        // Work runs on the io scheduler and results arrive on the Android main thread, so
        // subscribers can touch UI state.
        return AlgoliaRepository().fetchLtkWithProductDetails(ltks)
                .toObservable()
                .map { hydrated ->
                    val list = AlgoliaRepository.orderLtksWithPublisher(ltks, hydrated)
                    LtksMainDeltaResponse(LtksMainDelta()).apply {
                        ltksWithPublisher = list.toMutableList()
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    ///////////////////////////////////////////////////////////
    //  Helpers
    ///////////////////////////////////////////////////////////

    private fun publishersFromProfiles(ltks: List<Ltk>, publishers: List<ProfileLegacy>, currentPages: List<LtkWithPublisher>? = null): List<LtkWithPublisher> {
        val pages = ArrayList<LtkWithPublisher>()
        for (ltk in ltks) {
            // Ltks whose publisher is not in the list are left out, so the result can be shorter
            // than ltks.
            val publisher = publishers.find { it.id.equals(ltk.publisherId, true) }
            publisher?.let {
                val ltkWithPublisher =
                        if (!currentPages.isNullOrEmpty())
                            currentPages.find { it.ltk.id == ltk.id }
                                    ?: LtkWithPublisher()
                        else LtkWithPublisher()
                ltkWithPublisher.ltk = ltk
                ltkWithPublisher.publisher = Publisher(publisher)
                ltkWithPublisher
            }?.let { pages.add(it) }
        }
        return pages
    }

    private fun populateSuggestedKeywords() {
        _suggestedKeywords.clear()

        try {
            // Picks up to three distinct keywords at random; a list shorter than three is taken
            // whole in random order.
            _suggestedKeywords.addAll(ConfigSettings.suggestedKeywords.toList().let { list ->
                (0 until list.count()).shuffled().take(3.coerceAtMost(list.count())).map { list[it] }
            })
        } catch (e: Exception) {
            // The fixed fallback is used only when reading the configured keywords throws.
            _suggestedKeywords.addAll(listOf("denim shorts", "nail polish", "curling iron"))
        }
    }

    fun onPublisherFollowed(publisher: Publisher, runWhenDone: (List<Publisher>) -> Unit) {
        // Only publishers whose profile id matches, ignoring case, are passed on, each with its
        // follower value copied from the given publisher.
        runWhenDone(publishersFromData().mapNotNull {
            if (it.profile.id.equals(publisher.profile.id, true)) {
                it.follower = publisher.follower
                it
            } else {
                null
            }
        })
    }

}

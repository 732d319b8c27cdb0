package com.cyrorio.liketoknowit.search.globalsearch

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.search.viewmodels.ISearchPillVM
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.MediaObject
import com.cyrorio.liketoknowit.publishers.SortFilterDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchScreenDelegate
import com.cyrorio.liketoknowit.search.globalsearch.model.GlobalRecentlySearched
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks
import com.cyrorio.liketoknowit.search.searchproducts.Queries
import com.cyrorio.liketoknowit.search.searchproducts.Query
import kotlinx.coroutines.CoroutineScope
import models.brands.response.brand.Brand
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import timber.log.Timber

class GlobalSearchViewModel : KoinComponent {
    private var publisher: Publisher? = null
    private var searchSessionId: String? = null
    private var isRelevant = false
    private val _clickInPublishers = mutableListOf<PublisherWithLtks>()
    private val _clickInRecentInfluencers = mutableListOf<Publisher>()
    private val _incrementalBrandPrefixes = mutableListOf<Brand>()
    private val _incrementalPublishers = mutableListOf<PublisherWithLtks>() // prefix search
    private val _incrementalPrefixes = mutableListOf<Query>() // prefix search
    private val _resultsPublishers = mutableListOf<PublisherWithLtks>()
    private val _resultsPosts = mutableListOf<LtkWithPublisher>()
    private var composeTopResultsScrollIndex = 0
    private var composeTopResultsScrollOffset = 0
    private var composePostsScrollIndex = 0
    private var composePostsScrollOffset = 0
    private val _resultsNoResultsPublishers = mutableListOf<PublisherWithLtks>()
    private val _clickInSearchTerms = mutableListOf<String>()

    private fun publishersFromData(): List<Publisher> = data.mapNotNull {
        when (it) {
            is Publisher -> it
            is PublisherWithLtks -> it.publisher
            else -> null
        }
    }

    fun onPublisherUnfollowed(publisher: Publisher, runWhenDone: (List<Publisher>) -> Unit) {
        val updated =
            publishersFromData().filter { it.profile.id.equals(publisher.profile.id, true) }
                .onEach { it.follower?.profileId = null }
        runWhenDone(updated)
    }

    companion object {
        val pendingDeeplinkRequest: MutableState<SearchDeeplinkRequest?> = mutableStateOf(null)

        /**
         * The returned index picks the results tab for a deeplink target: NONE maps to 1, CREATORS
         * to 2 and POSTS to 3.
         */
        fun deeplinkResultsTabIndex(target: ISearchPillVM.SearchResultTargetType): Int = when (target) {
            ISearchPillVM.SearchResultTargetType.NONE -> 1
            ISearchPillVM.SearchResultTargetType.CREATORS -> 2
            ISearchPillVM.SearchResultTargetType.POSTS -> 3
        }

        internal fun createPublisherWithGlobalSearchLtks(
            publisher: Publisher,
            ltks: List<Ltk>,
            mediaObjects: List<MediaObject>
        ): PublisherWithLtks {
            // The profile id and account id are collected in a set so equal values match once;
            // blank ids and "0" are dropped so they can never match unrelated posts.
            val ids: List<String> = setOf(publisher.profile.id, publisher.profile.accountId.toString())
                .filterNot { it.isBlank() || it == "0" }
            // A post belongs to the publisher when its publisher id matches either remaining id.
            val publisherLtks = ltks.filter { ltk -> ids.any { with(KotlinExtensions) { ltk.publisherId.eq(it) } } }
            // Only the first three matching posts are kept, in the order the posts arrived; fewer
            // matches give a shorter list, and none gives an empty one.
            val matchedTop3Ltks = publisherLtks.take(3)
            return PublisherWithLtks(
                publisher = publisher,
                ltks = matchedTop3Ltks,
                mediaObjects = mediaObjects
            )
        }

        internal fun createPublisherWithGlobalSearchLtks(publisher: Publisher, data: LtksMainDelta): PublisherWithLtks {
            // A missing posts or media list counts as empty, so the publisher is still returned,
            // just without posts.
            val allTopTargetLtks = data.ltks ?: listOf()
            val mediaObjects = data.mediaObjects ?: listOf()
            return createPublisherWithGlobalSearchLtks(publisher, allTopTargetLtks, mediaObjects)
        }
    }

    private fun updateUiWithClickInPublishers(data: List<PublisherWithLtks>) {
        Timber.d("0res: updateUiWithClickInPublishers()")
        _clickInPublishers.clear()
        _clickInPublishers.addAll(data)
        notifyChange()
    }

    private fun updateUiWithClickInRecentInfluencers(data: List<Publisher>) {
        Timber.d("0res: updateUiWithClickInRecentInfluencers()")
        _clickInRecentInfluencers.clear()
        _clickInRecentInfluencers.addAll(data)
        notifyChange()
    }

    fun updateUiWithIncrementalPublishers(data: List<PublisherWithLtks>) {
        Timber.d("0res: updateUiWithIncrementalPublishers()")
        _incrementalPublishers.clear()
        _incrementalPublishers.addAll(data)
        notifyChange()
    }

    private fun updateUiWithResultsPublishers(data: List<PublisherWithLtks>, clear: Boolean) {
        Timber.d("0res: updateUiWithResultsPublishers()")
        // Without clear, the new publishers are appended to the existing page, with no dedupe.
        if (clear) _resultsPublishers.clear()
        _resultsPublishers.addAll(data)
        notifyChange()
    }

    /**
     * Resets the staggered-list scroll restore positions (new/cleared result set).
     */
    private fun resetComposeStaggeredScrollRestore() {
        composeTopResultsScrollIndex = 0
        composeTopResultsScrollOffset = 0
        composePostsScrollIndex = 0
        composePostsScrollOffset = 0
    }

    fun updateUiWithResultsPosts(data: List<LtkWithPublisher>, clear: Boolean) {
        Timber.d("0res: updateUiWithResultsPosts()")
        if (clear) {
            _resultsPosts.clear()
            // Scroll restore positions are zeroed together with the list so a new result set never
            // reopens at a stale index or offset.
            resetComposeStaggeredScrollRestore()
            Timber.d("0res: clear data")
        }

        // Prevent duplicate post items in search results. Dedupe ONLY by LTK id:
        // - Same post id repeated => duplicate
        // - Multiple posts from same publisher => allowed
        val existingLtkIds = _resultsPosts.mapNotNull { it.ltk.id }.filter { it.isNotBlank() }.toHashSet()
        val uniqueData = data.filter { item ->
            val ltkId = item.ltk.id
            // A blank id is never treated as a duplicate, so every blank-id post is kept. Adding
            // to the set also dedupes repeats inside this same batch: a batch of ids [a, b, a]
            // against existing {b} keeps only the first a.
            ltkId.isBlank() || existingLtkIds.add(ltkId)
        }

        // This logs the incoming batch size, not the number kept after dedupe, so the count can
        // exceed what is actually added.
        Timber.d("0res: add ${data.size} items to list")
        _resultsPosts.addAll(uniqueData)
        notifyChange()
    }

    private fun updateUiWithResultsNoResults(data: List<PublisherWithLtks>) {
        Timber.d("0res: updateUiWithResultsNoResults()")
        _resultsNoResultsPublishers.clear()
        _resultsNoResultsPublishers.addAll(data)
        notifyChange()
    }

    fun updateUiWithSearchTerms(data: List<GlobalRecentlySearched>) {
        Timber.d("0res: updateUiWithSearchTerms()")
        _clickInSearchTerms.clear()
        _clickInSearchTerms.addAll(data.map { it.searchQuery })
        notifyChange()
    }

    fun updateUiWithBrandPrefixes(brands: List<Brand>) {
        Timber.d("0res: updateUiWithBrandPrefixes()")
        _incrementalBrandPrefixes.clear()
        _incrementalBrandPrefixes.addAll(brands)
        notifyChange()
    }

    fun updateUiWithPrefixes(data: Queries) {
        Timber.d("0res: updateUiWithPrefixes()")
        _incrementalPrefixes.clear()
        _incrementalPrefixes.addAll(data.queries.toList())
        notifyChange()
    }

    fun notifyChangeLocal(lifeCycleScope: CoroutineScope?) {
        Timber.d("0res: notifyChanged()")
        // Click-in search terms are refreshed only when a scope is given and the mode is click-in;
        // the change notification is sent in every case.
        lifeCycleScope?.apply {
            if (mode == Mode.CLICK_IN) {
                getClickInSearchTerms_2()
            }
        }
        notifyChange()
    }

    private var globalSearchScreenDelegate: GlobalSearchScreenDelegate? = null

    //binds with the screen
    fun bindGlobalSearchScreen(screenDelegate: GlobalSearchScreenDelegate) {
        this.globalSearchScreenDelegate = screenDelegate
    }

    fun clearGlobalSearchScreenDelegates() {
        this.globalSearchScreenDelegate = null
        // Both delegates are released together so the view model holds no screen references after
        // unbinding.
        this.sortFilterDelegate = null
    }

    private var sortFilterDelegate: SortFilterDelegate? = null

    fun setSortingFilterDelegate(sortFilterDelegate: SortFilterDelegate?) {
        this.sortFilterDelegate = sortFilterDelegate
    }

    fun sortResults(relevant: Boolean) {
        // This is true only when the requested sort differs from the current one, so asking again
        // for the active sort does nothing and repeats no search.
        if (this.isRelevant == !relevant) {
            this.isRelevant = relevant
            searchResults(this.influencerShopQuery, Mode.RESULTS)

            showSortedBy(true)
        }
    }

    fun filterResults() {
        searchResults(this.influencerShopQuery, Mode.INCREMENTAL)
    }

    fun showSortedBy(show: Boolean) {
        this.globalSearchScreenDelegate?.showSortedBy(show)
    }

    fun useMockSearchResults(): Queries {
        return Queries().also {
            it.queries = mutableListOf(
                Query("samplecreator"),
                Query("samplecreator target"),
                Query("samplecreator amazon"),
                Query("samplecreator videos"),
                Query("samplecreator anthropologie")
            )
        }
    }

    //returns the publisher's profile id, or an empty string
    fun getPublisherDisplayNameOrID(): String {
        // Despite the name, this returns the profile id, and an empty string when there is no
        // publisher or profile.
        return publisher?.profile?.id ?: ""
    }

    private var userPerformedSearchAction = false
    private var influencerShopQuery: String? = null

    private fun fireSearchSummary(
        searchStringText: String,
        postsWithPublishersList: List<LtkWithPublisher>,
        isRedisActive: Boolean,
    ) {
        val top5Posts =
            postsWithPublishersList.take(5).mapNotNull { it.ltk.id }.joinToString(separator = ",")
        val top5Influencers = postsWithPublishersList.take(5).mapNotNull { it.publisher?.profile?.id }
            .distinct().joinToString(separator = ",")
        val properties = JSONObject()
        properties.put("top_posts", top5Posts)
        properties.put("top_creators", top5Influencers)
        properties.put("searchStringLength", searchStringText.length)
        properties.put("isRedis", isRedisActive)
        properties.put("sessionId", searchSessionId)

        Eventing.logEvent("ltk-keyword-search/summary", properties)
    }

    fun fireSearchDropOffIfNeeded() {
        // Drop-off is logged only when no search tap was recorded, since fireSearchTap sets the
        // flag.
        if (!userPerformedSearchAction) {
            val properties = JSONObject()
            properties.put("sessionId", searchSessionId)
            Eventing.logEvent("/page/search/drop-off", properties)
        }
    }

    fun fireSearchTap(experience: String, query: String) {
        userPerformedSearchAction = true
        val properties = JSONObject()
        properties.put("experience", experience)
        properties.put("query", query)
        properties.put("sessionId", searchSessionId)
        Eventing.logEvent("ltk-keyword-search/tap", properties)
    }
}

package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchScreenDelegate
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks
import com.cyrorio.liketoknowit.search.searchproducts.Queries
import com.cyrorio.liketoknowit.search.searchproducts.Query
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import common.CoroutineScope
import java.util.concurrent.CancellationException
import kotlin.time.TimeSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import models.brands.response.brand.Brand
import models.searchassistservice.AutoCompleteRequest
import org.koin.core.component.KoinComponent
import timber.log.Timber

class GlobalSearchViewModel : KoinComponent {
    private var isFirstInfluencerShopFetch = false

    private val _incrementalPrefixes = mutableListOf<Query>()
    private val _incrementalBrandPrefixes = mutableListOf<Brand>()
    private val _incrementalPublishers = mutableListOf<PublisherWithLtks>()
    private val _resultsPosts = mutableListOf<LtkWithPublisher>()

    private var lastPublisherQuery: String? = null

    var globalSearchScreenDelegate: GlobalSearchScreenDelegate? = null

    fun removeGlobalSearchTerm(query: String) {
        CoroutineScope.ioScope.launch {
            globalSearchRepository.removeGlobalSearchTerm(query)
        }
    }

    private var incrementalJob: Job? = null

    private var _resultsPublishersMeta: Meta? = null

    var publisher: Publisher? = null
    private var publishersPage = 0

    fun fetchClickInInfluencerShopPosts() {
        publisher?.let {
            ltksByPublisherViewModel.fetchLtksByPublisherRx(it) {
                it?.let {
                    // The flag is read before being reset, so only the first result batch after it
                    // is set uses first-fetch handling.
                    updateUiWithResultsPosts(it, isFirstInfluencerShopFetch)
                    isFirstInfluencerShopFetch = false
                }
            }
        }
    }

    /**
     * clearInfluencerShopClickIn: Clears the influencer shop result posts and the paging meta of
     * the publisher's LTKs.
     */
    fun clearInfluencerShopClickIn() {
        // The paging meta is cleared together with the posts so the next fetch starts from the
        // first page.
        _resultsPosts.clear()
        ltksByPublisherViewModel.clearMeta()
    }

    fun searchIncremental(query: String) {

        // Paging state and prefix lists are reset before each new query so results from different
        // queries never accumulate.
        mode = Mode.INCREMENTAL

        publishersPage = 0
        _resultsPublishersMeta = null
        globalSearchScreenDelegate?.loader?.setShowSearchTextOnEmptyPosts(false)

        _incrementalPrefixes.clear()
        _incrementalBrandPrefixes.clear()
        _incrementalPublishers.clear()
        globalSearchScreenDelegate?.loader?.stopLoading()

        // The previous in-flight request is cancelled so only the latest query can update the UI.
        incrementalJob?.cancel()
        // Null when offline, leaving nothing to cancel on the next call.
        incrementalJob = searchPrefixes(query)
    }

    private fun searchPrefixes(query: String): Job? {
        if (NetworkUtilities.isOnlineOrToast()) {
            // Prefixes
            val searchPrefixThreadLocal = CoroutineScope.ioScope.launch {
                // UI tests get mock results instead of calling the auto-complete service
                if (KotlinExtensions.nullIfFalse(RsApplication.appBase.isUiTesting()) != null) {
                    updateUiWithPrefixes(useMockSearchResults())
                    return@launch
                }

                try {
                    val fStartTime: TimeSource.Monotonic.ValueTimeMark = TimeSource.Monotonic.markNow()
                    val useCache = IsFeatureFlag.useNetworkCache()
                    // brandsCount is 0 when brand profiles are disabled, so no brand_profile
                    // suggestions are requested.
                    val results: Any? = api.searchAssistService.fetchAutoCompleteResults(
                            query = query,
                            shouldUseNetworkCaching = useCache,
                            suggestionsCount = 10,
                            brandsCount = if (IsFeatureFlag.showBrandProfileOnAutoSearchResult()) {
                                10
                            }
                            else {
                                0
                            })

                    Timber.d("auto-complete api results: $results Time:" + fStartTime.elapsedNow())
                    // The response may arrive after a newer keystroke cancelled this job; checking
                    // here stops stale suggestions from being parsed or shown.
                    ensureActive()

                    // The cast assumes the service returns a String; any other type throws and
                    // ends up in the generic catch below.
                    val autoCompleteRequest = AutoCompleteRequest.fromJsonString(results as String)
                    if (autoCompleteRequest != null) {
                        val brandsList = mutableListOf<Brand>()
                        val queriesList = mutableListOf<String>()
                        val profilesList = mutableListOf<PublisherWithLtks>()
                        val avatarsLinks = mutableListOf<String>()

                        for (suggestion in autoCompleteRequest.suggestions) {

                            // Suggestions without a name are skipped entirely, whatever their
                            // type.
                            val name = suggestion.name ?: continue

                            when (suggestion.type) {
                                "query" -> {
                                    queriesList.add(name);
                                }
                                "creator" -> {
                                    // A creator is kept only when both id and image URL are
                                    // present, so profilesList and avatarsLinks always stay the
                                    // same length.
                                    suggestion.id?.let { id ->
                                        suggestion.imageUrl?.let { imageUrl ->
                                            profilesList.add(PublisherWithLtks(Publisher(ProfileLegacy(id, imageUrl,
                                                    displayName = name)), emptyList(), emptyList()));
                                            avatarsLinks.add(imageUrl)
                                        }
                                    }
                                }
                                "brand_profile" -> {
                                    // Brands are kept even with a null id or image URL; only the
                                    // name was required above.
                                    brandsList.add(Brand(
                                            brandName = suggestion.name,
                                            brandId = suggestion.id,
                                            imageUrl = suggestion.imageUrl,
                                            websiteUrl = suggestion.websiteUrl,
                                            type = suggestion.type
                                    ))

                                }
                            }
                        }

                        // Brand and creator names are normalized with the same key as queries so
                        // the comparison below matches them regardless of formatting.
                        val normalizedProfileNames = brandsList.mapNotNull{ brand ->
                            brand.brandName?.let { brandName ->
                                normalizedAutocompleteKey(brandName)
                            }
                        }.toSet()

                        val normalizedNamesOfPublishers = profilesList.mapNotNull { profileWithLtks ->
                            profileWithLtks.publisher.profile.displayName?.let { profileDisplayName ->
                                normalizedAutocompleteKey(profileDisplayName)
                            }
                        }.toSet()

                        // Drop queries that equal a brand or creator name
                        val uniqueQueries = Queries().apply {
                            queriesList.forEach { query ->
                                // note that if brand HUGO and query is HUGO BOSS then we want query to survive even if there is also brand HUGO
                                val normalizedQuery = normalizedAutocompleteKey(query)
                                // Only exact normalized matches are dropped: with brand HUGO,
                                // query HUGO drops but HUGO BOSS stays.
                                if (!normalizedProfileNames.contains(normalizedQuery) && !normalizedNamesOfPublishers.contains(normalizedQuery)) {
                                    queries.add(Query(name = query))
                                }
                            }
                        }

                        // Checked again after parsing so a cancelled search never posts its lists
                        // to the main thread and mixes them with the newer query's results.
                        ensureActive()

                        // The incremental lists are only mutated on the main scope, after
                        // searchIncremental has cleared them on the caller's thread.
                        CoroutineScope.mainScope.launch {
                            _incrementalBrandPrefixes.addAll(brandsList)
                            _incrementalPublishers.addAll(profilesList)
                            updateUiWithPrefixes(uniqueQueries)
                        }
                        return@launch
                    }
                }
                catch (ce: CancellationException) {
                    // Cancellation is rethrown so the coroutine really stops; the generic catch
                    // below would otherwise swallow it and run the empty-result handling.
                    throw ce
                }
                catch (e: Exception) {
                    Timber.d("Error trying to fetch auto-complete api results: " + e.message)
                }

                // Reached only on failure or an unparsable response, since a parsed response
                // returns early; the loader then shows the search text for empty posts.
                globalSearchScreenDelegate?.loader?.let { loader ->
                    loader.setShowSearchTextOnEmptyPosts(true)
                    loader.stopLoading()
                }
                isSearchDone = true;
            }

            return searchPrefixThreadLocal
        }
        return null
    }


    private fun searchPublishers(query: String, runWhenDone: () -> Unit) {
        if (NetworkUtilities.isOnlineOrToast()) {
            Timber.d("0res: fetch: searchPublishers()")

            // Remembered before the request so later paging can reuse the same query.
            lastPublisherQuery = query
            searchPublishersByConsumerSearch(query, runWhenDone)
        } else {
            // runWhenDone still runs offline so callers waiting on it are never left hanging.
            runWhenDone()
        }
    }

}

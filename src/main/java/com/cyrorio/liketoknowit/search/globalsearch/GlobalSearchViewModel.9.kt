/*
 * Holds in-memory state for a global search screen: the current publisher and session id, lists of
 * clicked, prefix-search and result items, and saved scroll positions for two lists. All fields
 * are private and mutable, and the class declares no methods to change them. Only the pending
 * deeplink request lives in the companion object, so one value is shared by every instance and can
 * be observed by Compose.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.publishers.SortFilterDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchScreenDelegate
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks
import com.cyrorio.liketoknowit.search.searchproducts.Query
import models.brands.response.brand.Brand
import org.koin.core.component.KoinComponent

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
    /**
     * Each list's scroll position is kept as an item index plus an offset, and both start at 0.
     */
    private var composeTopResultsScrollIndex = 0
    private var composeTopResultsScrollOffset = 0
    private var composePostsScrollIndex = 0
    private var composePostsScrollOffset = 0
    private val _resultsNoResultsPublishers = mutableListOf<PublisherWithLtks>()
    private val _clickInSearchTerms = mutableListOf<String>()

    companion object {
        // Starts null, and because it is created with mutableStateOf, any Compose reader
        // recomposes when it is set.
        val pendingDeeplinkRequest: MutableState<SearchDeeplinkRequest?> = mutableStateOf(null)
    }

    private var globalSearchScreenDelegate: GlobalSearchScreenDelegate? = null

    private var sortFilterDelegate: SortFilterDelegate? = null

    private var userPerformedSearchAction = false
    private var influencerShopQuery: String? = null
}

/*
 * Holds the state of a global search screen with no behaviour of its own: four mutable lists
 * collect queries, brands, publishers with their posts, and posts, alongside paging values, a
 * coroutine job, a screen delegate and a selected publisher.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchScreenDelegate
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks
import com.cyrorio.liketoknowit.search.searchproducts.Query
import kotlinx.coroutines.Job
import models.brands.response.brand.Brand
import org.koin.core.component.KoinComponent

class GlobalSearchViewModel : KoinComponent {
    /**
     * Starts false; nothing shown sets it.
     */
    private var isFirstInfluencerShopFetch = false

    private val _incrementalPrefixes = mutableListOf<Query>()
    private val _incrementalBrandPrefixes = mutableListOf<Brand>()
    private val _incrementalPublishers = mutableListOf<PublisherWithLtks>()
    private val _resultsPosts = mutableListOf<LtkWithPublisher>()

    /**
     * Starts null, so no earlier publisher query exists at construction.
     */
    private var lastPublisherQuery: String? = null

    var globalSearchScreenDelegate: GlobalSearchScreenDelegate? = null

    /**
     * Null until a job is assigned.
     */
    private var incrementalJob: Job? = null

    private var _resultsPublishersMeta: Meta? = null

    var publisher: Publisher? = null
    /**
     * Page counter starts at zero.
     */
    private var publishersPage = 0

}

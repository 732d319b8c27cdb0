/*
 * Holds the state of a global search over two paginated result sets, posts and publishers. Each
 * set keeps its own result list, completion flag, response meta, last query, page counter, retry
 * counter and in-progress flag, plus a no-results flag. Compose state exposes publisher pagination
 * loading.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.compose.brands.viewmodels.MatchingBrandsVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchScreenDelegate
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks
import org.koin.core.component.KoinComponent

/**
 * Implementing KoinComponent lets this class resolve dependencies from Koin without constructor
 * injection.
 */
class GlobalSearchViewModel : KoinComponent {
    var globalSearchScreenDelegate: GlobalSearchScreenDelegate? = null
    /**
     * Both lateinit fields must be assigned before they are first read, or the read throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var version: Version
    private lateinit var publisher: Publisher
    // region ---------------------------------------------------------------------------------- ResultsPosts
    private var _resultsPostsCompleted: Boolean? = null
    /**
     * The list reference is fixed, but its contents are changed in place.
     */
    private val _resultsPosts: MutableList<LtkWithPublisher> = mutableListOf()
    private var _resultsPublishersCompleted: Boolean? = null
    private var _resultsPostsMeta: Meta? = null
    private var _resultsPublishersMeta: Meta? = null
    private var _lastPostQuery: String = ""
    private var postsPage = 0
    private var retryPostCount = 0
    /**
     * Volatile makes writes to this flag visible across threads, but a check followed by a set is
     * still not atomic.
     */
    @Volatile
    private var retrievingPosts:Boolean = false

    // endregion ------------------------------------------------------------------------------------------------

    // region ---------------------------------------------------------------------------------- ResultsPublishers
    private val _resultsPublishers: MutableList<PublisherWithLtks> = mutableListOf()
    private var lastPublisherQuery: String = ""
    private var publishersPage = 0
    private var retryPublisherCount = 0
    @Volatile
    private var retrievingPublishers:Boolean = false
    private var _isNoResultsPublishers = false

    // endregion ------------------------------------------------------------------------------------------------

    // region ---------------------------------------------------------------------------------- NoResults
    private var _isNoResultsPosts = false
    private var gettingNoResults = false

    // endregion ------------------------------------------------------------------------------------------------

    // region ---------------------------------------------------------------------------------- Compose Properties
    val composePublishersPaginationLoading: MutableState<Boolean> = mutableStateOf(false)
    // endregion ------------------------------------------------------------------------------------------------

    var isSearchDone = false

    var userPerformedSearchAction = false

    private var searchSessionId: String? = null

    /**
     * Starts as null, so any access must handle its absence.
     */
    private var matchingBrandsVM: MatchingBrandsVM? = null

}

/*
 * Holds the state for paging publisher search results: the page number, retry count, result
 * metadata, a retrieval flag, and handles to a delegate and a coroutine Job.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchScreenDelegate
import kotlinx.coroutines.Job
import org.koin.core.component.KoinComponent

class GlobalSearchViewModel : KoinComponent {

    private var _isNoResultsPublishers = false
    private var _resultsPublishersMeta: Meta? = null
    private var _totalConsumerSearchPublisher = -1
    var fetchLtksJob: Job? = null
    private var globalSearchScreenDelegate: GlobalSearchScreenDelegate? = null
    private var publisher: Publisher? = null
    private var publishersPage = 0
    @Volatile
    private var retrievingPublishers: Boolean = false
    private var retryPublisherCount = 0
    /**
     * Being nullable, this flag has three states: null, true or false.
     */
    private var _resultsPublishersCompleted: Boolean? = null
}

/*
 * Holds private search state (keywords, last post query, page counter, completion flag, result
 * total, shop query) plus a publisher and a loading flag anyone can set.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.publishers.model.Publisher

import org.koin.core.component.KoinComponent

class GlobalSearchViewModel: KoinComponent {

    private val _suggestedKeywords = ArrayList<String>()
    private var _lastPostQuery: String? = null
    private var _resultsPostsCompleted: Boolean? = null
    private var _totalConsumerSearchPost: Int = 0
    private var postsPage = 0
    private var influencerShopQuery: String? = null

    var publisher: Publisher? = null

    /**
     * Volatile makes each write visible to other threads at once, but a read-then-set on this flag
     * is still not atomic.
     */
    @Volatile
    var retrievingPosts = false

}

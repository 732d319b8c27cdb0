/*
 * Holds post-search paging state as fields only: a Compose loading flag, retry count, session and
 * query, page number, totals and result metadata.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchScreenDelegate
import org.koin.core.component.KoinComponent

class GlobalSearchViewModel : KoinComponent {
    /**
     * Compose state, so composables reading it recompose when it changes.
     */
    private val composePostsPaginationLoading: MutableState<Boolean> = mutableStateOf(false)
    private var retryPostCount = 0
    private var globalSearchScreenDelegate: GlobalSearchScreenDelegate? = null

    private var searchSessionId: String? = null
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var version: Version

    private var _lastPostQuery: String? = null
    private var _resultsPostsCompleted: Boolean? = null
    internal var postsPage: Int = 0

    private var _totalConsumerSearchPost = 0
    internal var _isNoResultsPosts = false
    internal var _resultsPostsMeta: Meta? = null

    @Volatile
    private var retrievingPosts: Boolean = false
}

/*
 * Keeps the post search hits as a read-only state flow and grows it page by page. appendPosts
 * merges new hits in and skips any whose non-blank objectId is already present, while loadMore
 * starts a background fetch of the next page while the page counter is below the page count.
 */
package com.cyrorio.liketoknowit.compose.search.viewmodels

import common.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import models.flows.searchflow.SearchFlow
import models.searchservice.posts.SearchPostsHit

data class SearchPostsVM(
    val searchFlow: SearchFlow,
    val includeProductOverflow: Boolean = true
) {
    private val _posts = MutableStateFlow<List<SearchPostsHit>>(emptyList())
    val posts: StateFlow<List<SearchPostsHit>> = _posts.asStateFlow()

    fun clearPosts() {
        _posts.value = emptyList()
    }

    fun appendPosts(newHits: List<SearchPostsHit>) {
        if (newHits.isEmpty()) return

        val existing = _posts.value
        // Holds the ids of posts already listed; null or blank ids are not tracked.
        val existingIds = HashSet<String>(existing.size + newHits.size).apply {
            existing.forEach { post ->
                post.objectId?.takeIf { it.isNotBlank() }?.let(this::add)
            }
        }

        val merged = ArrayList<SearchPostsHit>(existing.size + newHits.size).apply {
            addAll(existing)
            newHits.forEach { post ->
                val objectId = post.objectId
                // add returns false for a repeated id, so repeats are dropped, even within
                // newHits, and posts without an id always pass: existing [a] plus new [a, null, b,
                // b] gives [a, null, b].
                if (objectId.isNullOrBlank() || existingIds.add(objectId)) {
                    add(post)
                }
            }
        }

        // Publishes only when something was added, so collectors see no unchanged list.
        if (merged.size != existing.size) {
            _posts.value = merged
        }
    }

    // Loads more posts if there are more pages left.
    fun loadMore() {
        if (SearchFlow.searchPostsListFlow.flowPage < SearchFlow.searchPostsListFlow.flowNbPages) {
            CoroutineScope.ioScope.launch {
                SearchFlow.fetchCombinedData(
                    hitsPerPage = 10,
                    page = SearchFlow.searchPostsListFlow.flowPage + 1
                )
            }
        }
    }
}

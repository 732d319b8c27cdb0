package com.cyrorio.liketoknowit.compose.collections.singlecollection.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Fetches the like counts of [postIds] in chunks of 50, stores them in the
 * saves cache and applies them to the matching posts of the shown collection.
 * A failed chunk is logged and skipped.
 */
internal suspend fun hydrateAggregateLikeCounts(postIds: List<String>, vm: SingleCollectionDataVM) {
    // The network calls run on the IO dispatcher; the loop below runs back on the caller's
    // context, where the posts are updated.
    val pairs: List<Pair<String, Int>> = withContext(Dispatchers.IO) {
        buildList {
            // Example: 120 ids make three requests of 50, 50 and 20; an empty list makes none and
            // changes nothing.
            postIds.chunked(50).forEach { chunk ->
                runCatching { vm.ltksRepository.getLikesCountForThePostIds(chunk) }
                    .onFailure { Timber.w(it, "singleCollectionAggregateLikes: fetch failed") }
                    .onSuccess { pairs -> addAll(pairs) }
            }
        }
    }

    for ((postId, count) in pairs) {
        // The fetched count is stored first, so the lookup below finds a count for this id
        // whenever the cache keeps it.
        vm.postSavesCache.putServerCount(postId, count)
        // Posts are reread for every pair, so a collection swapped while fetching is the one
        // updated; null posts skip only the update.
        vm.singleCollection.value.postsV3?.let { posts ->
            // Match the post by id; a count already held in the cache wins over the fetched one.
            posts.find { it.id.equals(postId, ignoreCase = true) }
                ?.setLikesCountImmediate(vm.postSavesCache.getCount(postId) ?: count)
        }
    }
}

/*
 * Loads LTKs for publishers in concurrent batches, orders the results by the given profile IDs,
 * keeps only those with LTKs, and delivers them to a callback on the main scope.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.publisher_flow.algolia.AlgoliaRepository
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks

import common.CoroutineScope

import java.util.concurrent.CancellationException

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import timber.log.Timber

private suspend fun GlobalSearchViewModel.fetchLtksForGlobalSearch(
    publishers: List<Publisher>,
    profileIds: List<String>,
    runWhenDone: (List<PublisherWithLtks>) -> Unit
) {
    val publishersWithLtks = try {
        // Each batch of four is awaited before the next starts, so seven publishers run as four,
        // then three.
        coroutineScope {
            // Hydrate in batches of 4 concurrent requests
            publishers
                .chunked(4)
                .flatMap { chunk ->
                    chunk.map { publisher -> async { hydratePublisher(publisher) } }.awaitAll()
                }
        }
    } catch (e: CancellationException) {
        // Rethrown so cancellation stops the caller instead of triggering the fallback.
        throw e
    } catch (ex: Exception) {
        Timber.w(ex, "GlobalSearch creator thumbnail hydration failed")
        // Every publisher then has empty LTKs, so the filter below yields an empty list.
        publishers.map { PublisherWithLtks(it, emptyList(), emptyList()) }
    }

    val orderedPublishers =
        AlgoliaRepository.orderPublisherWithLtks(profileIds, publishersWithLtks)

    val filteredForDisplay = orderedPublishers.filter { it.ltks.isNotEmpty() }

    val cs = CoroutineScope.mainScope
    cs.launch {
        runWhenDone(filteredForDisplay)
    }
}

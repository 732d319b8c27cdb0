package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.compose.koinInject

/**
 * Shows the posts for the given ids in a horizontal row, loading them when they are not
 * cached yet. A progress indicator is shown while the list is empty.
 */
@Composable
fun GenChatPostsCarousel(postIds: List<String>) {
    val repository = koinInject<LtksRepository>()
    val cache = koinInject<GenChatEntityCache>()
    val ltksState by produceState(
        initialValue = cache.getPosts(postIds) ?: emptyList(),
        postIds
    ) {
        // Already cached posts are used as the initial value, nothing to load.
        if (cache.getPosts(postIds) != null) return@produceState
        // Loading and cache writes run off the main thread.
        value = withContext(Dispatchers.IO) {
            ltksStateLoader(repository, postIds, cache)
        }
    }

    // An empty list covers both "still loading" and "nothing could be loaded"; neither case
    // renders an empty row.
    if (ltksState.isNotEmpty()) {
        // The scroll state comes from the cache and is keyed on the ids, so the same set of posts
        // restores its scroll position.
        val carouselState = remember(postIds) {
            cache.scrollStateFor(GenChatEntityCache.CarouselKind.Posts, postIds)
        }
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            state = carouselState,
            contentPadding = PaddingValues(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            itemsIndexed(ltksState) { _, ltk ->
                LtkPostCard(ltk = ltk, modifier = Modifier.width(180.dp).height(200.dp))
            }
        }
    } else {
        Box(
            modifier = Modifier.fillMaxWidth().height(180.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    }
}

private suspend fun ltksStateLoader(
    repository: LtksRepository,
    postIds: List<String>,
    cache: GenChatEntityCache
): List<LtkWithPublisher> {
    return try {
        // Only successful results are cached and shown; failed entries and null data are dropped,
        // so the row may be shorter than postIds.
        repository.getLtksByIds(postIds, forceRemote = false).onEach { result ->
            if (result is Result.Success) {
                cache.putPost(result.data)
                cache.putPublisher(result.data.publisher)
                result.data.hero?.let(cache::putHeroRese)
            }
        }.filterIsInstance<Result.Success<LtkWithPublisher?>>().mapNotNull { it.data }
    } catch (e: Exception) {
        // Any exception yields an empty list, so the carousel keeps showing the progress indicator
        // instead of a row.
        emptyList()
    }
}

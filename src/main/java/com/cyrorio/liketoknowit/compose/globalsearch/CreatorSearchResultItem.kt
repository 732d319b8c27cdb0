/*
 * Shows one creator result of the global search: a tappable creator row, then a row of that
 * creator's matching posts as video thumbnails. The posts are wrapped as LtkWithPublisher objects
 * that carry the creator and the response's media objects, and they are remembered per result.
 * Each thumbnail gets a spatial priority derived from the result index and the post's position, so
 * playback from the shared CarouselPlayerCache favours what is higher up.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.compose.discoverv2.CarouselPlayerCache
import com.cyrorio.liketoknowit.compose.discoverv2.CreatorVideoThumbnail
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks

/**
 * A creator found by the search [query] at result [index]: the creator's row (a tap opens the
 * creator's shop and is tracked as a search tap) over the creator's posts found with it, whose
 * videos play from [playerCache] while the tab is visible.
 */
@Composable
internal fun CreatorSearchResultItem(
    ltks: PublisherWithLtks,
    tabVisible: Boolean,
    playerCache: CarouselPlayerCache,
    index: Int,
    query: String,
) {
    val publisher = ltks.publisher
    // Remembered on query, index and ltks, so recompositions of the same result reuse one tap
    // action, and a changed result or query builds a new one.
    val onTap = remember(query, index, ltks) { CreatorShopTapAction(query, index, ltks) }
    // The posts share the media objects of the search response, which the thumbnails look their
    // video and image up in.
    val posts = remember(ltks) {
        ltks.ltks.map { ltk ->
            LtkWithPublisher(ltk, publisher).apply { mediaObjects = ltks.mediaObjects }
        }
    }
    Column(modifier = Modifier.fillMaxWidth()) {
        RecentCreatorRow(
            displayName = publisher.profile.displayName ?: publisher.profile.blogName.orEmpty(),
            avatarUrl = publisher.profile.avatarUrl,
            onTap = onTap
        )
        // A creator with no matching posts shows only the row, with no empty thumbnail strip below
        // it.
        if (posts.isNotEmpty()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Each thumbnail takes an equal share of the row's width, and its 0.75 aspect
                // ratio makes the height width / 0.75; a 90dp tile is therefore 120dp tall. The
                // priority is index * posts.size + position: with three posts per result, result 0
                // takes 0–2, result 1 takes 3–5, and result 2's second post gets 2 * 3 + 1 = 7.
                posts.forEachIndexed { position, post ->
                    CreatorVideoThumbnail(
                        lwp = post,
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(0.75f),
                        isVisible = tabVisible,
                        playerCache = playerCache,
                        // Earlier results and, within a result, earlier posts keep playing first
                        // when too many videos are on screen.
                        spatialPriority = index * posts.size + position
                    )
                }
            }
        }
    }
}

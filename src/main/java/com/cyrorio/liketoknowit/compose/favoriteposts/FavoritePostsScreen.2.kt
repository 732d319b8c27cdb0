package com.cyrorio.liketoknowit.compose.favoriteposts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

fun LazyListScope.favoritePostsConsumerProfileTabItems(
    state: FavoritePostsVM,
    heroLookups: FavoritePostsHeroLookups?,
) {
    // With posts present, the function returns after the grid and never adds the empty-state item.
    if (state.ltksWithPublisher.isNotEmpty()) {
        val size = state.ltksWithPublisher.size
        // Two posts per row; the last row may hold a single post.
        val cellCount = (size + 1) / 2
        items(
            count = cellCount,
            key = { gridRowIndex ->
                val firstIdx = gridRowIndex * 2
                val firstId = state.ltksWithPublisher[firstIdx].ltk.id
                val secondId = state.ltksWithPublisher.getOrNull(firstIdx + 1)?.ltk?.id
                if (secondId != null) "$firstId-$secondId" else firstId
            },
        ) { gridRowIndex ->
            val lookups = heroLookups ?: rememberFavoritePostsHeroLookups(state)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                val idx0 = gridRowIndex * 2
                Box(modifier = Modifier.weight(1f)) {
                    PostsGridItemComposable(
                        vm = state,
                        index = idx0,
                        useHeroInFirstGridCell = true,
                        lookups = lookups,
                    )
                }
                val idx1 = idx0 + 1
                if (idx1 < size) {
                    Box(modifier = Modifier.weight(1f)) {
                        PostsGridItemComposable(
                            vm = state,
                            index = idx1,
                            useHeroInFirstGridCell = true,
                            lookups = lookups,
                        )
                    }
                } else {
                    // Keeps a lone last post at half width.
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
        // The discover-more footer is added only when publicProfileLikesUserId is null or blank.
        if (state.publicProfileLikesUserId.isNullOrBlank()) {
            item(key = "fav_posts_discover_more") { DiscoverMoreView(state) }
        }
        return
    }
    // While isRefresh is true, nothing is emitted, so the empty state does not appear during a
    // refresh.
    if (!state.isRefresh.value) {
        item(key = "fav_posts_empty") { FavoritePostsEmptyState(state) }
    }
}

/*
 * Renders a two-column staggered grid of posts from a landing-page view model, pairing each post
 * with its like count and whether it is liked. Three view-model flows are collected with lifecycle
 * awareness, so an emission from any of them recomposes the grid.
 */
package com.cyrorio.liketoknowit.compose.dynamiclandingpage

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cyrorio.liketoknowit.compose.dynamiclandingpage.viewmodels.DynamicLandingPageVM
import com.cyrorio.liketoknowit.compose.dynamicnotificationlandingpage.ThumbnailWithProductLikeDetailsComposable
import com.cyrorio.liketoknowit.compose.lazystaggered.distinctByLtkId
import com.cyrorio.liketoknowit.compose.lazystaggered.staggeredItemKey
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior

@Composable
fun ThumbnailWithProductLikeDetailsGridComposable(state: DynamicLandingPageVM)
{

    val itemsList = state.dataItems.collectAsStateWithLifecycle()
    val ltkCountList = state.ltkAndLikesCount.collectAsStateWithLifecycle()
    val likedLtkList = state.likedLtks.collectAsStateWithLifecycle()

    // The same list feeds the count, key and content lambdas, so an index means the same post in
    // all three.
    val stableImages = itemsList.value.distinctByLtkId()

    LazyVerticalStaggeredGrid(
        columns = StaggeredGridCells.Fixed(2),
        contentPadding = PaddingValues(10.dp),
        flingBehavior =  maxScrollFlingBehavior(),

        ) {
        items(
            count =stableImages.size,
            key = { index ->
                val ltkId = stableImages.getOrNull(index)?.ltk?.id
                staggeredItemKey(index, ltkId)
            },
        ){
            index->

            val item = stableImages[index]
            val ltkId = item.ltk.id
            // Each post's count is found by a linear search over the id-count pairs; a post with
            // no pair shows 0 likes.
            val likesCount = ltkCountList.value.find { it.first == ltkId }?.second ?: 0
            val isLiked = likedLtkList.value.contains(ltkId)

            ThumbnailWithProductLikeDetailsComposable(
                ltkWithPublisher = item,
                likesCount = likesCount,
                hasLiked = isLiked,
                index = index,
                pageQuery =  state.pageName

            )
        }

    }


}

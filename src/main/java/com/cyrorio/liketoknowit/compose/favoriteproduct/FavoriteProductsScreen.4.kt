package com.cyrorio.liketoknowit.compose.favoriteproduct

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonCircle
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush

// Loading placeholder: five rows of thumbnail, text lines and heart circle.
@Composable
private fun FavoriteProductsInitialSkeleton() {
    // All blocks and circles in the five rows share this one brush.
    val shimmerBrush = ltkSkeletonBrush("favorite_products_initial_skeleton")
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(RunwayColors.baseWhite)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        repeat(5) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                LtkSkeletonBlock(
                    brush = shimmerBrush,
                    modifier = Modifier.size(86.dp)
                )
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    LtkSkeletonBlock(brush = shimmerBrush, modifier = Modifier.fillMaxWidth(0.72f).height(14.dp))
                    LtkSkeletonBlock(brush = shimmerBrush, modifier = Modifier.fillMaxWidth(0.46f).height(12.dp))
                    LtkSkeletonBlock(brush = shimmerBrush, modifier = Modifier.fillMaxWidth(0.28f).height(12.dp))
                }
                LtkSkeletonCircle(brush = shimmerBrush, modifier = Modifier.size(28.dp))
            }
        }
    }
}

private fun LazyListScope.favoriteProductsMainListItems(state: FavoriteProductsVM) {
    val showEmptySearch = state.showEmptySearchContent.value
    when {
        showEmptySearch -> {
            item(key = "fav_products_empty_search") {
                EmptySearchResultView(state)
            }
        }
        // Empty search results take priority over this branch. The empty-favorites view appears
        // only when no refresh is running, so a refresh with no wishes yet renders no items at
        // all.
        state.wishes.isEmpty() && !state.isRefresh.value -> {
            item(key = "fav_products_empty") {
                EmptyFavoritesView(state)
            }
        }
        else -> {
            items(
                count = state.wishes.size,
                key = { i -> state.wishes[i].productId }
            ) { index ->
                RenderFavoriteProduct(
                    index,
                    state,
                    state.wishes[index]
                )
            }
        }
    }
}

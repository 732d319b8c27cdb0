package com.cyrorio.liketoknowit.compose.favoriteproduct

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior

// Content of the pull-to-refresh box: optional search bar, then a crossfade between the
// initial skeleton, the empty search result and the product list.
@Composable
private fun BoxScope.PullToRefreshContent(
    showSearchBar: Boolean,
    vm: FavoriteProductsVM,
    showSkeletonState: State<Boolean>,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The search bar sits outside the crossfade, so it stays in place while the content below
        // changes.
        if (showSearchBar) {
            SearchBar(vm)
        }

        // Only the skeleton flag drives the crossfade, so switching between the empty result and
        // the list happens without this animation.
        Crossfade(
            targetState = showSkeletonState.value,
            animationSpec = tween(220),
            label = "favorite_products_initial_reveal",
        ) { showSkeleton ->
            if (showSkeleton) {
                FavoriteProductsInitialSkeleton()
            } else if (vm.showEmptySearchContent.value) {
                EmptySearchResultView(vm)
            } else {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The list state lives in the view model, so the scroll position is kept when
                    // the list leaves composition for the skeleton or empty view and comes back.
                    LazyColumn(
                        modifier =
                        Modifier
                            .UiTracking(
                                productListName = "product_vertical_list",
                                componentType = "List",
                                listComponentType = "LazyColumn",
                                screenName = "FavoriteProductsScreen",
                            ).background(RunwayColors.baseWhite)
                            .padding(start = 8.dp),
                        state = vm.lazyListState,
                        flingBehavior = maxScrollFlingBehavior(),
                    ) {
                        favoriteProductsMainListItems(vm)

                        item {
                            // Trailing blank space lets the last product scroll clear of the
                            // bottom edge.
                            Spacer(modifier = Modifier.height(58.dp))
                        }
                    }
                }
            }
        }
    }
}

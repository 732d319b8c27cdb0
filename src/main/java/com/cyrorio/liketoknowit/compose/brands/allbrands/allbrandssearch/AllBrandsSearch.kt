/*
 * Shows brand search results from an AllBrandsVM inside the app theme, with a loading overlay on
 * top. The search items are collected with lifecycle awareness, and each new list recomposes the
 * screen. A non-empty list appears as a header above a scrolling list of MatchingBrand rows. An
 * empty list shows a tracked "no results" message instead. The loading indicator is drawn whenever
 * loadingBrands is true, whichever of the two branches is showing.
 */
package com.cyrorio.liketoknowit.compose.brands.allbrands.allbrandssearch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions.nullIfFalse
import com.cyrorio.liketoknowit.compose.brands.matchingbrandsheader.MatchingBrandsHeader
import com.cyrorio.liketoknowit.compose.brands.search.MatchingBrand
import com.cyrorio.liketoknowit.compose.brands.viewmodels.AllBrandsVM
import com.cyrorio.liketoknowit.compose.brands.viewmodels.allBrandsListFollowPillCornerRadius
import com.cyrorio.liketoknowit.compose.brands.viewmodels.allBrandsListFollowPillHeight
import com.cyrorio.liketoknowit.compose.brands.viewmodels.allBrandsListFollowPillWidth
import com.cyrorio.liketoknowit.compose.loading.LoadingComposable
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior

/**
 * Row paddings passed to every MatchingBrand, alongside the pill sizes defined with the view
 * model.
 */
private val AllBrandsSearchRowVerticalPadding = 4.dp
private val AllBrandsSearchRowHorizontalPadding = 0.dp

@Composable
fun AllBrandsSearch(state: AllBrandsVM) {
    // Collection follows the lifecycle, so emissions are read only while the lifecycle is at least
    // started, and each one triggers recomposition.
    val searchBrands = state.searchBrandItems.collectAsStateWithLifecycle()
    // Remembered at the top level rather than inside the non-empty branch, so the same scroll
    // state object is kept while the list branch leaves and re-enters composition.
    val listState = rememberLazyListState()
    LtkTheme {
        Box(Modifier.fillMaxSize()) {
            // An empty list takes this branch even during loading, so the message can show beneath
            // the loading overlay.
            if (searchBrands.value.isNotEmpty()) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp)
                ) {
                    MatchingBrandsHeader(0.dp, 0.dp)
                    // A weight of 1 gives the list all the column height left below the header.
                    Box(Modifier.weight(1f)) {
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(
                                    start = 0.dp,
                                    top = 8.dp,
                                    end = 0.dp,
                                    bottom = 0.dp
                                )
                                .background(Color.White),
                            state = listState,
                            verticalArrangement = Arrangement.spacedBy(0.dp),
                            flingBehavior = maxScrollFlingBehavior()
                        ) {
                            // Rows are keyed by brand id, so composed row state stays with its
                            // brand when results reorder; two items with the same id would break
                            // the unique-key rule of LazyColumn. Each item's index is written only
                            // when its row is composed, so rows never scrolled into view keep
                            // their old index.
                            items(searchBrands.value.size, key = { idx ->
                                searchBrands.value[idx].brand.id.toString()
                            }) { idx ->
                                // Update index
                                searchBrands.value[idx].index = idx

                                // Apart from the item, the arguments are positional: a fixed true
                                // flag, the three follow-pill dimensions, then the two row
                                // paddings above.
                                MatchingBrand(
                                    searchBrands.value[idx],
                                    true,
                                    allBrandsListFollowPillWidth,
                                    allBrandsListFollowPillHeight,
                                    allBrandsListFollowPillCornerRadius,
                                    AllBrandsSearchRowVerticalPadding,
                                    AllBrandsSearchRowHorizontalPadding
                                )
                            }
                        }
                    }
                }
            } else {
                // The tag passed to UiTracking identifies this empty-results view.
                Text(
                    text = stringResource(id = R.string.search_no_results_found),
                    modifier = Modifier
                        .UiTracking("all_brands_search_no_results")
                        .fillMaxWidth()
                        .padding(start = 15.dp)
                        .wrapContentHeight(),
                    style = RunwayTypography.subtitle2.mergeColor(TextColors.weak)
                )
            }
            // nullIfFalse turns false into null, so run's block executes only when loading is
            // true. It is the last child of the Box, so it is drawn on top of the list or the
            // message.
            state.loadingBrands.value.nullIfFalse()?.run {
                // Fills the whole Box and centers the loading indicator within it.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    com.cyrorio.liketoknowit.compose.loading.LoadingComposable()
                }
            }
        }
    }
}

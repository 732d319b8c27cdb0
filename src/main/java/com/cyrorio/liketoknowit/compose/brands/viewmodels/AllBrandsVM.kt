/*
 * Drives the all-brands screen, which shows a grid of brands and switches to search results when
 * the search text is non-empty. Search widget events go from searchBrandsWidgetVM to onSearchEvent
 * and then to setFilter. setFilter changes visibleScreen and, for non-empty text, launches
 * searchBrands. Tile and pill sizes are fixed here and passed to BrandsBaseVM together with the
 * ALL_BRANDS entry point.
 */
package com.cyrorio.liketoknowit.compose.brands.viewmodels

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import api.brands.BrandsApi
import com.cyrorio.liketoknowit.app.KotlinExtensions.nullIfFalse
import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.customcontrols.customsearch.SearchViewEventType
import common.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shows the follow pill, with tile and follow-pill sizes fixed for the all-brands list.
 */
open class AllBrandsVM(
    brandTileWidth: Dp = 120.dp,
    brandTileHeight: Dp = 140.dp,
    rounded: Dp = 10.dp,
): BrandsBaseVM(
    brandTileWidth = brandTileWidth,
    brandTileHeight = brandTileHeight,
    rounded = rounded,
    showFollowPill = true,
    entryPoint = BrandsApi.Companion.BrandsEntryPoints.ALL_BRANDS,
    followPillWidth = allBrandsListFollowPillWidth,
    followPillHeight = allBrandsListFollowPillHeight,
    followPillCornerRadius = allBrandsListFollowPillCornerRadius
) {
    companion object {
        enum class AllBrandsVisibleScreen {
            GRID,
            SEARCH,
        }

        const val trackingName = "AllBrandsScreen"

        /**
         * The navigation name is prefixed with "/page/", which gives "/page/AllBrandsScreen". The
         * other three fields use the bare name.
         */
        val trackingInfo = TrackingInfo(
            trackNavigationName = "/page/" + trackingName,
            viewTrackingName = trackingName,
            incrementPropertyName = trackingName,
            logNavigationEventName = trackingName
        )
    }

    /**
     * The four listed event types all hand their text to setFilter, and any other type is ignored.
     * For example, "" returns to GRID, while "ni" switches to SEARCH and searches for "ni".
     */
    val onSearchEvent: (SearchViewEventType, String) -> Unit = { eventType, searchText ->
        when (eventType) {
            SearchViewEventType.SEARCH_CHANGED_EVENT -> {
                setFilter(searchText)
            }
            SearchViewEventType.SEARCH_SUBMIT_EVENT -> {
                setFilter(searchText)
            }
            SearchViewEventType.CANCEL_CLICK_EVENT -> {
                setFilter(searchText)
            }
            SearchViewEventType.CLEAR_CLICK_EVENT -> {
                setFilter(searchText)
            }
            else -> { }
        }
    }

    /**
     * This is Compose state, so composables that read it recompose when setFilter changes it. It
     * starts on GRID.
     */
    var visibleScreen = mutableStateOf(AllBrandsVisibleScreen.GRID)

    // An empty filter shows the grid; anything else switches to search results.
    fun setFilter(setFilterString: String) {
        if (setFilterString.isEmpty().nullIfFalse() != null) {
            visibleScreen.value = AllBrandsVisibleScreen.GRID
        }
        else {
            visibleScreen.value = AllBrandsVisibleScreen.SEARCH
            // The search runs in a coroutine, so setFilter returns before searchBrands finishes.
            // Each non-empty change launches its own search.
            CoroutineScope.mainScope.launch {
                searchBrands(setFilterString)
            }
        }
    }

    /**
     * orEmpty turns a null search text into "", so null shows the grid.
     */
    var searchBrandsWidgetVM = SearchBrandsWidgetVM(
        onSearchEvent = { eventType, searchText -> onSearchEvent(eventType, searchText.orEmpty()) }
    )

    var listState = LazyListState()

    @OptIn(ExperimentalMaterial3Api::class)
    var pullRefreshState = PullToRefreshState()

    val onRefresh : () -> Unit = { loadBrands(clearBrandItems = true) }
}

/**
 * The corner radius of 18.dp is half of the 36.dp pill height.
 */
val allBrandsListFollowPillWidth = 112.dp

val allBrandsListFollowPillHeight = 36.dp

val allBrandsListFollowPillCornerRadius = 18.dp

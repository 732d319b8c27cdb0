/*
 * Renders a horizontal carousel of daily-drop creators taken from a view model, optionally led by
 * a Daily Edit tile. Creators and a sort counter are collected as lifecycle-aware state, and both
 * drive the row's content and item keys. When the tile is shown, every creator's tracking position
 * moves up by one, and the row scrolls back to its start once after the first sort. Each creator
 * cell, when it first composes, either preloads avatar data or checks its status.
 */
package com.cyrorio.liketoknowit.compose.dailydropscarousel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.dailydropscarousel.dailydropitemcomposable.DailyDropItemComposable
import com.cyrorio.liketoknowit.compose.dailydropscarousel.viewmodels.DailyDropsCarouselVM
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditDisplayState
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditDropsTile
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditStatus
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag

import common.api.Api

import org.koin.java.KoinJavaComponent

@Composable
fun DailyDropsCarouselComposable(
    state: DailyDropsCarouselVM,
    showDailyEditEntry: Boolean = false,
    onDailyEditClick: ((DailyEditStatus?, DailyEditDisplayState) -> Unit)? = null
) {
    // Koin's inject returns a Lazy, so the Api is resolved only when a cell's effect reads
    // apiLazy.value.
    val apiLazy = KoinJavaComponent.inject<Api>(Api::class.java)
    Eventing.LaunchedEffectVerticalScrollEvent(state.lazyListState)
    val creators by state.allCreatorsState.flow.creators.collectAsStateWithLifecycle()
    // hasSorted is used as a number: zero means no sort has happened yet, and its value is also
    // part of fallback item keys.
    val hasSorted by state.allCreatorsState.flow.hasSorted.collectAsStateWithLifecycle()
    // The tile needs all three conditions: the caller's opt-in, a non-null click handler, and the
    // feature flag.
    val showDailyEditTile = showDailyEditEntry && onDailyEditClick != null && IsFeatureFlag.dailyEditEnabled()

    // After the first sort, scroll back to the start a single time
    var hasHandledInitialSortAnchor by remember { mutableStateOf(false) }
    // Keyed on both values, so the effect reruns when either changes. While the tile is hidden the
    // handled flag stays false, so a tile that appears later can still trigger the one-time
    // scroll.
    LaunchedEffect(hasSorted, showDailyEditTile) {
        if (!showDailyEditTile || hasHandledInitialSortAnchor || hasSorted == 0) return@LaunchedEffect
        hasHandledInitialSortAnchor = true
        val listState = state.lazyListState
        // Scrolls only when the row is not already at its very start.
        if (listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 0) {
            listState.scrollToItem(0)
        }
    }

    LtkTheme {
        // With no creators the carousel still renders if the tile is shown, so the tile alone can
        // fill the row.
        if (creators.isEmpty() && !showDailyEditTile) return@LtkTheme

        Column(
            modifier = Modifier
                .UiTracking(testTag = "daily-drops-carousel", trackingAttrs = mapOf("type" to "Carousel", "tsId" to "ltk-carousel", "screenId" to "DailyDropsCarousel"))
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(start = 10.dp, top = 0.dp, bottom = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        )
        {
            LazyRow(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 0.dp, top = 10.dp, end = 0.dp, bottom = 5.dp)
                    .UiTracking(testTag = "daily_drop_row", trackingAttrs = mapOf("type" to "List", "tsId" to "LazyRow", "screenId" to "DailyDropsCarousel")),
                state = state.lazyListState
            ) {
                // Example: 5 creators with the tile gives a count of 6 and an offset of 1, so
                // creator index 0 is tracked at position 1.
                val trackingItemsCount = creators.size + (if (showDailyEditTile) 1 else 0)
                val trackingOffset = if (showDailyEditTile) 1 else 0

                if (showDailyEditTile) {
                    item(key = "daily_edit_drops_tile") {
                        val indexedCell = remember(trackingItemsCount) { Eventing.listEvent(index = 0, trackingItemsCount) }
                        DailyEditDropsTile(
                            onClick = onDailyEditClick,
                            bubbleSize = state.imageSize,
                            listState = state.lazyListState,
                            listItemIndex = 0
                        )
                    }
                }

                itemsIndexed(
                    items = creators,
                    key = { index, dailyDrops ->
                        dailyDrops.profileId?.takeIf { it.isNotBlank() } ?: "daily-drop-$index-$hasSorted"
                    }

                ) { index, dailyDrop ->
                    val absoluteIndex = index + trackingOffset
                    val indexedCell = remember(absoluteIndex, trackingItemsCount) { Eventing.listEvent(index = absoluteIndex, trackingItemsCount) }

                    // The constant key makes this run once each time the cell enters composition,
                    // not when dailyDrop's data changes.
                    LaunchedEffect(key1 = "") {
                        val videoCount = dailyDrop.videoCount.value.toInt()
                        // A zero video count preloads avatar data through the Api, honouring the
                        // network-cache flag. Any other count calls checkStatus instead.
                        if (videoCount == 0) {
                            dailyDrop.state?.preloadAvatarData(apiLazy.value, IsFeatureFlag.useNetworkCache())
                        } else {
                            dailyDrop.checkStatus()
                        }
                    }
                    // The list index and the tile-adjusted tracking position are passed
                    // separately, and they differ by one when the tile is shown.
                    DailyDropItemComposable(
                        state = state,
                        singleFlow = dailyDrop,
                        index = index,
                        trackingPosition = absoluteIndex
                    )
                }
            }
        }
    }
}

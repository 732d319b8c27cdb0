/*
 * Renders the Daily Edit entry tile for the drops carousel and logs analytics for it.
 * DailyEditDropsTile collects the status view model's uiState and hands its display state and
 * status to DailyEditDropsTileContent, wrapping the caller's onClick so it also receives the
 * status. The content composable works out whether its item is visible in an optional
 * LazyListState and enables its clock only while visible. It combines the raw state, the status
 * and the current time into an effective display state, which drives impression, state-change and
 * tap logging and the click callback. Two remembered values hold the last states seen, and both
 * reset to null whenever the tile leaves view.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import java.time.Instant
import org.koin.androidx.compose.koinViewModel

@Composable
fun DailyEditDropsTile(
    onClick: (DailyEditStatus?, DailyEditDisplayState) -> Unit,
    modifier: Modifier = Modifier,
    bubbleSize: Dp = 70.dp,
    listState: LazyListState? = null,
    listItemIndex: Int = 0,
    viewModel: DailyEditStatusViewModel = koinViewModel(),
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The lambda reads the delegated uiState each time it runs, so onClick gets the status current
    // at tap time, not the one from the last composition.
    val onClickCallback = { displayState: DailyEditDisplayState -> onClick(uiState.status, displayState) }
    val displayState = uiState.displayState
    val status = uiState.status

    DailyEditDropsTileContent(
        displayState = displayState,
        status = status,
        onClick = onClickCallback,
        modifier = modifier,
        bubbleSize = bubbleSize,
        listState = listState,
        listItemIndex = listItemIndex,
    )
}

@Composable
fun DailyEditDropsTileContent(
    displayState: DailyEditDisplayState,
    status: DailyEditStatus?,
    onClick: (DailyEditDisplayState) -> Unit,
    modifier: Modifier = Modifier,
    bubbleSize: Dp = 70.dp,
    listState: LazyListState? = null,
    listItemIndex: Int = 0,
) {
    // Without a list state the tile is treated as always visible.
    val isVisibleInList by remember(listState, listItemIndex) {
        // derivedStateOf makes readers recompose only when the boolean flips, not on every scroll
        // frame. For example, with listItemIndex 3 and visible indices 1 to 4 the result is true;
        // after scrolling to 5 to 8 it is false.
        derivedStateOf {
            val layoutInfo = listState?.layoutInfo
            if (layoutInfo == null) {
                true
            } else {
                layoutInfo.visibleItemsInfo.any { item -> item.index == listItemIndex }
            }
        }
    }
    // The clock is enabled only while the tile is visible.
    val nowMillis = rememberDailyEditCountdownNowMillis(enabled = isVisibleInList)
    val nowInstant = Instant.ofEpochMilli(nowMillis)
    val effectiveDisplayState = effectiveDailyEditDisplayState(
        displayState = displayState,
        status = status,
        at = nowInstant,
    )
    // The raw state is passed here, and the helper derives the effective state again from the same
    // nowMillis.
    val tileContentDescription = dailyEditTileContentDescription(displayState, status, nowMillis)
    // Only the raw Loading state disables the click.
    val isLoading = displayState == DailyEditDisplayState.Loading
    // null means the next visible emission logs an impression rather than a state change.
    var lastLoggedEffectiveDisplayState by remember { mutableStateOf<DailyEditDisplayState?>(null) }

    // The effect restarts whenever visibility or the effective state changes, so each change is
    // judged once.
    LaunchedEffect(isVisibleInList, effectiveDisplayState) {
        if (!isVisibleInList) {
            // Clearing the value makes a return into view log a fresh impression instead of a
            // change from the state seen before it left.
            lastLoggedEffectiveDisplayState = null
            return@LaunchedEffect
        }

        val previousEffectiveDisplayState = lastLoggedEffectiveDisplayState
        when {
            // Example: the tile scrolls into view showing Countdown and an impression is logged;
            // while it stays visible, a switch to Available logs a change from Countdown to
            // Available.
            previousEffectiveDisplayState == null -> {
                DailyEditEventing.logDropsTileImpression(
                    displayState = effectiveDisplayState,
                )
                lastLoggedEffectiveDisplayState = effectiveDisplayState
            }

            // Equal states match no branch, so nothing is logged again.
            previousEffectiveDisplayState != effectiveDisplayState -> {
                DailyEditEventing.logDisplayStateChanged(
                    surface = DailyEditSurface.DropsTile,
                    fromState = previousEffectiveDisplayState,
                    toState = effectiveDisplayState,
                )
                lastLoggedEffectiveDisplayState = effectiveDisplayState
            }
        }
    }

    var previousDisplayState by remember { mutableStateOf<DailyEditDisplayState?>(null) }
    // This effect is keyed on the raw state and status, not the effective one, because it watches
    // the fetch result.
    LaunchedEffect(isVisibleInList, displayState, status) {
        if (!isVisibleInList) {
            previousDisplayState = null
            return@LaunchedEffect
        }

        // A move from Loading to Available with a null status is logged as unavailable.
        // previousDisplayState is recorded only while visible, so this move is not logged if it
        // happens off screen.
        if (previousDisplayState == DailyEditDisplayState.Loading &&
            displayState == DailyEditDisplayState.Available &&
            status == null
        ) {
            DailyEditEventing.logStatusUnavailable(
                entryPoint = DailyEditEntryPoint.DailyDropsCarousel,
                reason = "status_fetch_returned_null",
            )
        }
        previousDisplayState = displayState
    }

    LtkTheme {
        // With the default 70.dp bubble the tile is 79.dp wide. Because the padding follows the
        // width, the 5.dp on each side falls inside that width, which leaves 69.dp for content.
        val tileModifier = modifier
            .width(bubbleSize + 9.dp)
            .wrapContentHeight()
            .padding(horizontal = 5.dp)
            .clickable(
                enabled = !isLoading,
                onClick = {
                    DailyEditEventing.logDropsTileTap(
                        displayState = effectiveDisplayState,
                        status = status,
                    )
                    onClick(effectiveDisplayState)
                }
            )
            .UiTracking(
                testTag = "daily_edit_drops_tile",
                contentDescription = tileContentDescription,
                trackingAttrs = mapOf("elementType" to "Button", "elementSubType" to "ltk-button", "parentComponent" to "DailyDropsCarousel"),
            )

        Column(
            modifier = tileModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The bubble gets the raw state and nowMillis, not effectiveDisplayState.
            DailyEditEntryBubble(
                displayState = displayState,
                status = status,
                modifier = Modifier.padding(bottom = 5.dp),
                bubbleSize = bubbleSize,
                presentation = DailyEditBubblePresentation.CarouselTile,
                nowMillis = nowMillis,
            )
            Text(
                text = stringResource(R.string.daily_edit_tile_title),
                color = TextColors.weak,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Clip,
                maxLines = 2,
                style = RunwayTypography.body2,
            )
        }
    }
}

/**
 * The countdown description is used only when the effective state is Countdown, the status is
 * non-null and hoursRemaining returns a value. Any other case gets the open description.
 */
@Composable
private fun dailyEditTileContentDescription(
    displayState: DailyEditDisplayState,
    status: DailyEditStatus?,
    nowMillis: Long,
): String {
    val nowInstant = Instant.ofEpochMilli(nowMillis)
    val effectiveDisplayState = effectiveDailyEditDisplayState(displayState, status, nowInstant)
    if (
        effectiveDisplayState == DailyEditDisplayState.Countdown &&
        status != null
    ) {
        // A null result from hoursRemaining falls through to the open description.
        status.hoursRemaining(nowInstant)?.let { hours ->
            return stringResource(
                R.string.daily_edit_tile_countdown_cd,
                stringResource(R.string.daily_edit_countdown_hours, hours),
            )
        }
    }

    return stringResource(R.string.daily_edit_tile_open_cd)
}

@Preview(name = "DailyEditDropsTile Available")
@Composable
private fun DailyEditDropsTileAvailablePreview() {
    LtkTheme {
        // No list state is passed, so the preview tile counts as visible and its clock is enabled.
        DailyEditDropsTileContent(
            displayState = DailyEditDisplayState.Available,
            status = sampleAvailableStatus,
            onClick = {},
        )
    }
}

@Preview(name = "DailyEditDropsTile Countdown")
@Composable
private fun DailyEditDropsTileCountdownPreview() {
    LtkTheme {
        // The status carries a fixed nextAvailableAt, and the effective state is computed against
        // the clock when the preview renders.
        DailyEditDropsTileContent(
            displayState = DailyEditDisplayState.Countdown,
            status = DailyEditStatus(
                threadId = "Friday Drop",
                nextAvailableAt = Instant.parse("2026-04-10T12:00:00Z"),
            ),
            onClick = {},
        )
    }
}

/*
 * Renders a two-column feed of posts for one interest. A SingleInterestFeedVM owns the grid state,
 * the fetcher, the curated flags and the toast stream. On first composition the screen asks the VM
 * for the initial load, watches the grid layout to request the next page near the end, and turns
 * each VM toast into a snackbar whose action calls back into the VM. The body shows a spinner, an
 * empty message or the grid, chosen from the loading flag and the fetched cards. The header with
 * the back arrow and the curate toggle is the grid's first full-width row, or is overlaid at the
 * top when there are no cards.
 */
package com.cyrorio.liketoknowit.compose.curate

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.galnerel.runway.foundations.Accents
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.favoriteposts.StaggeredGridLtkItemInPostsComposable
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.iosStyleFlingBehavior

/**
 * Distance from the end of the grid, counted in grid items, at which the next page is requested.
 * With 20 items, the fetch starts once any item at index 16 or higher is visible.
 */
private const val SINGLE_INTEREST_PREFETCH_THRESHOLD = 4

@Composable
fun SingleInterestFeedScreen(vm: SingleInterestFeedVM) {
    val context = LocalContext.current
    // Remembered so the same host survives recomposition. Both the toast collector below and the
    // CurateSnackbarHost at the bottom use this one instance.
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on vm, so the effect runs again only when a different VM instance is passed in.
    LaunchedEffect(vm) { vm.loadInitialIfNeeded() }

    // Loads the next page once the last visible item gets close to the end of the grid.
    LaunchedEffect(vm.gridState) {
        // snapshotFlow skips values equal to the last one, so the collector runs only when the
        // last visible index or the item count changes, not on every scroll frame.
        snapshotFlow {
            val info = vm.gridState.layoutInfo
            // Falls back to 0 when nothing is laid out yet.
            val maxVisible = info.visibleItemsInfo.maxOfOrNull { it.index } ?: 0
            val totalItems = info.totalItemsCount
            maxVisible to totalItems
        }.collect { (maxVisible, totalItems) ->
            if (totalItems <= 0) return@collect
            // The threshold can be negative for short lists. With 3 items it is -1, so any visible
            // item triggers a fetch straight away.
            val threshold = totalItems - SINGLE_INTEREST_PREFETCH_THRESHOLD
            // The fetching and done checks stop duplicate or pointless requests. A request skipped
            // during a fetch is checked again when the new page changes totalItemsCount and the
            // flow emits.
            if (maxVisible >= threshold &&
                !vm.fetcher.isFetching.value &&
                !vm.fetcher.fetchPosts.isDone()
            ) {
                vm.loadNextPage()
            }
        }
    }

    LaunchedEffect(vm) {
        // collect suspends inside showSnackbar, so toasts are handled one at a time. A later toast
        // waits until the current snackbar is dismissed, times out or has its action tapped.
        vm.toasts.collect { toast ->
            when (toast) {
                is SingleInterestToast.Added -> {
                    val result = snackbarHostState.showSnackbar(
                        message = context.getString(
                            R.string.single_interest_added_toast,
                            toast.interestName
                        ),
                        actionLabel = context.getString(R.string.curate_view_interests),
                        duration = SnackbarDuration.Long
                    )
                    // Dismissal and timeout do nothing; only tapping the action opens the curate
                    // interests flow.
                    if (result == SnackbarResult.ActionPerformed) {
                        vm.openCurateInterests()
                    }
                }
            }
        }
    }

    // Reading these through delegation subscribes this composable to them, so a change to any of
    // them recomposes the screen.
    val isInitialLoading by vm.isInitialLoading
    val isCurated by vm.isCurated
    val hasLoadedCuratedStatus by vm.hasLoadedCuratedStatus

    LtkTheme {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(RunwayColors.baseWhite)
                .UiTracking(
                    testTag = "SingleInterestFeedScreen",
                    trackingAttrs = mapOf("screenType" to "Screen", "pageName" to "Screen", "pageAuxValue01" to "single-interest-posts")
                )
        ) {
            // A copied list, so the count, key and item lambdas below all index the same snapshot
            // of cards during this composition.
            val cardStates = vm.fetcher.fetchPosts.ltkHeroImageStates.toList()
            val ltkHeroItems = cardStates.map { it.ltkHeroImageState.value }

            when {
                // The spinner appears only while nothing has loaded yet. A later load with cards
                // already present keeps the grid on screen.
                isInitialLoading && cardStates.isEmpty() -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = Accents.Blue.s500
                    )
                }

                // Reached when loading has ended with no cards, so an empty result shows the
                // message instead of a blank screen.
                cardStates.isEmpty() -> {
                    Text(
                        text = stringResource(R.string.single_interest_feed_empty),
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(horizontal = 32.dp),
                        color = TextColors.weak,
                        style = RunwayTypography.body1
                    )
                }

                else -> {
                    // Grid index 0 is the header, so card i sits at grid index i + 1. The prefetch
                    // check counts that header in totalItemsCount.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        modifier = Modifier
                            .fillMaxSize()
                            .background(RunwayColors.baseWhite),
                        state = vm.gridState,
                        contentPadding = PaddingValues(0.dp),
                        horizontalArrangement = Arrangement.spacedBy(0.dp),
                        flingBehavior = iosStyleFlingBehavior()
                    ) {
                        // maxLineSpan makes the header take a whole row across both columns.
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            SingleInterestHeader(
                                title = vm.interestName,
                                isCurated = isCurated,
                                showCurateToggle = hasLoadedCuratedStatus,
                                onToggleCurate = vm::toggleCurated
                            )
                        }

                        // Each card is keyed by its post id. If the id is missing or blank, the
                        // key falls back to "idx_" plus the position. Lazy grid keys must be
                        // unique within the grid.
                        items(
                            count = cardStates.size,
                            key = { index ->
                                cardStates
                                    .getOrNull(index)
                                    ?.ltkHeroImageState
                                    ?.value
                                    ?.ltkWithPublisher
                                    ?.value
                                    ?.ltk
                                    ?.id
                                    ?.takeIf { it.isNotBlank() }
                                    ?: "idx_$index"
                            }
                        ) { index ->
                            val cardState = cardStates[index]
                            // Reading .value here subscribes this item to the card's state, so a
                            // change to that card recomposes only this cell.
                            val ltkItem = cardState.ltkHeroImageState.value.ltkWithPublisher.value
                            // likesCount is collected with the lifecycle, so collection stops
                            // while the screen is below the started state.
                            StaggeredGridLtkItemInPostsComposable(
                                ltkWithPublisher = ltkItem,
                                ltkHeroImageStates = ltkHeroItems,
                                delegate = vm.delegate,
                                index = index,
                                likesCount = cardState.postV3.value.likesCount.collectAsStateWithLifecycle().value,
                                postV3ForAggregateLikes = cardState.postV3,
                                likeDelegate = vm
                            )
                        }

                        // Adds one full-width item while a fetch is running. That item also raises
                        // totalItemsCount by one for the prefetch check.
                        if (vm.fetcher.isFetching.value) {
                            item(span = { GridItemSpan(maxLineSpan) }) {
                            }
                        }
                    }
                }
            }

            // Without the grid there is no header row, so the header is overlaid at the top. This
            // keeps the back button and the toggle usable during the spinner and the empty
            // message.
            if (cardStates.isEmpty()) {
                SingleInterestHeader(
                    title = vm.interestName,
                    isCurated = isCurated,
                    showCurateToggle = hasLoadedCuratedStatus,
                    onToggleCurate = vm::toggleCurated,
                    modifier = Modifier.align(Alignment.TopCenter)
                )
            }

            // Declared last in the Box, so it draws above the grid and the header.
            CurateSnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }
    }
}

/**
 * A fixed 56dp bar with the back button at the start and the title centred. The curate toggle sits
 * after the title.
 */
@Composable
private fun SingleInterestHeader(
    title: String,
    isCurated: Boolean,
    showCurateToggle: Boolean,
    onToggleCurate: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(RunwayColors.baseWhite)
            .height(56.dp)
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        // clip comes before clickable, so the ripple is circular. The padding comes after size, so
        // the tap target is 40dp while the icon draws in the inner 24dp.
        Icon(
            painter = painterResource(R.drawable.ic_chevron_left_dark_vector),
            contentDescription = stringResource(R.string.back),
            modifier = Modifier
                .align(Alignment.CenterStart)
                .size(40.dp)
                .clip(CircleShape)
                .clickable(onClick = { Backstack.onAppBack() })
                .padding(8.dp)
                .UiTracking(
                    testTag = "single_interest_back",
                ),
            tint = TextColors.stronger
        )
        // The 56dp side padding keeps the centred row clear of the back button, which spans 8dp of
        // outer padding plus 40dp of icon, 48dp in all.
        Row(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 56.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With weight and fill = false, a long title shrinks and ellipsizes so the toggle
            // stays visible. A short title keeps its natural width, so the pair stays centred.
            Text(
                text = title,
                modifier = Modifier.weight(1f, fill = false),
                color = TextColors.stronger,
                style = RunwayTypography.subtitle1,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Hidden until the VM reports the curated status has loaded, so the button never shows
            // a guessed state.
            if (showCurateToggle) {
                CurateToggleButton(
                    isCurated = isCurated,
                    interestTitle = title,
                    onToggle = onToggleCurate
                )
            }
        }
    }
}

/**
 * A 34dp circular button. Its colour, icon and spoken label all follow isCurated.
 */
@Composable
private fun CurateToggleButton(
    isCurated: Boolean,
    interestTitle: String,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Both labels are resolved here because stringResource can be called only in composition, and
    // the semantics block below is not composable.
    val addLabel = stringResource(R.string.curate_add_interests)
    val removeLabel = stringResource(R.string.curate_remove_interest_format, interestTitle)
    Box(
        modifier = modifier
            .size(34.dp)
            .clip(CircleShape)
            .background(if (isCurated) Accents.Blue.s100 else Accents.Blue.s300)
            .clickable(onClick = onToggle)
            .semantics {
                // Describes what a tap will do: remove the interest when it is already curated,
                // add it otherwise.
                contentDescription = if (isCurated) removeLabel else addLabel
                role = Role.Button
            },
        contentAlignment = Alignment.Center
    ) {
        // No description here, because the enclosing Box's semantics already give the button its
        // label and role.
        Icon(
            imageVector = if (isCurated) Icons.Default.Check else Icons.Default.Add,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = if (isCurated) Accents.Blue.s400 else RunwayColors.baseWhite
        )
    }
}

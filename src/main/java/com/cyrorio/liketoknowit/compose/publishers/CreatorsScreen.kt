/*
 * Shows the creators-you-follow screen, backed by state shared in CreatorsScreenVM. fetchData asks
 * the VM for a page of followers through a NotifyDelegate built by notifyDataUpdate. That callback
 * sorts and de-duplicates the publishers, merges them into state.followers, then sets pageState
 * and the loading flags. CreatorsScreen fetches on first composition, on every refreshKey change
 * and when the list bottom is reached, and wires pull-to-refresh to refreshData; pageState then
 * picks between the empty state and the list. A skeleton covers the content until the VM reports
 * the initial reveal both complete and content-ready.
 */
package com.cyrorio.liketoknowit.compose.publishers

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LtkPullToRefreshIndicator
import com.cyrorio.liketoknowit.compose.publishers.viewmodels.CreatorsScreenVM
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonCircle
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.compose.toolbar.ToolBarComposable
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.notify.NotifyType
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.DateFormat

import kotlin.comparisons.compareValues

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Once content is ready, the reveal is marked complete only after this wait, so the skeleton lasts
 * at least this long past readiness.
 */
private const val CreatorsInitialRevealMinMs = 300L
/**
 * After this wait the skeleton effect sets the reveal-complete flag regardless; the skeleton still
 * stays while the VM reports content not ready, because showInitialSkeleton also requires
 * readiness.
 */
private const val CreatorsInitialRevealMaxMs = 8_000L

/**
 * Starts one page request and registers the callback that merges its result; the same function
 * serves first load, retries and paging, so every call appends unless a refresh is in progress.
 */
fun fetchData(
    state: CreatorsScreenVM,
    owner: LifecycleOwner
) {
    // This path leaves hasDataDownloadStarted untouched, so if it was false, the 500 ms check in
    // CreatorsScreen calls fetchData again while the skeleton is shown.
    if (state.isFirstLaunchAfterSignup()) {
        state.setIsFirstLaunchAfterSignup()
        state.isLoadingMore.value = false
        return
    }
    // Set before the request so the skeleton's delayed retry does not start a second fetch.
    state.hasDataDownloadStarted.value = true
    val notifyDelegate = notifyDataUpdate { notifyType, result ->
        val publishers = result.filterIsInstance<Publisher>().toMutableList()
        if (publishers.size > 1) {
            // Most recently followed first
            publishers.sortWith { profile1, profile2 ->
                val date1 = profile1.follower?.dateFollowed?.let {
                    // An unparseable date becomes null instead of throwing out of the comparator.
                    runCatching { DateFormat.API_DATE_FORMAT_ZONE.parse(it) }.getOrNull()
                }
                val date2 = profile2.follower?.dateFollowed?.let {
                    runCatching { DateFormat.API_DATE_FORMAT_ZONE.parse(it) }.getOrNull()
                }
                // Arguments are swapped for descending order: if A followed later than B,
                // compareValues(dateB, dateA) is negative, so A sorts first; a null date compares
                // below any date, so publishers without one go last.
                compareValues(date2, date1)
            }
        }

        when {
            // Flags the end of paging whether or not this last page carried publishers.
            notifyType == NotifyType.END_OF_CONTENT -> {
                state.areAllShopsLoaded.value = true
            }
        }
        if (publishers.isNotEmpty()) {
            // A refresh replaces the list, so the old followers are cleared before the fresh
            // publishers are added.
            if (state.isDataRefreshInProgress.value) {
                state.followers.clear()
            }
            // Value 2 renders the list, or the empty view when followers is empty; 3 renders the
            // empty view.
            state.pageState.value = 2
            // Skip publishers whose non-blank id is already listed
            val existingCreatorIds =
                state.followers.mapNotNull { it.profile.id.takeIf { id -> id.isNotBlank() } }
                    .toHashSet()
            // The set also catches duplicates inside the new batch: with listed ids "a","b" and
            // incoming "b","c","c","", only "c" and the blank-id publisher are added.
            state.followers.addAll(publishers.filter {
                val id = it.profile.id
                id.isBlank() || existingCreatorIds.add(id)
            })
        } else {
            // An empty final page still shows the list state, so followers loaded earlier stay
            // visible unless it answers a refresh; any other empty result switches to the empty
            // state.
            when {
                // An empty end-of-content answer to a refresh clears the list, so with no
                // followers the screen falls to the empty view under pageState 2.
                notifyType == NotifyType.END_OF_CONTENT -> {
                    if (state.isDataRefreshInProgress.value) state.followers.clear()
                    state.areAllShopsLoaded.value = true
                    state.pageState.value = 2
                }

                else -> {
                    // Any other empty result, including one after earlier pages loaded, switches
                    // to the empty state while followers keep their items.
                    state.pageState.value = 3
                }
            }
        }
        // Cleared after every callback so the pull-to-refresh indicator stops and the next page
        // can be requested.
        state.isDataRefreshInProgress.value = false
        state.isLoadingMore.value = false
    }
    // keyData is always null here; paging position is left to the VM.
    state.fetchData(owner = owner, notifyDelegate = notifyDelegate, keyData = null)
}

/**
 * Adapts a plain lambda to NotifyDelegate, passing only the type and data; sizeBefore and
 * sizeAfter are ignored.
 */
fun notifyDataUpdate(
    runWhenDone: (NotifyType, List<Any>) -> Unit
): NotifyDelegate {
    return object : NotifyDelegate {
        override fun notifyChange(
            type: NotifyType,
            sizeBefore: Int,
            sizeAfter: Int,
            data: List<Any>?
        ) {
            // A null or empty payload reaches the callback as an empty list, so callers never see
            // null.
            if (data.isNullOrEmpty()) {
                runWhenDone(type, listOf())
            } else {
                runWhenDone(type, data)
            }
        }
    }
}

/**
 * Composes the screen from CreatorsScreenVM state and runs three effects: fetching on refreshKey,
 * the minimum-delay reveal, and the skeleton retry and cap.
 */
@Composable
fun CreatorsScreen(state: CreatorsScreenVM) {
    val lifecycleOwner = LocalLifecycleOwner.current

    // derivedStateOf recomposes readers only when the VM's readiness result actually changes.
    val initialRevealReady by remember {
        derivedStateOf { state.isInitialCreatorsRevealContentReady() }
    }
    // The skeleton stays until both the reveal flag is set and content is ready; either one false
    // keeps it.
    val showInitialSkeleton by remember {
        derivedStateOf {
            !state.isInitialCreatorsRevealComplete.value || !initialRevealReady
        }
    }

    // Runs on first composition and again each time refreshKey changes, restarting the fetch.
    LaunchedEffect(state.refreshKey.value) {
        Timber.d("Launch effect initiated")
        fetchData(state, lifecycleOwner)
    }

    // If readiness flips back to false, this effect restarts and the pending delay is cancelled.
    LaunchedEffect(initialRevealReady) {
        if (!initialRevealReady) return@LaunchedEffect
        if (state.isInitialCreatorsRevealComplete.value) return@LaunchedEffect
        delay(CreatorsInitialRevealMinMs)
        // Readiness is checked again after the delay, since the data may have changed during it.
        if (!state.isInitialCreatorsRevealContentReady()) return@LaunchedEffect
        state.markInitialCreatorsRevealComplete()
    }

    // Keyed on skeleton visibility: once the skeleton hides, this effect and its child retry are
    // cancelled.
    LaunchedEffect(showInitialSkeleton) {
        if (!showInitialSkeleton) return@LaunchedEffect
        launch {
            delay(500L)
            // Retries only if no download began within 500 ms, covering the first-launch path that
            // returns without fetching.
            if (!state.hasDataDownloadStarted.value) {
                fetchData(state, lifecycleOwner)
            }
        }
        // Forces the reveal flag after the cap, but the skeleton hides only once content is also
        // ready.
        delay(CreatorsInitialRevealMaxMs)
        state.markInitialCreatorsRevealComplete()
    }

    LtkAppVM.LtkScaffold(
        modifier = Modifier.UiTracking(
            testTag = "CreatorsScreen",
            trackingAttrs = mapOf("componentType" to "Screen", "componentName" to "Screen", "composableName" to "CreatorsScreen")
        ),
        topBar = {
            if (!state.isCreatorsListTopBarDisabled.value) {
                ToolBarComposable(
                    title = stringResource(R.string.creators_you_follow)
                ) {
                    // The toolbar's back action goes through the app backstack; the toolbar is
                    // omitted when the VM disables it.
                    Backstack.onAppBack()
                }
            }
        },
    ) {
        Box(
            modifier = Modifier
                .background(RunwayColors.baseWhite),
            contentAlignment = Alignment.TopStart
        ) {
            // The spinner follows isDataRefreshInProgress, which the fetch callback clears after
            // each result.
            PullToRefreshBox(
                isRefreshing = state.isDataRefreshInProgress.value,
                onRefresh = { state.refreshData() },
                modifier = Modifier.UiTracking(
                    testTag = "pull_to_refresh_box",
                    trackingAttrs = mapOf("componentType" to "PullToRefreshBox", "componentName" to "PullToRefreshBox", "composableName" to "CreatorsScreen")
                ).fillMaxSize(),
                state = state.refreshLoaderState.pullToRefreshState,
                indicator = {
                    if (!showInitialSkeleton) {
                        // The indicator is hidden while the skeleton covers the screen so two
                        // loaders never show at once.
                        Box(
                            Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter
                        ) {
                            LtkPullToRefreshIndicator(state.refreshLoaderState)
                        }
                    }
                },
                content = {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        if (!showInitialSkeleton) {
                            // pageState values other than 2 and 3 render no content, leaving a
                            // blank area once the skeleton fades.
                            when (state.pageState.value) {
                                3 -> {
                                    EmptyFollowersComposable(
                                        emptyStateLogoRec = R.drawable.creators_you_follow_empty_state_logo,
                                        emptyStateDisplayText = stringResource(R.string.you_are_not_following_anyone_yet),
                                        emptyStateDisplaySubText = stringResource(R.string.follow_your_favorite_creators_and_see_their_shop),
                                        actionButtonText = stringResource(R.string.meet_creators),
                                        onActionButtonClick = state.onEmptyStateActionButtonClicked,
                                    )
                                }

                                2 -> {
                                    if (state.followers.isNotEmpty()) {
                                        // Each bottom-reached callback calls fetchData, which
                                        // appends the next page through the same merge path.
                                        FollowersListComposable(
                                            state = state,
                                            onBottomReached = {
                                                fetchData(state, lifecycleOwner)
                                            }
                                        )
                                    } else {
                                        EmptyFollowersComposable(
                                            emptyStateLogoRec = R.drawable.creators_you_follow_empty_state_logo,
                                            emptyStateDisplayText = stringResource(R.string.you_are_not_following_anyone_yet),
                                            emptyStateDisplaySubText = stringResource(R.string.follow_your_favorite_creators_and_see_their_shop),
                                            actionButtonText = stringResource(R.string.meet_creators),
                                            onActionButtonClick = state.onEmptyStateActionButtonClicked,
                                        )
                                    }
                                }
                            }
                        }
                        // The skeleton is drawn over the content in the same Box and fades out, so
                        // the list shows beneath as it disappears.
                        AnimatedVisibility(
                            visible = showInitialSkeleton,
                            exit = fadeOut(),
                        ) {
                            CreatorsInitialSkeleton()
                        }
                    }
                }
            )
        }
    }
}

/**
 * Placeholder grid of 3 rows with 2 equal-width cards each; one shared brush keeps the shimmer in
 * step across all cards.
 */
@Composable
internal fun CreatorsInitialSkeleton() {
    val brush = ltkSkeletonBrush("creators_initial_skeleton")
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RunwayColors.baseWhite)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        repeat(3) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                CreatorInitialSkeletonCard(
                    modifier = Modifier.weight(1f),
                    brush = brush,
                )
                CreatorInitialSkeletonCard(
                    modifier = Modifier.weight(1f),
                    brush = brush,
                )
            }
        }
    }
}

/**
 * One placeholder card: a 72 dp avatar circle over a title bar and a shorter subtitle bar.
 */
@Composable
private fun CreatorInitialSkeletonCard(
    modifier: Modifier,
    brush: Brush,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        LtkSkeletonCircle(
            brush = brush,
            modifier = Modifier.size(72.dp),
        )
        // Widths of 68% and 46% of the card give the two bars unequal lengths.
        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .fillMaxWidth(0.68f)
                .height(14.dp),
        )
        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .fillMaxWidth(0.46f)
                .height(12.dp),
        )
    }
}

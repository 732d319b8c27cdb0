/*
 * Shows the activity feed as a pull-to-refresh list of notification cards, grouped under Today,
 * This week and Earlier headers. A skeleton covers the list on first load, rows can be swiped
 * away, and Daily Edit notification rows get extra handling. ActivityDataVM holds the shared
 * state: the activityCards list, isRefresh, refreshKey, the reveal flags and the loader states.
 * The composables read that state, and the top-level refreshData and fetchData write to it through
 * a notify delegate. Daily Edit status comes from a separate view model, and a countdown clock
 * ticks only while at least one Daily Edit row is composed. In UI-testing mode, built-in mock
 * cards fill the feed instead of a real fetch.
 */
package com.cyrorio.liketoknowit.compose.activity

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Icon
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.braze.enums.CardKey
import com.braze.models.cards.Card
import com.braze.models.cards.ShortNewsCard
import com.braze.models.cards.TextAnnouncementCard
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.activity.activitiynullscreen.ActivityNullScreenComposable
import com.cyrorio.liketoknowit.compose.activity.viewmodels.isActivityFeedCard
import com.cyrorio.liketoknowit.compose.activity.viewmodels.ActivityDataVM
import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.ActivityScreenRowComposable
import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.ActivityShortNewsCard
import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.viewmodels.ActivityScreenRowVM
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditDisplayState
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditEventing
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditStatus
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditStatusViewModel
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditSurface
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.effectiveDailyEditDisplayState
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.rememberDailyEditCountdownNowMillis
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.LoaderComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LtkPullToRefreshIndicator
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.color_gray_button_backgroundC
import com.cyrorio.liketoknowit.compose.theme.editTextSize
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.utilities.isToday
import com.cyrorio.liketoknowit.utilities.isWithinWeek
import java.time.Instant
import org.json.JSONObject
import org.koin.androidx.compose.koinViewModel
import timber.log.Timber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val UI_TEST_MOCK_IMAGE = "https://avatar-cdn.example/mock-avatar?q=75&fm=pjpg&w=0"
private const val UI_TEST_CREATOR_TAB_CATEGORY_KEY = "category"
/**
 * Once the initial content is ready, the skeleton stays at least this many milliseconds before the
 * reveal is marked complete.
 */
private const val ActivityInitialRevealMinMs = 300L
/**
 * If the skeleton is still showing after this many milliseconds, the reveal is marked complete
 * anyway; the skeleton still waits for the content to be ready.
 */
private const val ActivityInitialRevealMaxMs = 8000L

/**
 * Root screen composable. It wires the feed state, the Daily Edit status, the reveal timers and
 * the scaffold, then picks among skeleton, card list and null screen.
 */
@Composable
fun ActivityCenterScreen(state: ActivityDataVM) {
    // Tied to this composition, so coroutines launched from taps are cancelled when the screen
    // leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // Lets the LazyColumn and the null screen pass nested scroll to a hosting Android View.
    val nestedScrollInterop = rememberNestedScrollInteropConnection()
    // Keyed on Unit, so this runs once when the screen enters composition. In UI-testing mode it
    // seeds the mock cards, ends refresh and completes the reveal, so tests do not wait on the
    // skeleton timers.
    DisposableEffect(Unit) {
        if (RsApplication.appBase.isUiTesting) {
            // If building the mocks throws, the feed is seeded empty. Once the reveal completes,
            // that shows the null screen.
            val mockCards = try {
                fetchUiTestingMockDataConsumer()
            } catch (e: Exception) {
                Timber.e(e, "ActivityCenterScreen: Error creating mock cards")
                mutableListOf()
            }
            state.activityCards.clear()
            state.activityCards.addAll(mockCards)
            state.isRefresh.value = false
            state.markInitialActivityRevealComplete()
        }
        onDispose {}
    }

    // Scoped to the current ViewModelStoreOwner, so the Daily Edit status survives recomposition.
    // Composing without an owner throws.
    val dailyEditViewModel: DailyEditStatusViewModel = koinViewModel(
        viewModelStoreOwner = LocalViewModelStoreOwner.current
            ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"),
    )
    // The State object is kept as well as the delegated value, because runDailyEditTap needs the
    // live State rather than one snapshot.
    val dailyEditUiState = dailyEditViewModel.uiState.collectAsStateWithLifecycle()
    val dailyEditState by dailyEditUiState
    // Non-null while a Daily Edit open is in flight. The tap handler checks it so that a second
    // tap is ignored.
    val dailyEditOpeningKey = remember { mutableStateOf<String?>(null) }
    // True only when the feature flag is on and at least one card carries Daily Edit extras. It
    // gates the status refresh further down.
    val showDailyEditNotificationCard = remember {
        derivedStateOf {
            IsFeatureFlag.dailyEditEnabled() &&
                state.activityCards.any { card -> card.extras.isDailyEditNotificationCard() }
        }
    }
    // Number of Daily Edit notification rows currently composed; a non-zero count drives the countdown clock.
    val dailyEditActiveCountdownSurfaces = remember { mutableIntStateOf(0) }
    // Turns the row count into a flag, so the clock below toggles only when the count crosses
    // zero, not on every change.
    val requiresDailyEditCountdown = remember { derivedStateOf { dailyEditActiveCountdownSurfaces.intValue > 0 } }
    // Rows call this with true on enter and false on leave. For example, two rows give 2; one
    // leaves, giving 1, and the clock keeps running. coerceAtLeast(0) stops an extra false from
    // making the count negative.
    val onDailyEditCountdownCompositionChanged = remember {
        { active: Boolean ->
            dailyEditActiveCountdownSurfaces.intValue =
                (dailyEditActiveCountdownSurfaces.intValue + if (active) 1 else -1).coerceAtLeast(0)
        }
    }
    // Current time in millis, kept ticking only while a Daily Edit row needs the countdown.
    val dailyEditNowMillis = rememberDailyEditCountdownNowMillis(enabled = requiresDailyEditCountdown.value)
    val dailyEditDisplayState = dailyEditState.displayState
    // The display state is re-derived against the ticking time, so it can change, for example when
    // a countdown runs out, without any new data from the view model.
    val dailyEditEffectiveDisplayState = effectiveDailyEditDisplayState(
        displayState = dailyEditDisplayState,
        status = dailyEditState.status,
        at = Instant.ofEpochMilli(dailyEditNowMillis),
    )
    // Resolved here because stringResource only works in composition, and these strings are used
    // later inside a coroutine.
    val promptToDismiss = stringResource(R.string.daily_edit_chat_prompt)
    val chatDisplayText = stringResource(R.string.daily_edit_chat_display)
    // Drops Daily Edit cards while the flag is off; every other card passes.
    val visibleActivityCards = remember {
        derivedStateOf {
            state.activityCards.filter { card ->
                !card.extras.isDailyEditNotificationCard() || IsFeatureFlag.dailyEditEnabled()
            }
        }
    }
    // Rebuilt only when one of its keys changes, so the rows get a stable callback.
    val openDailyEditFromNotification = remember(
        coroutineScope,
        dailyEditViewModel,
        dailyEditUiState,
        promptToDismiss,
        chatDisplayText,
    ) {
        { card: ActivityShortNewsCard ->
            if (dailyEditOpeningKey.value == null) {
                // The key is set before the coroutine starts, so taps that arrive while
                // runDailyEditTap is suspended find it non-null and do nothing.
                dailyEditOpeningKey.value = card.notificationOpeningKey
                coroutineScope.launch {
                    runDailyEditTap(
                        newsCard = card,
                        model = dailyEditViewModel,
                        dailyEditPrompt = promptToDismiss,
                        dailyEditDisplay = chatDisplayText,
                        dailyEditUiDelegate = dailyEditUiState,
                        openingDailyEditCardIdDelegate = dailyEditOpeningKey,
                    )
                }
            }
        }
    }

    // Asked of the view model on every recomposition; used both for the skeleton and as a timer
    // key below.
    val initialRevealContentReady = state.isInitialActivityRevealContentReady()
    // The skeleton stays up until the initial reveal has completed and its content is ready.
    val skeletonVisible = !(state.isInitialActivityRevealComplete.value && initialRevealContentReady)

    // Restarts each time refreshKey changes, but fetches only if a refresh has already been
    // flagged.
    LaunchedEffect(state.refreshKey.value) {
        Timber.d("Launch effect initiated")
        if (state.isRefresh.value) {
            refreshData(coroutineScope, state)
        }
    }

    // When a refresh starts, the bottom loader is hidden. Its animation plays only while no
    // refresh is running.
    LaunchedEffect(state.isRefresh.value) {
        if (state.isRefresh.value) {
            state.staticLoaderState.isLoaderVisible.value = false
        }
        state.staticLoaderState.isPlaying.value = !state.isRefresh.value
    }

    // Daily Edit status is refreshed only after a feed refresh has settled, a Daily Edit card is
    // present, and the initial reveal is done. It re-runs when any key changes.
    LaunchedEffect(
        state.isRefresh.value,
        showDailyEditNotificationCard.value,
        state.isInitialActivityRevealComplete.value,
    ) {
        if (!state.isRefresh.value &&
            showDailyEditNotificationCard.value &&
            state.isInitialActivityRevealComplete.value
        ) {
            dailyEditViewModel.refresh(true)
        }
    }

    // Remembered across recompositions, so the effect below can compare the old state with the new
    // one.
    var previousDailyEditDisplayState by remember { mutableStateOf<DailyEditDisplayState?>(null) }
    // Runs on each change of the display state or the countdown flag. The first value seen is
    // stored without logging; after that only real transitions are logged. With no Daily Edit row
    // composed, the baseline is cleared, so a row that comes back does not log a transition from
    // before.
    LaunchedEffect(dailyEditEffectiveDisplayState, requiresDailyEditCountdown.value) {
        if (!requiresDailyEditCountdown.value) {
            previousDailyEditDisplayState = null
            return@LaunchedEffect
        }

        val previousState = previousDailyEditDisplayState
        if (previousState != null && previousState != dailyEditEffectiveDisplayState) {
            DailyEditEventing.logDisplayStateChanged(
                surface = DailyEditSurface.ActivityNotification,
                fromState = previousState,
                toState = dailyEditEffectiveDisplayState,
            )
        }
        previousDailyEditDisplayState = dailyEditEffectiveDisplayState
    }

    LtkTheme {
        // Keyed on readiness: if readiness goes false before the 300 ms pass, the pending delay is
        // cancelled. For example, content ready at 100 ms gives a reveal at about 400 ms.
        LaunchedEffect(initialRevealContentReady) {
            if (initialRevealContentReady) {
                delay(ActivityInitialRevealMinMs)
                state.markInitialActivityRevealComplete()
            }
        }
        // Upper bound on the skeleton. After 8000 ms the reveal is marked complete, but
        // skeletonVisible stays true until the content is ready. If the content turns ready after
        // that, the skeleton drops at once, without the 300 ms wait.
        LaunchedEffect(skeletonVisible) {
            if (skeletonVisible) {
                delay(ActivityInitialRevealMaxMs)
                state.markInitialActivityRevealComplete()
            }
        }

        // The bottom bar is the only place the static loader appears.
        LtkAppVM.LtkScaffold(
            modifier = Modifier.UiTracking(
                testTag = "ActivityCenterScreen",
                trackingAttrs = mapOf("composeFragment" to "Screen", "classTag" to "Screen", "screenName" to "ActivityCenterScreen")
            ).fillMaxSize(),
            topBar = { },
            bottomBar = {
                if (state.staticLoaderState.isLoaderVisible.value) {
                    BottomLoader(state.staticLoaderState)
                }
            },
            content = {
                PullToRefreshBox(
                    isRefreshing = state.isRefresh.value,
                    onRefresh = { state.refreshData() },
                    modifier = Modifier.UiTracking(
                        testTag = "pull_to_refresh_box",
                        trackingAttrs = mapOf("composeFragment" to "PullToRefreshBox", "classTag" to "PullToRefreshBox", "screenName" to "ActivityCenterScreen")
                    ).fillMaxSize(),
                    state = state.refreshLoaderState.pullToRefreshState,
                    indicator = {
                        if (!skeletonVisible) {
                            Box(
                                modifier = Modifier.fillMaxWidth(),
                                contentAlignment = Alignment.TopCenter,
                            ) {
                                LtkPullToRefreshIndicator(
                                    state = state.refreshLoaderState,
                                )
                            }
                        }
                    },
                ) {
                    // The bottom loader is wanted only when the skeleton is gone, no card is
                    // visible and a refresh is running.
                    val loaderVisible = !skeletonVisible &&
                        visibleActivityCards.value.isEmpty() &&
                        state.isRefresh.value
                    // Written in SideEffect, after composition succeeds, rather than during
                    // composition. The bottom bar reads this value, so writing it mid-composition
                    // would change state another part of the tree has already read.
                    SideEffect { state.staticLoaderState.isLoaderVisible.value = loaderVisible }
                    // Fades over 220 ms between the skeleton and whatever content the branch below
                    // picks.
                    Crossfade(
                        targetState = skeletonVisible,
                        animationSpec = tween(durationMillis = 220),
                        label = "activity_initial_reveal",
                    ) { showSkeleton ->
                        when {
                            // Order matters: skeleton first, then the list, then the null screen
                            // once refresh has ended. With no cards during a refresh, nothing is
                            // drawn here and the bottom loader shows instead.
                            showSkeleton -> ActivityInitialSkeleton()
                            visibleActivityCards.value.isNotEmpty() -> LazyColumn(
                                modifier = Modifier
                                    .nestedScroll(nestedScrollInterop)
                                    .background(RunwayColors.baseWhite)
                                    .animateContentSize()
                                    .UiTracking(
                                        testTag = "${state.testTag}",
                                        trackingAttrs = mapOf("composeFragment" to "List", "classTag" to "LazyColumn", "screenName" to "ActivityCenterScreen")
                                    ),
                                state = state.mainLazyListState,
                                flingBehavior = maxScrollFlingBehavior()
                            ) {
                                // These flags make sure each date header is emitted at most once.
                                // The list is sorted newest first, so each header lands just
                                // before the first card in its bucket. For example, with cards
                                // from today, today, one that isWithinWeek accepts, and an older
                                // one, the Today header goes before card 0, This week before card
                                // 2 and Earlier before card 3.
                                var showTodayLabel = false
                                var showThisWeekLabel = false
                                var showEarlierLabel = false

                                // This block runs when the LazyColumn builds its item list, so it
                                // visits every card in the list, not just the rows on screen.
                                visibleActivityCards.value.forEachIndexed { index, card ->
                                    // Impression logging: only for cards visible in Activity feed
                                    if (!card.viewed && card.isActivityFeedCard()) {
                                        // viewed is set before logging, so later rebuilds of the
                                        // list do not log the same card again.
                                        card.viewed = true
                                        card.logImpression()
                                        if (card.extras.isDailyEditNotificationCard()) {
                                            DailyEditEventing.logNotificationImpression(
                                                dailyEditEffectiveDisplayState,
                                                dailyEditState.isLoading,
                                            )
                                        }
                                    }

                                    if (!showTodayLabel && isToday(card.created)) {
                                        stickyHeader {
                                            RenderDateLabel(state, R.string.today)
                                        }
                                        showTodayLabel = true
                                    } else if (!showThisWeekLabel && !isToday(card.created) && isWithinWeek(card.created)) {
                                        stickyHeader {
                                            RenderDateLabel(state, R.string.this_week)
                                        }
                                        showThisWeekLabel = true
                                    } else if (!showEarlierLabel && !isToday(card.created) && !isWithinWeek(card.created)) {
                                        stickyHeader {
                                            RenderDateLabel(state, R.string.earlier)
                                        }
                                        showEarlierLabel = true
                                    }

                                    // Both branches render the same row. The true branch also logs
                                    // a list event, remembered per index, so it fires once each
                                    // time that item enters composition. Flipping isUIRefresh on
                                    // dismiss switches branches, which rebuilds the items.
                                    if (state.isUIRefresh.value) {
                                        item {
                                            remember(index) { Eventing.listEvent(index, visibleActivityCards.value.size) }
                                            RenderCard(
                                                vm = state,
                                                itemIndex = index,
                                                card = card,
                                                dailyEditStatus = dailyEditState.status,
                                                isDailyEditStatusLoading = dailyEditState.isLoading,
                                                openingDailyEditCardId = dailyEditOpeningKey.value,
                                                onDailyEditCardClick = openDailyEditFromNotification,
                                                onDailyEditCardCompositionChanged = onDailyEditCountdownCompositionChanged,
                                            )
                                        }
                                    } else {
                                        item {
                                            RenderCard(
                                                vm = state,
                                                itemIndex = index,
                                                card = card,
                                                dailyEditStatus = dailyEditState.status,
                                                isDailyEditStatusLoading = dailyEditState.isLoading,
                                                openingDailyEditCardId = dailyEditOpeningKey.value,
                                                onDailyEditCardClick = openDailyEditFromNotification,
                                                onDailyEditCardCompositionChanged = onDailyEditCountdownCompositionChanged,
                                            )
                                        }
                                    }
                                }
                            }
                            // Shown only when no cards are visible and no refresh is running.
                            !state.isRefresh.value -> ActivityNullScreenComposable(state, nestedScrollInterop)
                        }
                    }
                }
            },
        )
    }
}

/**
 * Renders one card as a swipe-to-dismiss row and reports Daily Edit rows to the countdown counter.
 */
@Composable
private fun RenderCard(
    vm: ActivityDataVM,
    itemIndex: Int,
    card: Card,
    dailyEditStatus: DailyEditStatus? = null,
    isDailyEditStatusLoading: Boolean = false,
    openingDailyEditCardId: String? = null,
    onDailyEditCardClick: ((ActivityShortNewsCard) -> Unit)? = null,
    onDailyEditCardCompositionChanged: ((Boolean) -> Unit)? = null,
) {
    // A Daily Edit row adds itself to the counter when it enters composition and removes itself
    // when it leaves. rememberUpdatedState makes onDispose call the newest callback without
    // restarting the effect.
    if (card.extras.isDailyEditNotificationCard()) {
        val currentDailyEditCardCompositionChanged = rememberUpdatedState(onDailyEditCardCompositionChanged)
        DisposableEffect(Unit) {
            currentDailyEditCardCompositionChanged.value?.invoke(true)
            onDispose { currentDailyEditCardCompositionChanged.value?.invoke(false) }
        }
    }
    // Remembered per card. Only an end-to-start swipe removes anything. It returns true only if
    // the card was still in the list, so a swipe on a card that is already gone snaps back.
    val onSwipeConfirmValueChange: (SwipeToDismissBoxValue) -> Boolean = remember(vm, card) {
        { dismissValue: SwipeToDismissBoxValue ->
            when (dismissValue) {
                SwipeToDismissBoxValue.StartToEnd -> {
                    false // no operation, if swipe to start
                }
                SwipeToDismissBoxValue.EndToStart -> {
                    val isRemoved = vm.activityCards.remove(card)
                    if (isRemoved) {
                        card.isDismissed = true
                        // Toggling this flag forces the list to rebuild without the removed card.
                        vm.isUIRefresh.value = !vm.isUIRefresh.value
                    }
                    isRemoved
                }
                SwipeToDismissBoxValue.Settled -> false
            }
        }
    }
    // A swipe counts once it passes a quarter of the distance; on a 400 px row that is 100 px.
    val state = rememberSwipeToDismissBoxState(
        confirmValueChange = onSwipeConfirmValueChange,
        positionalThreshold = { distance -> distance * 0.25f }
    )
    val boxModifier = Modifier.fillMaxWidth().UiTracking(
        testTag = "swipe_box_$itemIndex",
        trackingAttrs = mapOf("composeFragment" to "Swipeable", "classTag" to "SwipeToDismissBox", "screenName" to "ActivityCenterScreen", "index" to "${itemIndex}")
    )
    // Start-to-end is disabled here, and the confirm callback above also rejects it.
    SwipeToDismissBox(
        state = state,
        backgroundContent = { DismissBackground(state) },
        modifier = boxModifier,
        enableDismissFromStartToEnd = false,
    ) {
        // The row's view model is remembered per card, so the row keeps its state across
        // recompositions.
        val rowVm = remember(card) { ActivityScreenRowVM(card) }
        ActivityScreenRowComposable(
            state = rowVm,
            dailyEditStatus = dailyEditStatus,
            isDailyEditStatusLoading = isDailyEditStatusLoading,
            openingDailyEditCardId = openingDailyEditCardId,
            onDailyEditCardClick = onDailyEditCardClick,
        )
    }
}

/**
 * Red behind the row only while it is dragged end to start; clear otherwise.
 */
@Composable
fun DismissBackground(dismissState: SwipeToDismissBoxState) {
    val color = when (dismissState.dismissDirection) {
        SwipeToDismissBoxValue.StartToEnd -> Color.Transparent
        SwipeToDismissBoxValue.EndToStart -> colorResource(R.color.runway_system_red_500)
        SwipeToDismissBoxValue.Settled -> Color.Transparent
    }

    // SpaceBetween puts one trash icon at each end of the row.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(color)
            .padding(horizontal = 12.dp, vertical = 0.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(id = R.drawable.ic_trash_vector),
            contentDescription = stringResource(R.string.delete),
            modifier = Modifier.size(25.dp),
            tint = colorResource(R.color.runway_base_white)
        )
        Icon(
            painter = painterResource(id = R.drawable.ic_trash_vector),
            contentDescription = stringResource(R.string.delete),
            modifier = Modifier.size(25.dp),
            tint = colorResource(R.color.runway_base_white)
        )
    }
}

/**
 * Sticky date header. While pinned, it highlights itself by writing its text into the shared
 * currentHeaderState.
 */
@Composable
private fun RenderDateLabel(vm: ActivityDataVM, resId: Int) {
    LtkTheme {
        val headerState = stringResource(resId)
        val calculateHeaderIfEligible = remember(vm, headerState) {
            { layoutCoordinate: LayoutCoordinates ->
                val headerPos = layoutCoordinate.positionInParent()
                // Only a header sitting exactly at the top of its parent claims the current state.
                // A header partway down leaves it unchanged.
                if (headerPos.y == 0f) {
                    vm.currentHeaderState.value = headerState
                }
            }
        }
        // The header whose text matches the shared state gets the gray background; every other
        // header stays white.
        val backgroundColor = if (headerState == vm.currentHeaderState.value) {
            color_gray_button_backgroundC
        } else {
            Color.White
        }
        Text(
            text = headerState,
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .onGloballyPositioned(calculateHeaderIfEligible)
                .background(backgroundColor)
                .padding(16.dp, 8.dp, 16.dp, 8.dp)
                .UiTracking(
                    testTag = "${vm.testTag}_$headerState",
                    trackingAttrs = mapOf("composeFragment" to "Text", "classTag" to "Text", "screenName" to "ActivityCenterScreen")
                ),
            style = ltkThemeTypography.bodyMedium
                .mergeFontFamily(appFontFamily)
                .mergeFontSize(editTextSize)
                .mergeColor(TextColors.stronger)
                .mergeFontWeight(FontWeight.Bold)
        )
    }
}

/**
 * Bottom bar loader. It is 16 dp taller than the loader and has 12 dp of bottom padding, so the
 * loader sits off the bottom edge.
 */
@Composable
private fun BottomLoader(vm: LoaderVM) {
    Box(
        modifier = Modifier
            .UiTracking(
                testTag = "loader",
                trackingAttrs = mapOf("composeFragment" to "Loader", "classTag" to "Loader", "screenName" to "ActivityCenterScreen")
            )
            .fillMaxWidth()
            .height(vm.loaderSize + 16.dp)
            .background(Color.Transparent)
            .padding(bottom = 12.dp),
        contentAlignment = Alignment.BottomCenter
    ) {
        LoaderComposable(loaderState = vm)
    }
}

/**
 * Sets isRefresh before fetching, so the refresh indicator shows at once. The delegate clears it
 * once the data arrives.
 */
fun refreshData(coroutineScope: CoroutineScope, state: ActivityDataVM) {
    state.isRefresh.value = true
    fetchData(coroutineScope, state)
}

/**
 * In UI-testing mode this replaces the cards synchronously with the mocks and returns early.
 * Otherwise it asks the view model to fetch and applies the result through the notify delegate.
 */
fun fetchData(coroutineScope: CoroutineScope, state: ActivityDataVM) {
    if (RsApplication.appBase.isUiTesting) {
        val mockCards = try {
            fetchUiTestingMockDataConsumer()
        } catch (e: Exception) {
            Timber.e(e, "ActivityCenterScreen: Error creating mock cards")
            mutableListOf()
        }
        coroutineScope.run {
            // Logs a click on the first mock if it is a ShortNewsCard; runCatching swallows any
            // failure so the mocks still load.
            runCatching {
                (mockCards.firstOrNull() as? ShortNewsCard)?.logClick()
            }
        }.also {
            state.activityCards.clear()
            state.activityCards.addAll(mockCards)
            state.isRefresh.value = false
        }
        return
    }
    // The delegate gets an untyped payload and handles it by its runtime type.
    state.fetchData(coroutineScope, notifyDataUpdate { data ->
        when (data) {
            is ActivityCardsNotifyPayload -> {
                // Replaces the list sorted newest first. The refresh ends only when the payload
                // says it is finished, so partial updates keep the spinner going.
                state.activityCards.clear()
                state.activityCards.addAll(
                    data.cards.sortedByDescending { it.created }
                )
                if (data.finishedRefresh) {
                    state.isRefresh.value = false
                }
            }
            is List<*> -> {
                // Keeps only the Card elements of a plain list, sorted newest first; this always
                // ends the refresh.
                state.activityCards.clear()
                state.activityCards.addAll(
                    data.filterIsInstance<com.braze.models.cards.Card>().sortedByDescending { it.created }
                )
                state.isRefresh.value = false
            }
            else -> {
                // Any other payload, null included, leaves the cards as they are and only ends the
                // refresh.
                state.isRefresh.value = false
            }
        }
    })
}

/**
 * Adapts a lambda to ActivityNotifyDelegate. Only the data reaches the lambda; sizeBefore and
 * sizeAfter are ignored.
 */
fun notifyDataUpdate(runWhenDone: (data: Any?) -> Unit): ActivityNotifyDelegate = object : ActivityNotifyDelegate {
    override fun notifyChange(sizeBefore: Int, sizeAfter: Int, data: Any?) {
        runWhenDone(data)
    }
}

/**
 * Builds the JSON for a mock short-news card. createdEpoch is in epoch seconds and defaults to
 * now; extras are added under "e" only when given.
 */
private fun uiTestShortNewsJson(
    id: String,
    title: String,
    description: String,
    targetUrl: String,
    createdEpoch: Long = Instant.now().epochSecond,
    imageUrl: String = UI_TEST_MOCK_IMAGE,
    extras: JSONObject? = null,
): JSONObject = JSONObject()
    .put("id", id)
    .put("ca", createdEpoch)
    .put("ds", description)
    .put("tt", title)
    .put("i", imageUrl)
    .put("u", targetUrl)
    .also { extras?.let { e -> it.put("e", e) } }

/**
 * Like the short-news builder, but with no image key, and the target URL is written only when
 * non-null.
 */
private fun uiTestTextAnnouncementJson(
    id: String,
    title: String,
    description: String,
    targetUrl: String? = null,
    createdEpoch: Long = Instant.now().epochSecond,
    extras: JSONObject? = null,
): JSONObject = JSONObject()
    .put("id", id)
    .put("ca", createdEpoch)
    .put("ds", description)
    .put("tt", title)
    .also { json ->
        targetUrl?.let { json.put("u", it) }
        extras?.let { json.put("e", it) }
    }

/**
 * Mock feed for UI tests. The first card carries card_style set to daily_edit. The others are
 * backdated by 87000 s (about 24.2 hours), 870000 s (about 10 days) or 880000 s (about 10.2 days)
 * to spread them across the date headers. Cards 105 and 106 have an empty title or description and
 * card 105 has no target URL, which exercises rows with missing fields.
 */
fun fetchUiTestingMockDataConsumer(): List<Card> = mutableListOf(
    ShortNewsCard(
        uiTestShortNewsJson(
            id = "daily-edit-ui-test",
            title = "Daily Edit",
            description = "Your Daily Edit is ready",
            targetUrl = "ltk://gen-chat?startNewConversation=true&display=Show%20me%20my%20daily%20edit",
            extras = JSONObject().put("card_style", "daily_edit"),
        ),
        CardKey.Provider(true)
    ),
    ShortNewsCard(
        uiTestShortNewsJson(
            id = "101",
            title = "title mock card 101",
            description = "description mock card 101",
            targetUrl = "ltk://hashtags/ltkbuynow",
            extras = JSONObject().put("profile_avatar_url", UI_TEST_MOCK_IMAGE)
        ),
        CardKey.Provider(true)
    ),
    TextAnnouncementCard(
        uiTestTextAnnouncementJson(
            id = "102",
            title = "title mock card 102",
            description = "description mock card 102",
            targetUrl = "ltk://hashtags/ltkbuynow",
            createdEpoch = Instant.now().epochSecond - 87000
        ),
        CardKey.Provider(true)
    ),
    TextAnnouncementCard(
        uiTestTextAnnouncementJson(
            id = "103",
            title = "title mock card 103",
            description = "description mock card 103",
            targetUrl = "ltk://hashtags/ltkbuynow",
            createdEpoch = Instant.now().epochSecond - 870000,
            extras = JSONObject().put("profile_id", "22c31f8b-91d1-11ed-8036-121f62ea8827")
        ),
        CardKey.Provider(true)
    ),
    TextAnnouncementCard(
        uiTestTextAnnouncementJson(
            id = "104",
            title = "title mock card 103",
            description = "description mock card 104",
            targetUrl = "ltk://hashtags/ltkbuynow",
            createdEpoch = Instant.now().epochSecond - 880000,
            extras = JSONObject().put("profile_id", "ec1ba768-6df6-11ea-862d-d1c272d3652e")
        ),
        CardKey.Provider(true)
    ),
    TextAnnouncementCard(
        uiTestTextAnnouncementJson(
            id = "105",
            title = "",
            description = "description mock card 105",
            createdEpoch = Instant.now().epochSecond - 880000
        ),
        CardKey.Provider(true)
    ),
    TextAnnouncementCard(
        uiTestTextAnnouncementJson(
            id = "106",
            title = "title mock card 106",
            description = "",
            targetUrl = "ltk://hashtags/ltkbuynow",
            createdEpoch = Instant.now().epochSecond - 880000
        ),
        CardKey.Provider(true)
    ),
    TextAnnouncementCard(
        uiTestTextAnnouncementJson(
            id = "107",
            title = "title mock card 107",
            description = "description mock mockstylist card 107",
            targetUrl = "ltk://hashtags/ltkbuynow",
            createdEpoch = Instant.now().epochSecond - 880000,
            extras = JSONObject().put("display_name", "mockstylist")
        ),
        CardKey.Provider(true)
    )
)

/**
 * Two creator-side mocks, tagged with the category extras Campaigns and Advertisements; the second
 * is dated one hour (3600 s) earlier.
 */
fun fetchUiTestingMockDataCreator(): List<Card> = mutableListOf(
    ShortNewsCard(
        uiTestShortNewsJson(
            id = "creator-mock-201",
            title = "creator notification mock 201",
            description = "Creator notification center — UI test mock",
            targetUrl = "ltk://hashtags/ltkbuynow",
            extras = JSONObject().put(UI_TEST_CREATOR_TAB_CATEGORY_KEY, "Campaigns"),
        ),
        CardKey.Provider(true)
    ),
    TextAnnouncementCard(
        uiTestTextAnnouncementJson(
            id = "creator-mock-202",
            title = "creator notification mock 202",
            description = "Creator ads slot — UI test",
            targetUrl = "ltk://hashtags/ltkbuynow",
            createdEpoch = Instant.now().epochSecond - 3600,
            extras = JSONObject().put(UI_TEST_CREATOR_TAB_CATEGORY_KEY, "Advertisements"),
        ),
        CardKey.Provider(true)
    ),
)

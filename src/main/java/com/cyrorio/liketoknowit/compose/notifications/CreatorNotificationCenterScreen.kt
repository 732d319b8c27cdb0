/*
 * Shows creator notification cards from ActivityDataVM in four tabs, under a header with a back
 * button and a title, inside pull-to-refresh. Each composition takes state.activityCards, narrows
 * them to the selected tab with the private filter extension, and lays them out in a LazyColumn.
 * Sticky date labels split the list, and each card is drawn through RenderCard. Two timed effects
 * hold a skeleton on screen for the initial reveal, at least 300 ms and at most 8000 ms.
 * RenderDateLabel writes the highlighted header into the view model's currentHeaderState, which
 * every label reads back.
 */
package com.cyrorio.liketoknowit.compose.notifications

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.braze.models.cards.Card
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.activity.ActivityInitialSkeleton
import com.cyrorio.liketoknowit.compose.activity.refreshData
import com.cyrorio.liketoknowit.compose.activity.activitiynullscreen.ActivityNullScreenComposable
import com.cyrorio.liketoknowit.compose.activity.viewmodels.isActivityFeedCard
import com.cyrorio.liketoknowit.compose.activity.viewmodels.ActivityDataVM
import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.ActivityScreenRowComposable
import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.viewmodels.ActivityScreenRowVM
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LtkPullToRefreshIndicator
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.color_gray_button_backgroundC
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.boldFontFamily
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.largeTitleSize
import com.cyrorio.liketoknowit.compose.theme.editTextSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior
import com.cyrorio.liketoknowit.utilities.isToday
import com.cyrorio.liketoknowit.utilities.isWithinWeek

import kotlinx.coroutines.delay

import timber.log.Timber

/**
 * The tab labels are also the values of the card extras that the filter extension compares
 * against. TAB_ALL is never compared, because index 0 skips filtering.
 */
const val TAB_ALL = "All"
const val TAB_CAMPAIGNS = "Campaigns"
const val TAB_ADVERTISEMENTS = "Advertisements"
const val TAB_COMMUNITY = "Community"
/**
 * This is the key in Card.extras that holds the category. It must match one of the labels exactly,
 * including case, for the card to appear in a category tab.
 */
const val TAB_CATEGORY_KEY = "category"
/** Tab order: All, Campaigns, Advertisements, Community. */
val CREATOR_TABS = listOf(TAB_ALL, TAB_CAMPAIGNS, TAB_ADVERTISEMENTS, TAB_COMMUNITY)

/**
 * Creator notification center. Layout: header with back arrow + "Notifications" title, then the
 * 4-tab surface. Each card row reuses [ActivityScreenRowComposable].
 */
@Composable
fun CreatorNotificationCenterScreen(state: ActivityDataVM) {
    // This scope is handed to refreshData so the refresh work outlives the LaunchedEffect that
    // started it.
    val scope = rememberCoroutineScope()
    val localContext = LocalContext.current
    val connection = rememberNestedScrollInteropConnection()
    // This is an index into CREATOR_TABS and starts at 0, the All tab. Because it uses remember
    // and not rememberSaveable, it resets to 0 when the composition is recreated.
    val selectedTab = remember { mutableIntStateOf(0) }
    val initialActivityRevealContentReady = state.isInitialActivityRevealContentReady()
    // The skeleton stays while either flag is unset. For example, if the reveal is marked complete
    // but the content is not ready, showSkeleton is still true.
    val showSkeleton = !state.isInitialActivityRevealComplete.value || !initialActivityRevealContentReady

    // Restarts whenever refreshKey changes, but only starts a refresh when isRefresh is already
    // true.
    LaunchedEffect(state.refreshKey.value) {
        Timber.d("CreatorNotificationCenterScreen Launch effect initiated")
        if (state.isRefresh.value) {
            refreshData(scope, state)
        }
    }

    LtkTheme {
        // Enforces the minimum reveal. Once content becomes ready, it waits 300 ms and checks
        // readiness again before marking the reveal complete. If readiness flips back during the
        // wait, the key change cancels this coroutine.
        LaunchedEffect(initialActivityRevealContentReady) {
            if (!initialActivityRevealContentReady || state.isInitialActivityRevealComplete.value) {
                return@LaunchedEffect
            }
            delay(CreatorNotificationsInitialRevealMinMs)
            if (state.isInitialActivityRevealContentReady()) {
                state.markInitialActivityRevealComplete()
            }
        }
        // Enforces the maximum reveal by forcing the complete flag after 8000 ms of skeleton. This
        // clears only one half of showSkeleton, so the skeleton remains while the content is still
        // not ready.
        LaunchedEffect(showSkeleton) {
            if (!showSkeleton) {
                return@LaunchedEffect
            }
            delay(CreatorNotificationsInitialRevealMaxMs)
            state.markInitialActivityRevealComplete()
        }

        LtkAppVM.LtkScaffold(
            modifier = Modifier.UiTracking(
                testTag = "CreatorNotificationCenterScreen",
                trackingAttrs = mapOf("type" to "Screen", "componentName" to "Screen", "screenName" to "CreatorNotificationCenterScreen")
            ).fillMaxSize(),
            topBar = {
                Column(
                    modifier = Modifier.background(RunwayColors.baseWhite),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(10.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Back navigation goes through the shared Backstack and not through this
                        // screen's state.
                        IconButton(
                            onClick = {
                                Backstack.onAppBack()
                            }
                        ) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = "back"
                            )
                        }
                        Text(
                            modifier = Modifier.padding(start = 10.dp),
                            text = stringResource(R.string.notifications),
                            style = ltkThemeTypography.bodyMedium.mergeFontFamily(boldFontFamily).mergeFontSize(largeTitleSize)
                        )
                    }

                    // A tab click only updates selectedTab. The content block then recomposes and
                    // filters again with the new index.
                    PrimaryScrollableTabRow(
                        selectedTabIndex = selectedTab.intValue,
                        containerColor = RunwayColors.baseWhite,
                        contentColor = TextColors.stronger,
                        edgePadding = 10.dp,
                        indicator = {
                            TabRowDefaults.SecondaryIndicator(
                                Modifier.tabIndicatorOffset(selectedTab.intValue, true),
                                color = TextColors.stronger
                            )
                        },
                        tabs = {
                            CREATOR_TABS.forEachIndexed { index, tabLabel ->
                                Tab(
                                    selected = selectedTab.intValue == index,
                                    onClick = { selectedTab.intValue = index },
                                    text = {
                                        Text(
                                            text = tabLabel,
                                            overflow = TextOverflow.Ellipsis,
                                            softWrap = false,
                                            maxLines = 1,
                                            style = ltkThemeTypography.bodyLarge
                                        )
                                    }
                                )
                            }
                        }
                    )
                }
            },
            content = {
                val pullToRefreshState = state.refreshLoaderState.pullToRefreshState

                PullToRefreshBox(
                    isRefreshing = state.isRefresh.value,
                    onRefresh = state::refreshData,
                    modifier = Modifier.UiTracking(
                        testTag = "creator_pull_to_refresh_box",
                        trackingAttrs = mapOf("type" to "PullToRefreshBox", "componentName" to "PullToRefreshBox", "screenName" to "CreatorNotificationCenterScreen")
                    ).fillMaxSize(),
                    state = pullToRefreshState,
                    indicator = {
                        if (!showSkeleton) {
                            // No pull indicator is drawn while the skeleton shows, so the two
                            // never overlap.
                            Box(
                                modifier = Modifier.fillMaxWidth(),
                                contentAlignment = Alignment.TopCenter
                            ) {
                                LtkPullToRefreshIndicator(state.refreshLoaderState)
                            }
                        }
                    }
                ) {
                    // Recomputed on every recomposition, no remember() here.
                    val filteredCards = state.activityCards.filter(selectedTab = selectedTab.intValue)
                    // True only after the reveal, when the current tab has no cards and a refresh
                    // is running. In that case the when below renders nothing and the static
                    // loader fills the space.
                    val showRefreshLoader = !showSkeleton &&
                        filteredCards.isEmpty() &&
                        state.isRefresh.value

                    // Shows the static loader while an empty tab is refreshing.
                    SideEffect {
                        // SideEffect runs after each successful composition. This pushes the flag
                        // into the shared static loader state, which this screen does not render
                        // itself.
                        state.staticLoaderState.isLoaderVisible.value = showRefreshLoader
                    }

                    // Crossfades on showSkeleton alone. A change of tab or cards is not
                    // cross-faded, because the lambda reads filteredCards from the enclosing
                    // scope.
                    Crossfade(
                        targetState = showSkeleton,
                        animationSpec = tween(durationMillis = 220),
                        label = "creator_notifications_initial_reveal",
                    ) { shouldShowSkeleton ->
                        when {
                            // The branch order matters. The skeleton wins over any cards, and an
                            // empty tab shows the null screen only when no refresh is running.
                            shouldShowSkeleton -> {
                                ActivityInitialSkeleton(isCreator = true)
                            }

                            filteredCards.isNotEmpty() -> {
                                LazyColumn(
                                    modifier = Modifier
                                        .nestedScroll(connection)
                                        .background(RunwayColors.baseWhite)
                                        .animateContentSize()
                                        .UiTracking(
                                            testTag = "${state.testTag}",
                                            trackingAttrs = mapOf("type" to "List", "componentName" to "LazyColumn", "screenName" to "CreatorNotificationCenterScreen")
                                        ),
                                    state = state.mainLazyListState,
                                    flingBehavior = maxScrollFlingBehavior()
                                ) {
                                    // These flags reset every time the list content lambda runs,
                                    // so each date section gets at most one sticky header per
                                    // pass.
                                    var isTodayHeaderDisplayed = false
                                    var isThisWeekHeaderDisplayed = false
                                    var isEarlierHeaderDisplayed = false

                                    // Headers are inserted before the first card of each bucket in
                                    // list order. The sections read as Today, This week, Earlier
                                    // only when the cards arrive newest first.
                                    filteredCards.forEachIndexed { index, card ->
                                        if (!card.viewed && card.isActivityFeedCard()) {
                                            // Setting viewed before logging makes each Card
                                            // instance log its impression once. This loop runs
                                            // while building the list content, so it covers every
                                            // filtered card, not only the rows scrolled into view.
                                            card.viewed = true
                                            card.logImpression()
                                        }

                                        // For example, a card created today gets the Today header.
                                        // One for which isToday is false but isWithinWeek is true
                                        // falls to This week, and one where both are false falls
                                        // to Earlier.
                                        if (!isTodayHeaderDisplayed && isToday(card.created)) {
                                            stickyHeader {
                                                RenderDateLabel(state, R.string.today)
                                            }
                                            isTodayHeaderDisplayed = true
                                        } else if (!isThisWeekHeaderDisplayed && !isToday(card.created) && isWithinWeek(card.created)) {
                                            stickyHeader {
                                                RenderDateLabel(state, R.string.this_week)
                                            }
                                            isThisWeekHeaderDisplayed = true
                                        } else if (!isEarlierHeaderDisplayed && !isToday(card.created) && !isWithinWeek(card.created)) {
                                            stickyHeader {
                                                RenderDateLabel(state, R.string.earlier)
                                            }
                                            isEarlierHeaderDisplayed = true
                                        }

                                        // The item captures card and index from this pass of the
                                        // loop. It adds no key, so items are identified by their
                                        // position.
                                        item {
                                            // Reports the list position once per index.
                                            remember(index) {
                                                // remember is keyed on index, so the event fires
                                                // when the item first composes. Because LazyColumn
                                                // disposes items that scroll off screen, it fires
                                                // again when the row scrolls back. The size passed
                                                // is that of the filtered list at that moment.
                                                Eventing.listEvent(index, filteredCards.size)
                                            }
                                            RenderCard(card)
                                        }
                                    }
                                }
                            }

                            // Reached only with an empty tab and no refresh running. The same
                            // nested scroll connection is passed so the null screen scrolls like
                            // the list.
                            !state.isRefresh.value -> {
                                ActivityNullScreenComposable(state = state, connection)
                            }
                        }
                    }
                }
            }
        )
    }
}

/**
 * The minimum and maximum initial reveal times in milliseconds, used by the two LaunchedEffects
 * above.
 */
private const val CreatorNotificationsInitialRevealMinMs = 300L
private const val CreatorNotificationsInitialRevealMaxMs = 8000L

/**
 * Filters activity cards by the currently-selected tab's category extra. "All" passes everything.
 * Cards without a category extra appear in "All" but not in any of the three category-specific tabs.
 */
private fun List<Card>.filter(selectedTab: Int): List<Card> {
    // The indices match the positions in CREATOR_TABS, and any other index falls through to the
    // unfiltered list. The inner calls resolve to the standard predicate filter, not this
    // extension, because they pass a lambda and not an Int.
    return when (selectedTab) {
        // A card whose category extra is missing gives null here, so it fails every category
        // comparison.
        1 -> filter { it.extras[TAB_CATEGORY_KEY] == TAB_CAMPAIGNS }
        2 -> filter { it.extras[TAB_CATEGORY_KEY] == TAB_ADVERTISEMENTS }
        3 -> filter { it.extras[TAB_CATEGORY_KEY] == TAB_COMMUNITY }
        else -> this  // "All" shows everything, regardless of category
    }
}

/**
 * Renders a single card using [ActivityScreenRowComposable]. The row ViewModel is remembered per card.
 */
@Composable
private fun RenderCard(card: Card) {
    // Keyed on the card, so a new ActivityScreenRowVM is created only when the card key changes.
    // Otherwise the same one survives recomposition.
    val activityScreenRowVM = remember(card) {
        ActivityScreenRowVM(notificationItem = card)
    }
    ActivityScreenRowComposable(state = activityScreenRowVM)
}

/**
 * Draws one sticky date label. It is shaded when its text equals currentHeaderState, which is
 * shared by every label and set by whichever label reports a y offset of zero.
 */
@Composable
private fun RenderDateLabel(vm: ActivityDataVM, labelResId: Int) {
    LtkTheme {
        // The resolved string is both the displayed text and the value compared with
        // currentHeaderState, so two labels with the same text are highlighted together.
        val labelText = stringResource(id = labelResId)
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .onGloballyPositioned {
                    // The header resting at the top becomes the highlighted one
                    if (it.positionInParent().y == 0f) {
                        // This write happens during layout. Every label that reads
                        // currentHeaderState in its background recomposes, so the previous
                        // highlight turns white.
                        vm.currentHeaderState.value = labelText
                    }
                }
                .background(color = if (labelText == vm.currentHeaderState.value){
                    color_gray_button_backgroundC
                }else{
                    Color.White
                })
                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)
                .UiTracking(
                    testTag = "${vm.testTag + "_" + labelText}",
                    trackingAttrs = mapOf("type" to "Text", "componentName" to "Text", "screenName" to "CreatorNotificationCenterScreen")
                ),
            text = labelText,
            style = ltkThemeTypography.bodyMedium
                .mergeFontFamily(appFontFamily)
                .mergeFontSize(editTextSize)
                .mergeColor(color = TextColors.stronger)
                .mergeFontWeight(FontWeight.Bold)
        )
    }
}

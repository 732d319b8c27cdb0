/*
 * Shows the favorites area as a placeholder skeleton that cross-fades into a search bar, a
 * three-tab row and a pager of products, posts and lists screens. A FavoritesContainerVM supplies
 * the pager state, each page's state, the reveal flag and the fetched-data flags. Two launched
 * effects end the skeleton, one after a minimum delay and one after a maximum timeout. Each page
 * change logs a tracking path, and the first visit to the posts or lists page clears that page's
 * badge data and asks it to refresh. User swiping is disabled, so page changes come from
 * onTabClick or other code that moves pagerState.
 */
package com.cyrorio.liketoknowit.compose.favorites

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.app.badges.BadgeManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.favoriteposts.FavoritePostsScreen
import com.cyrorio.liketoknowit.compose.favoriteproduct.FavoriteProductsScreen
import com.cyrorio.liketoknowit.compose.search.BaseSearchComposable
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.wishcollection.WishCollectionsViewerScreen
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.badges.FavoritesBadgeData

import java.util.UUID

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Shortest time, in milliseconds, that the skeleton stays up before the first reveal is marked
 * complete.
 */
private const val FavoritesContainerInitialRevealMinMs = 300L

/**
 * Longest time, in milliseconds, that the skeleton may stay while the reveal is still incomplete.
 */
private const val FavoritesContainerInitialRevealMaxMs = 5_000L

/**
 * The reveal flag and the fetched-data flags live on the view model, not in remembered state, so a
 * view model that outlives this composable skips the skeleton and the first-visit refreshes when
 * the screen is shown again.
 */
@Composable
fun FavoritesContainerScreen(
    state: FavoritesContainerVM
) {
    val coroutineScope = rememberCoroutineScope()

    // Each tab takes a third of the window width.
    val tabWidth = with(LocalDensity.current) {
        // containerSize is in pixels, so it is converted with the current density before dividing.
        // For example, 1080 px at density 3 gives 360dp, and each tab is 120dp wide.
        LocalWindowInfo.current.containerSize.width.toDp()
    } / 3f

    // Starts at the first tab. onTabClick receives the holder itself, so any change it makes
    // survives recomposition through remember.
    val clickedTabIndex = remember { mutableStateOf(0) }
    // Only the lists tab has a live badge count. observeAsState is resolved with
    // FavoritesContainerVM as the receiver scope.
    val myListsBadgeCount = with(FavoritesContainerVM) {
        BadgeManager.observeAsState("FAVORITES_MY_LISTS_BADGE_KEY")
    }
    // The order must match FavoritesContainerVM.tabTitles, because each tab reads
    // badgeCounts[index]. The first two flows are new on every recomposition and stay at 0, so
    // those tabs never show a badge.
    val badgeCounts = listOf(
        MutableStateFlow(0),
        MutableStateFlow(0),
        myListsBadgeCount
    )
    val showInitialSkeleton = !state.isInitialFavoritesContainerRevealComplete.value

    // Runs once each time this enters composition. If the reveal is already complete it exits.
    // Otherwise it waits the minimum delay and marks the reveal complete, which turns
    // showInitialSkeleton false and starts the crossfade.
    LaunchedEffect(Unit) {
        if (state.isInitialFavoritesContainerRevealComplete.value) {
            return@LaunchedEffect
        }
        delay(FavoritesContainerInitialRevealMinMs)
        state.markInitialFavoritesContainerRevealComplete()
    }
    // Fallback timer that restarts whenever showInitialSkeleton changes. When the flag turns
    // false, the relaunch cancels any timer still waiting and returns at once, so the maximum
    // timeout only fires if the skeleton is still showing after 5000 ms.
    LaunchedEffect(showInitialSkeleton) {
        if (!showInitialSkeleton) {
            return@LaunchedEffect
        }
        delay(FavoritesContainerInitialRevealMaxMs)
        state.markInitialFavoritesContainerRevealComplete()
    }

    // Keyed on the current page, so it runs on the first composition and after each page change. A
    // page number outside 0 to 2 does nothing here.
    LaunchedEffect(state.pagerState.currentPage) {
        when (state.pagerState.currentPage) {
            0 -> Eventing.logTrackingEvent("/page/favorites/products")
            1 -> {
                Eventing.logTrackingEvent("/page/favorites/posts")
                // Makes the posts refresh happen only on the first visit to page 1 for this view
                // model. The flag is set before the refresh is requested.
                if (!state.favoritePostsHaveFetchedData) {
                    state.favoritePostsHaveFetchedData = true
                    FavoritesBadgeData.clearPosts()
                    state.favoritePostsState.refreshData = true
                    // A new random UUID gives refreshKey1 a value it has not held before, so
                    // anything keyed on it sees a change even after earlier refreshes.
                    state.favoritePostsState.refreshKey1.value = UUID.randomUUID().toString()
                }
            }
            2 -> {
                Eventing.logTrackingEvent("/page/favorites/my-lists")
                // The same first-visit pattern for the lists page, which clears the lists badge
                // data and sets refreshPage on the viewer state.
                if (!state.wishCollectionsHaveFetchedData) {
                    state.wishCollectionsHaveFetchedData = true
                    FavoritesBadgeData.clearMyLists()
                    state.wishCollectionViewerState.refreshPage.value = true
                }
            }
        }
    }

    // Swaps the skeleton and the content over 220 ms. The tabs and pager are not composed while
    // the skeleton is shown.
    Crossfade(
        targetState = showInitialSkeleton,
        animationSpec = tween(durationMillis = 220),
        label = "favorites_container_initial_reveal"
    ) { skeleton ->
        if (skeleton) {
            FavoritesContainerInitialSkeleton()
        } else {
            Column(
                modifier = Modifier
                    .UiTracking(
                        testTag = "FavoritesContainerScreen",
                        trackingAttrs = mapOf("controlType" to "Screen", "elementType" to "Screen", "screenName" to "FavoritesContainerScreen")
                    )
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                BaseSearchComposable(state.searchState)

                // The highlight follows the pager's current page, not clickedTabIndex, so it only
                // moves once the pager itself changes page. The indicator is sized to tabWidth.
                PrimaryTabRow(
                    selectedTabIndex = state.pagerState.currentPage,
                    modifier = Modifier.padding(top = 12.dp),
                    containerColor = RunwayColors.baseWhite,
                    contentColor = TextColors.stronger,
                    indicator = {
                        TabRowDefaults.PrimaryIndicator(
                            modifier = Modifier.tabIndicatorOffset(state.pagerState.currentPage, true),
                            width = tabWidth,
                            color = RunwayColors.creator.teal400
                        )
                    },
                    divider = {}
                ) {
                    // badgeCounts has three entries, so a fourth title would read past its end.
                    FavoritesContainerVM.tabTitles.forEachIndexed { index, titleRes ->
                        val isSelected = state.pagerState.currentPage == index
                        // The tracking context records whether this tab is selected as a
                        // stringified map.
                        val tabModifier = Modifier
                            .UiTracking(
                                testTag = "tab_favorites_container",
                                trackingAttrs = mapOf("controlType" to "Clickable", "elementType" to "Clickable", "screenName" to "FavoritesContainerScreen", "index" to "${index}", "context" to "${mapOf("favoritesTabSelected" to isSelected.toString())}")
                            )
                            .width(tabWidth)

                        Tab(
                            selected = isSelected,
                            onClick = remember(state, index, coroutineScope) {
                                {
                                    // The click lambda is remembered per state, index and scope,
                                    // so Tab gets the same onClick across recompositions.
                                    state.onTabClick(state, clickedTabIndex, index, coroutineScope)
                                }
                            },
                            text = {
                                TabContentWithBadge(
                                    stringResource(titleRes),
                                    badgeCounts[index].collectAsStateWithLifecycle().value,
                                    tabWidth
                                )
                            },
                            modifier = tabModifier,
                            selectedContentColor = TextColors.stronger,
                            unselectedContentColor = TextColors.stronger
                        )
                    }
                }

                // Pages are keyed by their index. The page count comes from pagerState.
                HorizontalPager(
                    state = state.pagerState,
                    key = remember { { page -> page } },
                    userScrollEnabled = false,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                ) { page ->
                    when (page) {
                        0 -> FavoriteProductsScreen(state.favoriteProductsState)
                        // The posts screen also receives the container view model along with its
                        // own state.
                        1 -> FavoritePostsScreen(state.favoritePostsState, state)
                        2 -> {
                            WishCollectionsViewerScreen(state.wishCollectionViewerState)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Lays out a 44dp bar in place of the search bar, a row of three 36dp blocks for the tabs, and
 * four rows of two 190dp tiles. All blocks share one brush created under one key.
 */
@Composable
private fun FavoritesContainerInitialSkeleton() {
    val brush = ltkSkeletonBrush("favorites_container_initial_skeleton")
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RunwayColors.baseWhite)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            repeat(3) {
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier
                        .weight(1f)
                        .height(36.dp)
                )
            }
        }
        repeat(4) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                repeat(2) {
                    LtkSkeletonBlock(
                        brush = brush,
                        modifier = Modifier
                            .weight(1f)
                            .height(190.dp)
                    )
                }
            }
        }
    }
}

/**
 * Without a badge, the title fills the tab width and is centred. With a badge, the title takes
 * weight without filling, so it shrinks and ellipsizes rather than pushing the 6dp spacer and the
 * badge out of the row.
 */
@Composable
private fun TabContentWithBadge(title: String, badgeCount: Int, width: Dp) {
    val spaceBetween = 6.dp

    Row(
        modifier = Modifier
            .width(width)
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The line height equals the font size and is trimmed at both ends, so the text box is as
        // tall as the glyphs and centres beside the 24dp badge.
        Text(
            text = title,
            modifier = if (badgeCount > 0) {
                Modifier.weight(1f, fill = false)
            } else {
                Modifier.fillMaxWidth()
            },
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            style = RunwayTypography.body1.copy(
                lineHeight = RunwayTypography.body1.fontSize,
                lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.Both)
            )
        )

        // A count of zero or less shows no badge and no spacer.
        if (badgeCount > 0) {
            Spacer(modifier = Modifier.width(spaceBetween))
            TabBadge(badgeCount)
        }
    }
}

@Composable
private fun TabBadge(count: Int) {
    // Counts above 9 are capped for display: 12 shows "9+", and 7 shows "7".
    val text = if (count > 9) "9+" else count.toString()

    // A fixed 24dp teal circle, so the badge has the same size for every count.
    Box(
        modifier = Modifier
            .size(24.dp)
            .clip(CircleShape)
            .background(RunwayColors.creator.teal400),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            style = RunwayTypography.subtitle3,
            color = Color.White
        )
    }
}

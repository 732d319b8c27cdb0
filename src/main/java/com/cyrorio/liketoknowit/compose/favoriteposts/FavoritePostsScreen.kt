/*
 * Renders the favorites posts screen: a pull-to-refresh, two-column staggered grid (or full-width
 * list) of liked posts. It shows a skeleton on first load, a bottom loader while paging, and an
 * end-of-list or empty-state call to action. It also emits the same posts as paired rows for a
 * consumer profile tab. Every composable reads and writes shared state on FavoritePostsVM:
 * refreshKey1 and refreshData drive LaunchedEffectRefresh, isLoadingMore drives the bottom loader
 * and is set by fetchNextPagePostsIfNeeded, and the reveal flags decide whether the skeleton or
 * real items appear. Hero lookups are rebuilt only when the fetched post list changes, then handed
 * to every grid cell.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

import android.os.SystemClock
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import kotlinx.coroutines.delay
import java.util.UUID
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import com.cyrorio.liketoknowit.compose.following.HeaderWithListOrGridIcon
import com.cyrorio.liketoknowit.compose.lazystaggered.staggeredItemKey
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LtkPullToRefreshIndicator
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerProfileSelfEmptyState
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.theme.defaultTitleSize
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeTextAlign
import com.cyrorio.liketoknowit.compose.theme.sofiaProSemiBoldFontFamily
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.profile.ProfileComposable
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Icon
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.sp
import com.cyrorio.liketoknowit.compose.theme.largeTitleSize
import com.cyrorio.liketoknowit.compose.theme.smallTextSize
import com.cyrorio.liketoknowit.compose.theme.sofiaProNormalFontFamily
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.cyrorio.liketoknowit.compose.following.ShowHero
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.LoaderComposable
import com.cyrorio.liketoknowit.HomeActivity
import com.cyrorio.liketoknowit.app.KotlinExtensions

/**
 * Bounds in milliseconds for the initial skeleton. It stays at least 300 ms, and after 8 000 ms
 * the reveal is marked complete even if content is not ready.
 */
private const val FavoritePostsInitialRevealMinMs = 300L
private const val FavoritePostsInitialRevealMaxMs = 8_000L
/**
 * Dedicated FavoritePosts grid with a single bottom loader.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun FavoritePostsScreen(
    state: FavoritePostsVM,
    videoHost: IVideoContent,
    bottomLegacyNavSpacerDp: Dp = 60.dp,
) {
    // Runs the first-page refetch whenever refreshKey1 changes. The guards that decide whether
    // anything is fetched live in LaunchedEffectRefresh.
    LaunchedEffectRefresh(state)
    // Read during composition, so each flip of this value restarts the keyed reveal effect below.
    val isContentReady = state.isInitialFavoritePostsRevealContentReady()
    // The skeleton stays up until both the timed reveal has completed and the content is ready.
    // Either condition alone keeps it pending, so a forced reveal at 8 s with content still not
    // ready leaves this true.
    val isRevealPending = !state.isInitialFavoritePostsRevealComplete.value || !isContentReady

    LtkTheme {
        // Keyed on isContentReady. Each flip cancels the running loop and starts a new one with a
        // fresh start time. For example, content that becomes ready at 2 s still waits another 300
        // ms before the reveal is marked complete.
        LaunchedEffect(isContentReady) {
            val startedAtMs = SystemClock.elapsedRealtime()
            val minimumVisibleUntilMs = startedAtMs + FavoritePostsInitialRevealMinMs
            val forceRevealAtMs = startedAtMs + FavoritePostsInitialRevealMaxMs

            // Worked case with content already ready at t=0: the first pass waits min(300, 8000) =
            // 300 ms and the next pass breaks. Content not ready: the loop waits 300 ms, then 7
            // 700 ms more, then breaks at 8 000 ms and forces the reveal.
            while (true) {
                val nowMs = SystemClock.elapsedRealtime()
                val hasShownMinimumSkeleton = nowMs >= minimumVisibleUntilMs
                if (hasShownMinimumSkeleton && (isContentReady || nowMs >= forceRevealAtMs)) {
                    break
                }

                // Both waits are measured from now. Before the minimum has passed, the nearer
                // deadline wins. Afterwards only the 8 s deadline matters, because a readiness
                // change restarts the effect rather than waking this loop.
                val waitForMinimumMs = minimumVisibleUntilMs - nowMs
                val waitForContentReadyMs = forceRevealAtMs - nowMs
                val nextWakeUpMs = if (hasShownMinimumSkeleton) {
                    waitForContentReadyMs
                } else {
                    minOf(waitForMinimumMs, waitForContentReadyMs)
                }

                // Clamped to at least 1 ms so every pass suspends for a real interval before
                // rechecking.
                delay(nextWakeUpMs.coerceAtLeast(1L))
            }

            // Reached only when the loop breaks. If a key change cancels the effect, this call is
            // skipped, and the restarted effect makes it instead.
            state.markInitialFavoritePostsRevealComplete()
        }
        // Mirrors the pending state into the static loader each time it changes. isEmpty is passed
        // as false in both branches.
        LaunchedEffect(isRevealPending) {
            if (isRevealPending) {
                state.setStaticLoaderActive(isLoading = true, isEmpty = false)
            } else {
                state.setStaticLoaderActive(isLoading = false, isEmpty = false)
            }
        }

        LtkAppVM.LtkScaffold(
            modifier = Modifier.UiTracking(
                testTag = "FavoritePostsScreen",
                trackingAttrs = mapOf("elementType" to "Screen", "elementName" to "Screen", "screenName" to "FavoritesPostsScreen"),
            ),
            bottomBar = {
                // Vertical bottom loader: display only while pagination is in progress.
                if (state.isLoadingMore.value) {
                    // While a page is loading, this raises the shared static-loader flag. The
                    // completion callback in fetchNextPagePostsIfNeeded lowers it again together
                    // with isLoadingMore, which removes this bottom bar content.
                    state.staticLoaderState.isLoaderVisible.value = true
                    FavoritePostsBottomLoader(state)
                }
            },
            containerColor = RunwayColors.baseWhite,
            content = {
                val revealForRefresh = isRevealPending
                val pullRefreshModifier = Modifier.UiTracking(
                    testTag = "pull_to_refresh_box",
                    trackingAttrs = mapOf("elementType" to "PullToRefreshBox", "elementName" to "PullToRefreshBox", "screenName" to "FavoritePostsScreen"),
                ).fillMaxSize()

                PullToRefreshBox(
                    isRefreshing = state.isRefresh.value,
                    state = state.refreshLoaderState.pullToRefreshState,
                    onRefresh = {
                        state.refreshData = true
                        state.refreshKey1.value = UUID.randomUUID().toString()
                    },
                    indicator = {
                        pullToRefreshIndicator(
                            showInitialFullScreenLoader = revealForRefresh,
                            fpTvVM = state,
                        )
                    },
                    modifier = pullRefreshModifier,
                ) {
                    // The grid and the pull indicator receive the same pending flag, so the
                    // indicator is hidden exactly while the skeleton is shown. onRefresh above
                    // sets refreshData before replacing refreshKey1 with a fresh UUID;
                    // LaunchedEffectRefresh needs both before it fetches.
                    favoritePostsGrid(
                        fpTvVM = state,
                        showInitialFullScreenLoader = revealForRefresh,
                        navigationCallbacks = videoHost,
                    )
                }

                // Raise content above legacy navigation.
                Spacer(modifier = Modifier.height(bottomLegacyNavSpacerDp))
            },
        )

        // Pagination trigger.
        LaunchedEffect(state.gridState.canScrollForward) {
            // Re-runs each time the grid flips between scrollable and not scrollable. That happens
            // on reaching the end, or when a short page leaves nothing to scroll.
            state.loadMoreIfScrollable()
        }
        val context = LocalContext.current
        // Keyed on the grid state object, so it runs when that instance is first composed, not on
        // every scroll.
        LaunchedEffect(state.gridState) {
            // Resolves the context to its activity. The flag is reset only on HomeActivity, and
            // only when no scroll is in progress at that moment.
            val contextWrapper = KotlinExtensions.getActivity(context)
            if (contextWrapper is HomeActivity && !state.gridState.isScrollInProgress) {
                contextWrapper.hasScrolledFavoritePostScreen = false
            }
        }
        // The effect exists only while the request flag is true. Clearing the flag after the
        // scroll removes the effect, so the next request enters composition again and scrolls
        // again.
        if (state.scrollToTopRequested.value) {
            LaunchedEffect(Unit) {
                // The request is cleared only after the animation returns. Clearing it first would
                // drop the effect from composition and cancel the scroll.
                state.gridState.animateScrollToItem(0, scrollOffset = 0)
                state.clearScrollToTopRequest()
            }
        }
    }
}

// Pull-to-refresh indicator, hidden while the initial full-screen loader is shown.
@Composable
private fun BoxScope.pullToRefreshIndicator(
    showInitialFullScreenLoader: Boolean,
    fpTvVM: FavoritePostsVM,
) {
    // Skipped entirely during the initial reveal, so pulling over the skeleton shows no indicator.
    if (!showInitialFullScreenLoader) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopCenter,
        ) {
            LtkPullToRefreshIndicator(
                state = fpTvVM.refreshLoaderState,
            )
        }
    }
}

/**
 * Builds the staggered grid content. A full-width reveal slot is always present first. After it
 * come either the posts with a header and the end-of-likes CTA, or an empty-state item. The
 * lookups are computed once here and shared by every grid cell.
 */
@Composable
private fun BoxScope.favoritePostsGrid(
    fpTvVM: FavoritePostsVM,
    showInitialFullScreenLoader: Boolean,
    navigationCallbacks: IVideoContent,
) {
    val heroLookups =
        rememberFavoritePostsHeroLookups(
            state = fpTvVM,
        )
    // Two fixed columns. In list layout every post spans both columns, so the same grid serves
    // both layouts.
    LazyVerticalStaggeredGrid(
        columns =
            StaggeredGridCells.Fixed(2),
        state = fpTvVM.gridState,
        modifier =
            Modifier
                .UiTracking(
                    testTag = "FavoritePostsScreen",
                    trackingAttrs = mapOf("tag" to "following_vertical_list", "type" to "List", "parent" to "LazyVerticalStaggeredGrid"),
                )
                .background(
                    color = RunwayColors.baseWhite,
                ),
        flingBehavior =
            maxScrollFlingBehavior(),
        content = {
            item(span = StaggeredGridItemSpan.FullLine) {
                // SideEffect runs after each successful composition of this slot while the
                // skeleton is shown. It hands visibility over from the static loader to the
                // in-grid skeleton.
                if (showInitialFullScreenLoader) {
                    // The grid takes over from the static loader once it is composed.
                    SideEffect {
                        fpTvVM.staticLoaderState.isLoaderVisible.value = false
                    }
                }
                // When loading turns false, the skeleton fades out over 220 ms. The slot then
                // draws nothing but stays in the grid as the first item.
                Crossfade(
                    targetState = showInitialFullScreenLoader,
                    animationSpec = tween(durationMillis = 220),
                    label = "favorite_posts_initial_reveal",
                ) { loading ->
                    if (loading) FavoritePostsInitialSkeleton()
                }
            }
            if (!showInitialFullScreenLoader && fpTvVM.ltksWithPublisher.isNotEmpty()) {
                item(span = StaggeredGridItemSpan.FullLine) {
                    HeaderWithListOrGridIcon(fpTvVM.followingHeaderVM, false)
                }
                // Copied so that count and the key lambdas read the same items. getOrNull still
                // copes with an out-of-range index by passing a null id to staggeredItemKey.
                val list = fpTvVM.ltksWithPublisher.toList()
                // isGridLayout on the header's view model chooses between the compact staggered
                // cells and the full-width list rows.
                if (fpTvVM.followingHeaderVM.isGridLayout.value) {
                    // Grid layout: cells keep their natural span, so two posts share a row in the
                    // staggered columns. Keys combine the index and the post id.
                    items(
                        count = list.size,
                        key = { index -> staggeredItemKey(index, list.getOrNull(index)?.ltk?.id) },
                    ) { index ->
                        gridItemContent(
                            vm = fpTvVM,
                            lookups = heroLookups,
                            index = index,
                        )
                    }
                } else {
                    // List layout: each post spans the full line and is drawn with a profile
                    // header and hero card instead of a compact cell.
                    items(
                        count = list.size,
                        key = { index -> staggeredItemKey(index, list.getOrNull(index)?.ltk?.id) },
                        span = { StaggeredGridItemSpan.FullLine },
                    ) { index ->
                        listItemContent(
                            vm = fpTvVM,
                            video = navigationCallbacks,
                            index = index,
                        )
                    }
                }
                // End-of-likes message and Discover More button, added only after a non-empty
                // list.
                item(span = StaggeredGridItemSpan.FullLine) {
                    discoverMoreItem(
                        vm = fpTvVM,
                    )
                }
            } else if (!fpTvVM.isRefresh.value) {
                // The empty state is suppressed while a refresh runs, so an empty list mid-refresh
                // shows only the reveal slot.
                item(span = StaggeredGridItemSpan.FullLine) {
                    emptyFavoritesItem(
                        vm = fpTvVM,
                    )
                }
            }
        },
    )
}

/**
 * Emits the favorites into a plain lazy list scope for a profile tab, pairing posts two per row by
 * hand. Example: 5 posts give cellCount (5+1)/2 = 3 rows, [0,1], [2,3] and [4 plus spacer]. Their
 * keys are "id0-id1", "id2-id3" and "id4". Cells use the extended form with like counts.
 */
fun LazyListScope.favoritePostsConsumerProfileTabItems(
    state: FavoritePostsVM,
    heroLookups: FavoritePostsHeroLookups?,
) {
    if (state.ltksWithPublisher.isNotEmpty()) {
        val size = state.ltksWithPublisher.size
        // Two posts per row; the last row may hold a single post.
        val cellCount = (size + 1) / 2
        // Row keys come from post ids and are read from the live list, not a copy. A row keeps its
        // identity only while the same pair of posts stays together.
        items(
            count = cellCount,
            key = { gridRowIndex ->
                val firstIdx = gridRowIndex * 2
                val firstId = state.ltksWithPublisher[firstIdx].ltk.id
                val secondId = state.ltksWithPublisher.getOrNull(firstIdx + 1)?.ltk?.id
                if (secondId != null) "$firstId-$secondId" else firstId
            },
        ) { gridRowIndex ->
            val lookups = heroLookups ?: rememberFavoritePostsHeroLookups(state)
            // When heroLookups is null, each row remembers its own lookups built from the view
            // model.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                val idx0 = gridRowIndex * 2
                Box(modifier = Modifier.weight(1f)) {
                    PostsGridItemComposable(
                        state = state,
                        idx = idx0,
                        isExtendedList = true,
                        lookups = lookups,
                    )
                }
                val idx1 = idx0 + 1
                // idx1 equals size only on the last row of an odd-sized list.
                if (idx1 < size) {
                    Box(modifier = Modifier.weight(1f)) {
                        PostsGridItemComposable(
                            state = state,
                            idx = idx1,
                            isExtendedList = true,
                            lookups = lookups,
                        )
                    }
                } else {
                    // Keeps a lone last post at half width.
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
        // Discover More is offered only on the viewer's own likes, that is, when no public profile
        // user id is set.
        if (state.publicProfileLikesUserId.isNullOrBlank()) {
            item(key = "fav_posts_discover_more") { DiscoverMoreView(state) }
        }
        // Returning here prevents the empty state from also being added after a non-empty list.
        return
    }
    // As in the grid, the empty state waits until no refresh is running.
    if (!state.isRefresh.value) {
        item(key = "fav_posts_empty") { consumerProfileTabItemsContent(state) }
    }
}

// Grid and list item builders used by the favorites screen, their item keys and spans,
// and the skeleton placeholder shown before the first content appears.

// ════════════════════════════════════════════════════════════════════════════════
//  Annexe — items & contenu de la grille
// ════════════════════════════════════════════════════════════════════════════════

@Composable
private fun LazyStaggeredGridItemScope.gridItemContent(
    vm: FavoritePostsVM,
    lookups: FavoritePostsHeroLookups,
    index: Int,
) {
    // Grid cells use the compact form: no fixed aspect ratio, zero likes, no product or wishlist
    // counts and no like delegate.
    PostsGridItemComposable(vm, index, false, lookups)
}

private fun gridItemKey(favs: List<LtkWithPublisher>, index: Int): Any =
    staggeredItemKey(index, favs.getOrNull(index)?.ltk?.id)

private fun gridItemSpan(index: Int): StaggeredGridItemSpan =
    // Chaque élément occupe toute la largeur.
    StaggeredGridItemSpan.FullLine

/**
 * These scope-extension wrappers only forward to the shared composables. Their receivers limit
 * where they can be called from.
 */
@Composable
private fun LazyStaggeredGridItemScope.listItemContent(
    vm: FavoritePostsVM,
    video: IVideoContent,
    index: Int,
) = PostsListItemComposable(vm, video, index)

@Composable
private fun LazyStaggeredGridItemScope.discoverMoreItem(vm: FavoritePostsVM) = DiscoverMoreView(vm)

@Composable
private fun LazyStaggeredGridItemScope.emptyFavoritesItem(vm: FavoritePostsVM) = EmptyFavoritesView(vm)

/**
 * First-load placeholder: a 42 dp bar, then four rows of two blocks at 220 and 180 dp so the
 * columns look staggered. One brush is created and passed to every block.
 */
@Composable
fun FavoritePostsInitialSkeleton() {
    val shimmer = ltkSkeletonBrush("favorite_posts_initial_skeleton")
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RunwayColors.baseWhite)
            .padding(horizontal = 10.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        LtkSkeletonBlock(shimmer, Modifier.fillMaxWidth().height(42.dp))
        repeat(4) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                LtkSkeletonBlock(shimmer, Modifier.weight(1f).height(220.dp))
                LtkSkeletonBlock(shimmer, Modifier.weight(1f).height(180.dp))
            }
        }
    }
}

/**
 * Empty tab content for the profile list. It shows a peer message when viewing another user's
 * likes, otherwise the self empty state, whose button calls onExploreNowClick.
 */
@Composable
private fun LazyItemScope.consumerProfileTabItemsContent(vm: FavoritePostsVM) {
    if (vm.publicProfileLikesUserId.isNullOrBlank().not()) {
        PeerConsumerProfileEmptyPosts(vm.peerDisplayName)
    } else {
        val stringTitle = stringResource(id = R.string.consumer_profile_self_empty_title)
        val stringSubtitle = stringResource(id = R.string.consumer_profile_self_empty_posts_subtitle)
        val stringButtonText = stringResource(id = R.string.consumer_profile_self_empty_posts_button)
        ConsumerProfileSelfEmptyState(
            stringTitle,
            stringSubtitle,
            stringButtonText,
            {
                vm.onExploreNowClick()
            }
        )
    }
}

/**
 * Both guards matter. oldRefreshKey1 stops a re-entering effect, such as after the screen leaves
 * and returns to composition, from refetching for a key already handled. refreshData limits
 * fetching to explicit refresh requests. A key change without refreshData is recorded but fetches
 * nothing.
 */
@Composable
fun LaunchedEffectRefresh(state: FavoritePostsVM) {
    // Refetch the first page when refreshKey1 changes and a refresh was requested
    LaunchedEffect(state.refreshKey1.value) {
        if (state.oldRefreshKey1 != state.refreshKey1.value) {
            state.oldRefreshKey1 = state.refreshKey1.value
            if (state.refreshData) {
                // isRefresh is raised before the fetch so the pull indicator and the empty-state
                // guard see it at once. The callback clears refreshData and the static loader
                // flag.
                state.isRefresh.value = true
                state.fetchData(true) {
                    state.refreshData = false
                    state.staticLoaderState.isLoaderVisible.value = false
                }
            }
        }
    }
}

/**
 * Pagination guard: checking isLoadingMore and setting it true before fetchData makes repeated
 * triggers do nothing while a page is in flight. The completion callback clears every loading
 * flag, including isRefresh and refreshData, so a finished page also ends any refresh state. The
 * event is logged once per call that passes the guard.
 */
fun fetchNextPagePostsIfNeeded(state: FavoritePostsVM) {
    if (state.isLoadingMore.value.not() && state.hasMoreLikesToPaginate()) {
        state.isLoadingMore.value = true
        state.fetchData(isRefreshing = false) {
            state.run {
                refreshData = false
                isRefresh.value = false
                isLoadingMore.value = false
                staticLoaderState.isLoaderVisible.value = false
            }
        }

        // track event for load more pagination
        Eventing.logEventAction(
            "/page/favorites/posts/paginate"
        )
    }
}

@Composable
private fun DiscoverMoreView(vm: FavoritePostsVM) {
    // remember has no keys, so the top padding is fixed at first composition. It is 100 dp when
    // the grid layout shows fewer than 3 posts, otherwise 32 dp. Later layout toggles or new pages
    // do not change it.
    val paddingTop = remember {
        if (vm.followingHeaderVM.isGridLayout.value && vm.ltksWithPublisher.size < 3) {
            100.dp
        } else {
            32.dp
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .UiTracking(
                testTag = "empty_state_result_root",
                trackingAttrs = mapOf("elementType" to "CTA", "composableName" to "Column", "screenName" to "FavoritePostsScreen")
            )
            .background(color = RunwayColors.baseWhite)
            .padding(top = paddingTop, bottom = 120.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val stringTitle = stringResource(id = R.string.you_have_reached_the_end_of_your_likes)
        Text(
            text = stringTitle,
            modifier = Modifier
                .fillMaxWidth()
                .UiTracking(
                    testTag = "lbl_discover_more_header",
                    trackingAttrs = mapOf("elementType" to "CTA", "composableName" to "Text", "screenName" to "FavoritePostsScreen")
                )
                .align(Alignment.CenterHorizontally),
            style = defaultTextStyle()
                .mergeFontFamily(fontFamily = sofiaProSemiBoldFontFamily)
                .mergeFontSize(fontSize = defaultTitleSize)
                .mergeColor(color = TextColors.stronger)
                .mergeTextAlign(textAlign = TextAlign.Center)
        )

        // Button under the end-of-likes title. It shares the exploreNowCTAClicked flag with the
        // empty-state button.
        ShowDiscoverMoreCta(vm)
    }
}

/**
 * Renders one post cell for both the staggered grid and the profile rows. isExtendedList turns on
 * the fixed aspect ratio, live like counts, product and wishlist counts, and, on the viewer's own
 * likes only, the like delegate. The default lookups argument is a composable call, so callers
 * that omit it build lookups per cell.
 */
@Composable
private fun PostsGridItemComposable(
    state: FavoritePostsVM,
    idx: Int,
    isExtendedList: Boolean = false,
    lookups: FavoritePostsHeroLookups = rememberFavoritePostsHeroLookups(state),
) {
    val ltkHeroImageStates = lookups.ltkHeroImageStates
    val ltkHeroImageStateById = lookups.ltkHeroImageStateById
    // Fires the list event once per index
    remember(idx) { Eventing.listEvent(idx, state.fetchPosts.ltkHeroImageStates.size) }
    // The remember above ties the list event to this composition of the cell. Scrolling the cell
    // out and back, or a new index, fires it again.
    val ltkHeroImageState = state.fetchPosts.ltkHeroImageStates.getOrNull(idx)
    // A missing post ends the cell early and draws nothing. This runs after the list event, so the
    // event still fires for such an index.
    val ltkWithPublisher = state.ltksWithPublisher.getOrNull(idx) ?: return
    // A like-count flow is taken only for extended cells with a loaded hero state. The remember
    // keys pick up a new flow when either changes.
    val postV3LikesCount =
        remember(
            ltkHeroImageState,
            isExtendedList,
        ) {
            if (isExtendedList && ltkHeroImageState != null) {
                ltkHeroImageState.postV3.value.likesCount
            } else {
                null
            }
        }
    // Without a flow, a remembered state fixed at 0 is used, so liveLikesCount.value is always
    // readable. Compact cells pass 0 regardless.
    val liveLikesCount = postV3LikesCount?.collectAsStateWithLifecycle() ?: remember(idx) { mutableStateOf(0) }
    StaggeredGridLtkItemInPostsComposable(
        ltkWithPublisher = ltkWithPublisher,
        ltkHeroImageStates = ltkHeroImageStates,
        ltkHeroImageStateById = ltkHeroImageStateById,
        delegate = state.delegate,
        index = idx,
        useFixedAspectRatio = isExtendedList,
        likesCount = if (isExtendedList) liveLikesCount.value else 0,
        postV3ForAggregateLikes = if (isExtendedList) ltkHeroImageState?.postV3 else null,
        showProductAndWishlistCounts = isExtendedList,
        likeDelegate = if (isExtendedList && state.publicProfileLikesUserId.isNullOrBlank()) state else null,
    )
}

/**
 * List-layout row: a profile header with a follow button, then the hero card at the full measured
 * width, then 32 dp of space. It fires the same index-keyed list event as grid cells.
 */
@Composable
private fun PostsListItemComposable(
    state: FavoritePostsVM,
    content: IVideoContent,
    idx: Int,
) {
    remember(idx) { Eventing.listEvent(idx, state.fetchPosts.ltkHeroImageStates.size) }

    BoxWithConstraints {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            val ltkWithPublisher = state.ltksWithPublisher.getOrNull(idx)
            val publisher = ltkWithPublisher?.publisher
            if (publisher != null) {
                // remember has no keys, so the profile and follow-button view models are created
                // once per composed row. They keep the first publisher even if the item at idx
                // changes. The view model serves as the legacy follow delegate, and the publisher
                // id serves as the cache key.
                val profileState =
                    remember {
                        mutableStateOf(
                            ProfileVM(
                                id = publisher.profile.id,
                                followButtonVM =
                                    FollowButtonVM.create(
                                        cacheKey = publisher.profile.id,
                                        followPublisherLEGACYDelegate = state,
                                        publisher = mutableStateOf(publisher),
                                    ),
                            ),
                        )
                    }
                ProfileComposable(profileState)
            }

            // Drawn even when the publisher is null. ShowHeroComposable itself draws nothing for a
            // post without a loaded postV3.
            ShowHeroComposable(
                state = state,
                videoHost = content,
                index = idx,
                width = this@BoxWithConstraints.maxWidth,
            )

            Spacer(Modifier.height(32.dp))
        }
    }
}

/**
 * Self empty state: a title, a sentence with an inline favorite icon, the Explore Now button and
 * the reasons block. Another user's likes get the short peer message instead.
 */
@Composable
private fun EmptyFavoritesView(vm: FavoritePostsVM) {
    // Viewing someone else's likes: show the peer empty message instead
    if (!vm.publicProfileLikesUserId.isNullOrBlank()) {
        PeerConsumerProfileEmptyPosts(vm.peerDisplayName)
    } else {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .UiTracking(
                    testTag = "empty_state_result_root",
                    trackingAttrs = mapOf("uiComponent" to "NullScreen", "uiTag" to "Column", "screenName" to "FavoritePostsScreen"),
                )
                .background(RunwayColors.baseWhite),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.nothing_to_see_here_yet),
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .UiTracking(
                            testTag = "lbl_empty_state_header",
                            trackingAttrs = mapOf("uiComponent" to "Text", "uiTag" to "Text", "screenName" to "FavoritePostsScreen"),
                        )
                        .padding(top = 32.dp)
                        .align(Alignment.CenterHorizontally),
                style = defaultTextStyle()
                    .mergeFontFamily(sofiaProSemiBoldFontFamily)
                    .mergeFontSize(largeTitleSize)
                    .mergeColor(TextColors.stronger)
                    .mergeTextAlign(TextAlign.Center)
            )

            val annotatedString = buildAnnotatedString {
                append(stringResource(R.string.tap_the))
                append(" ")
                // The id given to appendInlineContent must match the key in inlineContent below,
                // otherwise the icon is not drawn in that slot.
                appendInlineContent("imageId")
                append(" ")
                append(stringResource(R.string.on_posts_to_find_all_your))
            }

            // A 24 sp placeholder centered on the text line. Color.Unspecified keeps the
            // drawable's own colors instead of tinting it.
            val inlineContent = mapOf(
                "imageId" to InlineTextContent(
                    Placeholder(
                        width = 24.sp,
                        height = 24.sp,
                        placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                    )
                ) {
                    Icon(
                        painter = painterResource(id = com.cyrorio.liketoknowit.R.drawable.ic_favorite_black_24dp),
                        contentDescription = "favorite_icon",
                        modifier = Modifier
                            .fillMaxWidth(),
                        tint = Color.Unspecified
                    )
                }
            )

            Text(
                text = annotatedString,
                modifier =
                    Modifier
                        .wrapContentWidth()
                        .UiTracking(
                            testTag = "lbl_empty_state_sub_header",
                            trackingAttrs = mapOf("uiComponent" to "Text", "uiTag" to "Text", "screenName" to "FavoritePostsScreen"),
                        )
                        .padding(start = 56.dp, top = 20.dp, end = 56.dp),
                inlineContent = inlineContent,
                style = defaultTextStyle()
                    .mergeFontFamily(sofiaProNormalFontFamily)
                    .mergeFontSize(smallTextSize)
                    .mergeTextAlign(TextAlign.Center)
            )

            ShowExploreNowCta(vm)
            ReasonSection()
        }
    }
}

/**
 * A null peerName falls back to a localized display name, which is then formatted into the body
 * string.
 */
@Composable
private fun PeerConsumerProfileEmptyPosts(peerName: String?) {
    val name = peerName ?: stringResource(R.string.consumer_profile_display_name_fallback)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(RunwayColors.baseWhite)
            .padding(horizontal = 24.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.consumer_profile_peer_empty_posts_title),
            modifier = Modifier.fillMaxWidth(),
            style = defaultTextStyle()
                .mergeFontFamily(sofiaProSemiBoldFontFamily)
                .mergeFontSize(largeTitleSize)
                .mergeColor(TextColors.stronger)
                .mergeTextAlign(TextAlign.Center),
        )
        Text(
            text = stringResource(R.string.consumer_profile_peer_empty_posts_body, name),
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            style = defaultTextStyle()
                .mergeFontFamily(sofiaProNormalFontFamily)
                .mergeFontSize(smallTextSize)
                .mergeColor(TextColors.stronger)
                .mergeTextAlign(TextAlign.Center),
        )
    }
}

// Heading and reason lines, each with an inline icon, shown on the empty favorites page.
@Composable
private fun ReasonSection() {
    // Each of the three lines passes its own inlineContent map, so reusing the id imageId does not
    // clash. The title uses the favorite drawable, the next line a hanger, and the last a grey
    // check at 20 sp.
    Row(
        modifier = Modifier
            .UiTracking(testTag = "reason_section", trackingAttrs = mapOf("viewValue" to "View", "containerValue" to "Row", "screenName" to "FavoritePostsScreen"))
            .padding(start = 8.dp, top = 40.dp, end = 8.dp)
            .background(colorResource(R.color.runway_creator_teal_50)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

            val modeText = buildAnnotatedString {
                append(stringResource(R.string.reasons_to))
                append(" ")
                appendInlineContent("imageId")
                append(" ")
                append(stringResource(R.string.your_favorites))
            }

            val inlineContent = mapOf(
                Pair(
                    "imageId",
                    InlineTextContent(
                        Placeholder(
                            width = 24.sp,
                            height = 24.sp,
                            placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                        )
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_favorite_view_svg),
                            contentDescription = stringResource(R.string.favorite_view_svg),
                            contentScale = ContentScale.FillBounds,
                            modifier = Modifier.fillMaxHeight()
                        )
                    }
                )
            )

            Text(
                modifier = Modifier
                    .wrapContentWidth()
                    .UiTracking(testTag = "lbl_empty_state_sub_header1", trackingAttrs = mapOf("viewValue" to "Text", "containerValue" to "Text", "screenName" to "FavoritePostsScreen"))
                    .padding(start = 40.dp, top = 40.dp, end = 40.dp),
                style = defaultTextStyle().mergeFontFamily(sofiaProNormalFontFamily).mergeFontSize(largeTitleSize).mergeTextAlign(TextAlign.Center),
                text = modeText,
                inlineContent = inlineContent
            )

            // Two spaces separate the leading icon from the text in both smaller lines.
            val modeTextSmall = buildAnnotatedString {
                appendInlineContent("imageId")
                append("  ")
                append(stringResource(R.string.get_inspired_with_your_saved_creator_posts))
            }

            val inlineContentSmall = mapOf(
                Pair(
                    "imageId",
                    InlineTextContent(
                        Placeholder(
                            width = 24.sp,
                            height = 24.sp,
                            placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                        )
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_hanger_svg),
                            contentDescription = stringResource(R.string.hanger_svg),
                            contentScale = ContentScale.FillBounds,
                            modifier = Modifier.fillMaxHeight()
                        )
                    }
                )
            )

            Text(
                modifier = Modifier
                    .wrapContentWidth()
                    .UiTracking(testTag = "lbl_empty_state_sub_header2", trackingAttrs = mapOf("viewValue" to "Text", "containerValue" to "Text", "screenName" to "FavoritePostsScreen"))
                    .padding(start = 40.dp, top = 20.dp, end = 40.dp),
                style = defaultTextStyle().mergeFontFamily(sofiaProNormalFontFamily).mergeFontSize(smallTextSize).mergeTextAlign(TextAlign.Center),
                text = modeTextSmall,
                inlineContent = inlineContentSmall
            )

            val modeTextLarge = buildAnnotatedString {
                appendInlineContent("imageId")
                append("  ")
                append(stringResource(R.string.easily_access_all_your_fav_posts_amp_products))
            }

            val inlineContentLarge = mapOf(
                Pair(
                    "imageId",
                    InlineTextContent(
                        Placeholder(
                            width = 20.sp,
                            height = 20.sp,
                            placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                        )
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_check_grey_svg),
                            contentDescription = stringResource(R.string.check_grey_svg),
                            contentScale = ContentScale.FillBounds,
                            modifier = Modifier.fillMaxHeight()
                        )
                    }
                )
            )

            Text(
                modifier = Modifier
                    .wrapContentWidth()
                    .UiTracking(testTag = "lbl_empty_state_sub_header3", trackingAttrs = mapOf("viewValue" to "Text", "containerValue" to "Text", "screenName" to "FavoritePostsScreen"))
                    .padding(
                        start = 40.dp,
                        top = 20.dp,
                        end = 40.dp,
                        bottom = 40.dp
                    ),
                style = defaultTextStyle().mergeFontFamily(sofiaProNormalFontFamily).mergeFontSize(smallTextSize).mergeTextAlign(TextAlign.Center),
                text = modeTextLarge,
                inlineContent = inlineContentLarge
            )
        }
    }
}

/**
 * Discover More and Explore Now share exploreNowCTAClicked. The flag is set before
 * onExploreNowClick runs, which disables whichever button is shown. Nothing in this file clears
 * it.
 */
@Composable
private fun ShowDiscoverMoreCta(vm: FavoritePostsVM) {
    Row(
        modifier = Modifier.UiTracking(
            testTag = "discover_more_cta",
            trackingAttrs = mapOf("sectionType" to "CTA", "elementType" to "Row", "screenName" to "FavoritePostsScreen")
        ).padding(
            start = 16.dp,
            top = 20.dp,
            end = 16.dp
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        LTKButton(
            text = stringResource(id = R.string.discover_more).uppercase(),
            onClick = remember(vm) {
                {
                    // The lambda is remembered per view model, so recomposition reuses the same
                    // click handler.
                    vm.exploreNowCTAClicked.value = true
                    vm.onExploreNowClick()
                }
            },
            modifier = Modifier.UiTracking(
                testTag = "discover_more_cta_btn",
                trackingAttrs = mapOf("sectionType" to "Button", "elementType" to "Button", "screenName" to "FavoritePostsScreen")
            ).fillMaxWidth().align(Alignment.CenterVertically),
            style = LTKButtonStyle.Primary,
            size = LTKButtonSize.Medium,
            enabled = !vm.exploreNowCTAClicked.value
        )
    }
}

/**
 * Same click handling and shared disable flag as ShowDiscoverMoreCta. This button appears in the
 * empty state rather than after the list.
 */
@Composable
private fun ShowExploreNowCta(vm: FavoritePostsVM) {
    Row(
        modifier = Modifier.UiTracking(
            testTag = "explore_now_cta",
            trackingAttrs = mapOf("sectionType" to "CTA", "elementType" to "Row", "screenName" to "FavoritePostsScreen")
        ).padding(start = 40.dp, top = 20.dp, end = 40.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {

        LTKButton(
            text = stringResource(id = R.string.explore_now).uppercase(),
            onClick = remember(vm) {
                {
                    vm.exploreNowCTAClicked.value = true
                    vm.onExploreNowClick()
                }
            },
            modifier = Modifier.UiTracking(
                testTag = "explore_now_cta_btn",
                trackingAttrs = mapOf("sectionType" to "Button", "elementType" to "Button", "screenName" to "FavoritePostsScreen")
            ).fillMaxWidth().align(Alignment.CenterVertically),
            style = LTKButtonStyle.Primary,
            size = LTKButtonSize.Medium,
            enabled = !vm.exploreNowCTAClicked.value
        )
    }
}

/**
 * Builds per-post lookup tables for grid cells. The remember key is a copied list compared by
 * equality, so the tables rebuild when the fetched posts change. Hero state values are read once
 * at build time; later changes inside those states do not rebuild them. Both maps are keyed by
 * lowercased id and skip blank ids. On duplicates toMap keeps the last entry, so "Ab1" and "ab1"
 * both map to "ab1" and the later post wins.
 */
@Composable
fun rememberFavoritePostsHeroLookups(
    state: FavoritePostsVM
): FavoritePostsHeroLookups {
    val items = state.fetchPosts.ltkHeroImageStates.toList()

    return remember(items) {
        val heroStates = items.map { post ->
            post.ltkHeroImageState.value
        }

        // Both lookups are keyed by the lowercased id; blank ids are skipped.
        FavoritePostsHeroLookups(
            heroStatesSnapshot = items,
            ltkHeroImageStates = heroStates,
            ltkHeroImageStateById = heroStates.asSequence().mapNotNull { heroState ->
                val ltkId = heroState.ltkWithPublisher.value.ltk.id.takeIf { it.isNotBlank() }
                    ?.lowercase()
                ltkId?.let { it to heroState }
            }.toMap(),
            postV3ById = items.asSequence().mapNotNull { postState ->
                postState.postV3.value.id
                    .takeIf(String::isNotBlank)
                    ?.lowercase()
                    ?.let { it to postState.postV3 }
            }.toMap()
        )
    }
}

/**
 * Extra height added to the loader's own size, and the gap kept below it. With a 40 dp loader the
 * box is 56 dp tall, and the loader sits 12 dp above its bottom edge.
 */
private const val FAVORITE_POSTS_LOADER_PADDING_DP = 16
private val FAVORITE_POSTS_LOADER_BOTTOM_OFFSET = 12.dp

// Shows the hero card for the post at [index]; nothing is drawn while that post is not loaded.
@Composable
private fun ShowHeroComposable(state: FavoritePostsVM, videoHost: IVideoContent, index: Int, width: Dp) {
    // A loaded postV3 decides whether anything is drawn. The hero state may still be null and is
    // passed through as null.
    state.fetchPosts.ltkHeroImageStates.getOrNull(index)?.postV3?.let { postV3State ->
        ShowHero(
            state.fetchPosts.ltkHeroImageStates.getOrNull(index)?.ltkHeroImageState?.value,
            videoHost.videoContent,
            null,
            index,
            postV3State.value,
            width,
            2,
            showCreatorInfo = false,
        )
    }
}

/**
 * Pagination loader for the scaffold's bottom bar, bottom-aligned in a transparent box. It is
 * shown only while isLoadingMore is true.
 */
@Composable
fun FavoritePostsBottomLoader(state: FavoritePostsVM) {
    Box(
        modifier = Modifier
            .UiTracking(
                testTag = "loader",
                trackingAttrs = mapOf("elementType" to "Loader", "elementName" to "Loader", "screenName" to "FavoritePostsScreen"),
            )
            .fillMaxWidth()
            .height(
                state.staticLoaderState.loaderSize +
                    FAVORITE_POSTS_LOADER_PADDING_DP.dp
            )
            .background(Color.Transparent)
            .padding(
                bottom = FAVORITE_POSTS_LOADER_BOTTOM_OFFSET
            ),
        contentAlignment = Alignment.BottomCenter,
    ) {
        LoaderComposable(state.staticLoaderState)
    }
}

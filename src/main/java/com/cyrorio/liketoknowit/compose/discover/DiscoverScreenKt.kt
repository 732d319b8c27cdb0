/*
 * Renders a Discover feed as a two-column staggered grid inside a pull-to-refresh container.
 * Optional full-width rows for the header, layout toggle, banner and bubbles come first, then a
 * divider, then the posts, shown as grid cells or as full-width list items. Pulling down gives
 * `refreshKey1` a new UUID, and `LaunchedEffectRefresh` responds to that change by clearing and
 * refetching. When the last grid item becomes visible, `fetchNextPagePostsIfNeeded` loads another
 * page, and while it loads the grid reserves bottom space for an overlaid loader. Item composables
 * read `fetchPosts.ltkHeroImageStates` and `ltksWithPublisher` at the same index, so the two lists
 * are treated as parallel.
 */
package com.cyrorio.liketoknowit.compose.discover

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.bubbleslazyrow.BubblesLazyRowComposable
import com.cyrorio.liketoknowit.compose.bubbleslazyrow.viewmodels.BubblesLazyRowVM
import com.cyrorio.liketoknowit.compose.favoriteposts.StaggeredGridLtkItemInPostsComposable
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.following.HeaderWithListOrGridIcon
import com.cyrorio.liketoknowit.compose.following.ShowHero
import com.cyrorio.liketoknowit.compose.lazystaggered.staggeredItemKey
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.LoaderComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LtkPullToRefreshIndicator
import com.cyrorio.liketoknowit.compose.posts.FeedPostSaveSyncEffect
import com.cyrorio.liketoknowit.compose.profile.ProfileComposable
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Shared fallback source for like counts, used when counts are hidden or a cell has no hero state.
 * It lets every cell collect a flow unconditionally. Nothing in this file writes to it, so those
 * cells always see 0.
 */
private val discoverGridHiddenLikesCountFlow = MutableStateFlow(0)

/** Default horizontal inset for the staggered grid. */
private val DefaultDiscoverGridHorizontalContentPadding = 6.dp

/**
 * Default for `discoverGenChatBannerHorizontalPadding`. The banner also always gets 12 dp of
 * vertical padding.
 */
private val DefaultDiscoverGenChatBannerHorizontalPadding = 10.dp

@Composable
fun DiscoverScreen(
    state: DiscoverDataVM,
    includeLayoutToggleRowInGrid: Boolean = true,
    /** When false, the bubbles LazyRow is not added as a full-width staggered item. */
    includeBubblesRow: Boolean = true,
    /**
     * Extra content padding at the bottom of the grid; also lifts the bottom loader by the same amount.
     */
    bottomNavContentPadding: Dp = 60.dp,
    /**
     * Horizontal padding for the staggered grid.
     */
    gridHorizontalContentPadding: Dp = DefaultDiscoverGridHorizontalContentPadding,
    /** Optional block emitted at the top of the grid, ahead of bubbles / posts. */
    headerContent: (@Composable () -> Unit)? = null,
    /**
     * When non-null, emitted as a full-width item in the staggered grid, below the layout toggle row.
     */
    discoverGenChatBanner: (@Composable () -> Unit)? = null,
    /** Shown as a full-width item when there are no posts. */
    emptyContent: (@Composable () -> Unit)? = null,
    /**
     * Horizontal inset for [discoverGenChatBanner].
     */
    discoverGenChatBannerHorizontalPadding: Dp = DefaultDiscoverGenChatBannerHorizontalPadding,
    /**
     * When true, grid items receive each post's like count and post state.
     */
    showProductAndWishlistCounts: Boolean = false,
    /**
     * When false, a 200 dp box is placed in each grid cell ahead of the post.
     */
    useFixedAspectRatio: Boolean = false,
) {
    // Runs on every composition. Its inner effect only restarts when `refreshKey1` changes.
    LaunchedEffectRefresh(state)

    // Rebuilt on every recomposition and skips blank ids. For example, hero states with ids "a",
    // "" and "b" give ["a", "b"].
    val postIds = state.fetchPosts.ltkHeroImageStates.mapNotNull { postState ->
        postState.postV3.value.id.takeIf { id -> id.isNotBlank() }
    }
    // The reader lambda and the suspend callback are remembered per `state`. They keep their
    // identity across recompositions and are recreated only when a different view model is passed
    // in.
    FeedPostSaveSyncEffect(
        postIds,
        remember(state) { { state.fetchPosts.ltkHeroImageStates } },
        remember<suspend (List<String>) -> Unit>(state) {
            { ids -> state.fetchPosts.refreshAggregateLikeCountsForPostIds(ids) }
        },
    )

    // Interpolated into the tracking attributes through a string template, so a null section is
    // sent as the text "null".
    val trackingSection = state.uiTrackingSection

    LtkTheme {
        LtkAppVM.LtkScaffold(
            Modifier.fillMaxSize().UiTracking(
                testTag = "DiscoverScreen",
                trackingAttrs = mapOf("type" to "Screen", "domain" to "Screen", "section" to "${trackingSection}"),
            ),
            containerColor = RunwayColors.baseWhite,
        ) {
            Box(Modifier.fillMaxSize()) {
            // `isRefreshing` follows `state.isRefresh`, which `LaunchedEffectRefresh` sets.
            // `onRefresh` sets `refreshData` and assigns a fresh UUID to `refreshKey1`, which
            // restarts the refresh effect. It also resets both V2 internal-tab flags, so the
            // spinner shows for this pull.
            PullToRefreshBox(
                isRefreshing = state.isRefresh.value,
                onRefresh = {
                    state.isV2DiscoverInternalTabRefresh.value = false
                    state.isV2DiscoverInternalTabLoading.value = false
                    state.refreshData = true
                    state.refreshKey1.value = UUID.randomUUID().toString()
                },
                modifier = Modifier.UiTracking(
                    testTag = "pull_to_refresh_box",
                    trackingAttrs = mapOf("type" to "PullToRefresh", "domain" to "PullToRefreshBox", "section" to "${trackingSection}"),
                ).fillMaxSize(),
                state = state.refreshLoaderState.pullToRefreshState,
                indicator = {
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.TopCenter
                    ) {
                        LtkPullToRefreshIndicator(
                            state = state.refreshLoaderState,
                        )
                    }
                },
            ) {
                // The bottom padding grows while a page is loading, so the last posts can scroll
                // clear of the overlaid `BottomLoader`. For example, with 60 dp nav padding and a
                // 40 dp loader the padding is 60 + 40 + 16 = 116 dp while loading and 60 dp
                // otherwise. The extra 16 dp matches the height added in `BottomLoader`.
                LazyVerticalStaggeredGrid(
                    modifier = Modifier
                        .UiTracking(
                            testTag = "following_vertical_list",
                            trackingAttrs = mapOf("type" to "List", "domain" to "LazyVerticalStaggeredGrid", "section" to "${trackingSection}"),
                        )
                        .fillMaxSize()
                        .background(RunwayColors.baseWhite),
                    columns = StaggeredGridCells.Fixed(2),
                    state = state.gridState,
                    contentPadding = PaddingValues(
                        start = gridHorizontalContentPadding,
                        top = 0.dp,
                        end = gridHorizontalContentPadding,
                        bottom = bottomNavContentPadding +
                            if (state.isLoadingMore.value) (state.staticLoaderState.loaderSize + 16.dp) else 0.dp
                    ),
                    flingBehavior = maxScrollFlingBehavior(),
                ) {
                    // Full-line rows are emitted in a fixed order: header, toggle, banner,
                    // bubbles, divider, then posts. They all count toward `totalItemsCount`, which
                    // the end-of-list check uses.
                    if (headerContent != null) {
                        item(span = StaggeredGridItemSpan.FullLine) {
                            Column(Modifier.fillMaxWidth()) {
                                headerContent()
                            }
                        }
                    }
                    // `showForYou` is fixed to false here. The toggle's state also controls
                    // `isGridLayout`, which is read below to choose between grid and list.
                    if (includeLayoutToggleRowInGrid) {
                        item(span = StaggeredGridItemSpan.FullLine) {
                            HeaderWithListOrGridIcon(
                                state = state.followingHeaderState,
                                showForYou = false
                            )
                        }
                    }
                    if (discoverGenChatBanner != null) {
                        item(span = StaggeredGridItemSpan.FullLine) {
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = discoverGenChatBannerHorizontalPadding, vertical = 12.dp)
                            ) {
                                discoverGenChatBanner()
                            }
                        }
                    }
                    // A new `BubblesLazyRowVM` is built from a copy of the bubbles list each time
                    // this item composes. The row is skipped entirely while the list is empty.
                    if (includeBubblesRow && state.bubbles.value.isNotEmpty()) {
                        item(span = StaggeredGridItemSpan.FullLine) {
                            BubblesLazyRowComposable(
                                BubblesLazyRowVM(
                                    state.bubbles.value.toMutableList(),
                                    "shop_by_category",
                                    stringResource(R.string.shop_by_category),
                                    true,
                                )
                            )
                        }
                    }
                    // Always emitted, so the grid is never empty. With no posts the divider is the
                    // last item, so the end-of-list check already sees it as visible.
                    item(span = StaggeredGridItemSpan.FullLine) {
                        HorizontalDivider()
                    }
                    if (state.ltksWithPublisher.isNotEmpty()) {
                        // Copied so the key lambda indexes a fixed list. Keys combine the index
                        // with the post id, and `getOrNull` passes null for an out-of-range index.
                        val ltks = state.ltksWithPublisher.toList()

                        if (state.followingHeaderState.isGridLayout.value) {
                            items(
                                count = ltks.size,
                                key = {
                                    staggeredItemKey(it, ltks.getOrNull(it)?.ltk?.id)
                                }
                            ) {
                                // In variable-height mode, each cell stacks an empty 200 dp box
                                // above the post inside the same item.
                                if (!useFixedAspectRatio) {
                                    Box(
                                        modifier = Modifier.height(200.dp)
                                    )
                                }
                                PostsGridItemComposable(
                                    state,
                                    it,
                                    useFixedAspectRatio = useFixedAspectRatio,
                                    showProductAndWishlistCounts = showProductAndWishlistCounts
                                )
                            }
                        } else {
                            // In list mode every post spans both columns. `BoxWithConstraints`
                            // measures the available width so it can be passed on to the list
                            // item.
                            items(
                                count = ltks.size,
                                key = {
                                    staggeredItemKey(it, ltks.getOrNull(it)?.ltk?.id)
                                },
                                span = { StaggeredGridItemSpan.FullLine }
                            ) {
                                BoxWithConstraints {
                                    PostsListItemComposable(
                                        state,
                                        it,
                                        state.videoContent,
                                        this.maxWidth
                                    )
                                }
                            }
                        }
                    } else if (emptyContent != null) {
                        // Shown only when there are no posts and a block was supplied. Otherwise
                        // nothing follows the divider.
                        item(span = StaggeredGridItemSpan.FullLine) {
                            emptyContent()
                        }
                    }
                }
            }
                // Placed in the outer `Box` after the pull-to-refresh container, so it draws over
                // the grid at the bottom. It is raised by the same nav padding that the grid adds.
                if (state.isLoadingMore.value) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.BottomCenter)
                            .padding(bottom = bottomNavContentPadding),
                        contentAlignment = Alignment.BottomCenter
                    ) {
                        BottomLoader(state)
                    }
                }
            }
        }

        // `snapshotFlow` re-reads the layout info as the grid scrolls or changes size, and emits
        // only when the boolean changes. So a fetch is requested when the list first reaches its
        // end. For example, with 25 items the end is reached once index 24 is visible. The
        // `isLoadingMore` check keeps a second request from starting while one is running.
        LaunchedEffect(state.gridState) {
            // Request the next page once the last grid item becomes visible
            snapshotFlow {
                val layoutInfo = state.gridState.layoutInfo
                val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index
                lastVisibleIndex != null && lastVisibleIndex >= layoutInfo.totalItemsCount - 1
            }.collect { reachedEnd ->
                if (reachedEnd && !state.isLoadingMore.value) {
                    fetchNextPagePostsIfNeeded(state)
                }
            }
        }

        // Keyed on the flag itself. Setting it to true jumps to the first item, and resetting it
        // to false restarts the effect, which then does nothing.
        LaunchedEffect(state.scrollToTopRequested.value) {
            if (state.scrollToTopRequested.value) {
                state.gridState.scrollToItem(0)
                state.scrollToTopRequested.value = false
            }
        }

        val context = LocalContext.current
        // Started once per `gridState` with the current `Context`, and cancelled when the screen
        // leaves composition.
        LaunchedEffect(state.gridState) {
            state.observeGridScroll(context)
        }
    }
}

@Composable
fun LaunchedEffectRefresh(
    state: DiscoverDataVM,
) {
    // The effect also runs on first composition and whenever the screen re-enters composition.
    // Comparing with `oldRefreshKey1` makes each key value trigger at most once, so returning with
    // an unchanged key does not refetch.
    LaunchedEffect(state.refreshKey1.value) {
        if (state.oldRefreshKey1 == state.refreshKey1.value) return@LaunchedEffect
        state.oldRefreshKey1 = state.refreshKey1.value
        if (state.refreshData) {
            state.clear()
            // The spinner is shown only when this is not a V2 internal-tab refresh. A pull always
            // clears that flag first, so a pull always shows the spinner.
            state.isRefresh.value = !state.isV2DiscoverInternalTabRefresh.value
            state.fetchData(shouldClearCachedLtks = true)
        }
    }
}

/**
 * Two guards stop paging: the fetcher reports it is done, or 300 posts are already loaded.
 * Otherwise `isLoadingMore` is set before `fetchData`, so the scroll collector and the grid
 * padding see the load as started.
 */
fun fetchNextPagePostsIfNeeded(state: DiscoverDataVM) {
    if (state.fetchPosts.isDone()) {
        // no data to fetch
        return
    }

    if(state.ltksWithPublisher.size >= 300) {
        return
    }
    state.isLoadingMore.value = true
    state.fetchData(shouldClearCachedLtks = false)
    Eventing.logEventAction("/scroll/discover")
}

/**
 * The box is the loader size plus 16 dp tall, matching the extra grid padding reserved while
 * loading. The loader sits 12 dp above the box's bottom edge.
 */
@Composable
private fun BottomLoader (
    vm: DiscoverDataVM,
) {
    Box(
        modifier = Modifier
            .UiTracking(
                testTag = "loader",
                trackingAttrs = mapOf("type" to "Loader", "domain" to "Loader", "section" to "${vm.uiTrackingSection}"),
            )
            .fillMaxWidth()
            .height(vm.staticLoaderState.loaderSize + 16.dp)
            .background(Color.Transparent)
            .padding(bottom = 12.dp),
        contentAlignment = Alignment.BottomCenter
    ) {
        LoaderComposable(vm.staticLoaderState, vm.isLoadingMore)
    }
}

/**
 * Reads the hero state and the publisher entry at the same index. A missing hero state falls back
 * to the shared zero-likes flow.
 */
@Composable
fun PostsGridItemComposable(
    state: DiscoverDataVM,
    index: Int,
    showProductAndWishlistCounts: Boolean = false,
    useFixedAspectRatio: Boolean = false
) {
    val ltkHeroImageState = state.fetchPosts.ltkHeroImageStates.getOrNull(index)
    // Re-picked when the hero state or the counts flag changes. A post's own `likesCount` flow is
    // used only when counts are shown and a hero state exists.
    val likesFlow = remember(ltkHeroImageState, showProductAndWishlistCounts) {
        if (showProductAndWishlistCounts && ltkHeroImageState != null) {
            ltkHeroImageState.postV3.value.likesCount
        } else {
            discoverGridHiddenLikesCountFlow
        }
    }
    // Collected before the early return, so this call happens on every composition of the cell.
    val likesState = likesFlow.collectAsStateWithLifecycle()
    // If there is no publisher entry at this index, nothing is drawn.
    val ltkWithPublisher = state.ltksWithPublisher.getOrNull(index) ?: return

    // Logs a list event with the index and the current number of posts. It logs once when the cell
    // first composes and again if its index changes, not on every recomposition.
    remember(index) {
        Eventing.listEvent(
            index,
            state.fetchPosts.ltkHeroImageStates.size
        )
    }

    // The full list of hero image values is passed to every cell, rebuilt from the hero states on
    // each recomposition. `likeDelegate` is the view model itself.
    StaggeredGridLtkItemInPostsComposable(
        ltkWithPublisher = ltkWithPublisher,
        ltkHeroImageStates = state.fetchPosts.ltkHeroImageStates.map {
            it.ltkHeroImageState.value
        },
        delegate = state.delegate,
        index = index,
        showQuickFollowOverlay = true,
        showProductAndWishlistCounts = showProductAndWishlistCounts,
        likesCount = likesState.value,
        postV3ForAggregateLikes = ltkHeroImageState?.postV3?.takeIf { showProductAndWishlistCounts },
        useFixedAspectRatio = useFixedAspectRatio,
        likeDelegate = state,
    )
}

@Composable
private fun PostsListItemComposable(
    vm: DiscoverDataVM,
    index: Int,
    videoContent: VideoContent,
    maxWidth: Dp
) {
    // Nothing is drawn when there is no hero state at this index. The same index is then read
    // directly from `ltksWithPublisher`.
    val postV3State = vm.fetchPosts.ltkHeroImageStates.getOrNull(index)?.postV3 ?: return
    remember(index) {
        Eventing.listEvent(
            index,
            vm.fetchPosts.ltkHeroImageStates.size
        )
    }
    Column(modifier = Modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // The profile row is drawn only for entries that have a publisher.
        vm.ltksWithPublisher[index].publisher?.let { publisher ->
            val profileVmState = remember {
                val accountId = publisher.profile.id
                val followButtonVm = FollowButtonVM.create(
                    cacheKey = publisher.profile.id,
                    followPublisherLEGACYDelegate = vm.delegate,
                    publisher = mutableStateOf(publisher)
                )
                mutableStateOf(
                    ProfileVM(
                        id = accountId,
                        followButtonVM = followButtonVm
                    )
                )
            }
            ProfileComposable(profileVmState)
        }
        // The hero is given the hero image value, the shared video content, the post and the
        // measured width.
        ShowHero(
            vm.fetchPosts.ltkHeroImageStates.getOrNull(index)?.ltkHeroImageState?.value,
            vm.videoContent,
            null,
            index,
            postV3State.value,
            maxWidth,
            4,
            true,
            false
        )
        // Adds 32 dp between consecutive list items.
        Spacer(modifier = Modifier.height(32.dp))
    }
}

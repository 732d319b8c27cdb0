/*
 * Builds the home feed screen in Jetpack Compose on top of a FollowingScreenVM. FollowingScreen
 * starts the lifecycle hooks and feed effects, then a Scaffold hosts the pull-to-refresh staggered
 * grid with its overlays, banners and tooltip. The grid's rows come from LazyStaggeredGridScope
 * extension functions chosen by the selected segment, and they read the view model's fetchers for
 * posts, carousels and breakers. snapshotFlow collectors watch the grid layout to enter discovery,
 * to page in more posts and to report each post once as shown. A pull sets refreshData and a new
 * refreshKey1, which LaunchedEffectRefresh consumes to reset and refetch.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import com.cyrorio.liketoknowit.compose.gestures.LocalDisableLongPressForReliableTaps
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.compose.following.viewmodels.shouldShowHomeRecommendedCarousels
import com.cyrorio.liketoknowit.compose.lazystaggered.staggeredItemKey
import com.cyrorio.liketoknowit.compose.navigation.entryproviders.slideInHoriz
import common.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.unit.Density
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LtkPullToRefreshIndicator
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import java.util.UUID
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.nestedScroll
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.following.breakers.BreakerDebugTrace
import com.cyrorio.liketoknowit.compose.video.listplayers.iosStyleFlingBehavior
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.galnerel.runway.components.RunwayGlassChipData
import com.galnerel.runway.components.RunwayGlassChipRow
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.following.viewmodels.SpinnerClearReason
import com.cyrorio.liketoknowit.compose.page.notify
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.posts.FeedPostSaveSyncEffect
import org.json.JSONObject
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Scaffold
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.account.User
import androidx.compose.runtime.SideEffect
import com.cyrorio.liketoknowit.compose.brands.brandbreaker.BrandBreakerComposable
import com.cyrorio.liketoknowit.compose.navigation.entryproviders.slideInVert
import com.cyrorio.liketoknowit.compose.posts.FetchPosts
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.BoxWithConstraints
import com.cyrorio.liketoknowit.compose.brands.brandbreaker.viemodels.BreakerType
import com.cyrorio.liketoknowit.compose.following.breakers.BreakerScheduler
import com.cyrorio.liketoknowit.compose.following.viewmodels.ExactSimilarProductsVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.LoaderComposable
import com.cyrorio.liketoknowit.compose.banner.BannerComposable
import com.cyrorio.liketoknowit.compose.following.viewmodels.shouldFetchHomeRecommendedCarousels
import com.cyrorio.liketoknowit.compose.following.viewmodels.followingSegmentIndex
import androidx.compose.material.icons.filled.Add
import com.cyrorio.liketoknowit.compose.profileavatarcarousel.ProfileAvatarCarouselComposable
import com.cyrorio.liketoknowit.compose.search.BaseSearchComposable
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.profile.ProfileComposable
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.theme.LtkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.theme.mergeTextAlign
import com.cyrorio.liketoknowit.compose.theme.tinyTextSize
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.mappers.toLegacy
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.sp
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.following.viewmodels.ActivityVM
import com.cyrorio.liketoknowit.compose.productcarousel.ProductCarouselComposable
import com.cyrorio.liketoknowit.compose.recommendedcarousel.RecommendedCarouselComposable
import timber.log.Timber
import android.content.Context
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton

/**
 * Duration of the linear tween that moves logoCollapseProgress between 1 (bar shown) and 0 (bar
 * collapsed). A full collapse or expand takes 120 ms, and a reversal midway animates from the
 * current value.
 */
private const val COLLAPSE_ANIM_MS = 120
private const val PREFETCH_THRESHOLD = 4
private const val PREF_PERSONALIZED_TOOLTIP_SHOWN = "home.personalizedFeedTooltipShown"
/**
 * Fixed height reserved above the grid for the interest chip row. With the logo bar expanded, the
 * grid's top padding is 46 + 44 = 90 dp; once the bar is collapsed it is 46 dp.
 */
private val HOME_CHIP_ROW_HEIGHT = 46.dp
/**
 * Full height of the logo bar. The overlay box is sized to this height times the collapse
 * progress, so at progress 0.5 it is 22 dp tall.
 */
private val HOME_LOGO_BAR_HEIGHT = 44.dp
/**
 * Drag distance that is converted to pixels for the current density and handed to
 * CollapseConnection together with the top gap below.
 */
private val COLLAPSE_DRAG_THRESHOLD = 10.dp
/**
 * Top gap that FollowingPageContent converts to pixels and passes both to CollapseConnection and
 * down to the page body.
 */
private val COLLAPSE_TOP_EPSILON = 6.dp
/**
 * These are top-level states, not remembered ones, so every grid in the process shares one set and
 * it keeps its values after the screen leaves composition. delayGrid raises them in the order top,
 * middle, bottom, and each later flag copies the one before it, so middle and bottom can only
 * become true after top does.
 */
private val gridTopReady: MutableState<Boolean> = mutableStateOf(false)
private val gridMiddleReady: MutableState<Boolean> = mutableStateOf(false)
private val gridBottomReady: MutableState<Boolean> = mutableStateOf(false)

@Composable
fun FollowingScreen(
    state: FollowingScreenVM,
) {
    val freshGrid = remember { state.freshGridState() }

    // Scroll the grid back to the top when a new scroll-to-top generation is pending.
    val scrollToTopGen = state.feedScrollToTopGeneration.intValue
    // Keyed on both the generation and the grid state, so a new request or a replaced grid state
    // relaunches it. The comparison with the consumed generation lets each request scroll only
    // once: generation 3 with 2 consumed scrolls to item 0 and marks 3 consumed, and a relaunch
    // after that does nothing. If the effect is cancelled during scrollToItem, the consume call is
    // skipped and the request stays pending.
    LaunchedEffect(scrollToTopGen, state.gridState) {
        if (
            state.feedScrollToTopGeneration.intValue > state.feedScrollToTopConsumedGeneration.intValue
        ) {
            state.gridState.scrollToItem(0)
            state.onFeedScrollToTopConsumed()
        }
    }

    // Screen enter/exit hooks.
    androidx.compose.runtime.DisposableEffect(Unit) {
        // Keyed on Unit, so onScreenEnter runs once when FollowingScreen enters composition and
        // onScreenExit runs once when it leaves. Recomposition repeats neither call.
        state.onScreenEnter()
        onDispose { state.onScreenExit() }
    }

    FollowingPageEffects(state)

    // Resume refresh on app foreground.
    ForegroundResumeObserver(state)
    LtkTheme {
        FollowingPageScaffold(state)
    }
}

/**
 * Foreground refresh hook.  When the app process is resumed, calls
 * [FollowingScreenVM.onForegroundResume].
 */
@Composable
private fun ForegroundResumeObserver(vm: FollowingScreenVM) {
    // Observes the process lifecycle, which reports the whole app moving to and from the
    // foreground rather than this screen. A newly added observer is brought up to the lifecycle's
    // current state. So if the app is already resumed, onForegroundResume also runs right after
    // the screen enters composition, and it runs again on every later return to the foreground.
    androidx.compose.runtime.DisposableEffect(Unit) {
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                vm.onForegroundResume()
            }
        }
        lifecycle.addObserver(observer)
        // Removing the observer on dispose stops the process-wide lifecycle from calling into this
        // view model after the screen has left.
        onDispose { lifecycle.removeObserver(observer) }
    }
}

/**
 * Page content: logo-collapse state, the discovery effect and the body with long-press
 * disabled for reliable taps.
 */
@Composable
private fun FollowingPageContent(vm: FollowingScreenVM) {
    // Read on every composition of this function and passed down, so the body and the discovery
    // effect see the same value.
    val interestLedDiscoveryEnabled =
        IsFeatureFlag.interestLedDiscoveryEnabled()

    // Logo collapse: resolve the top-gap threshold in pixels.
    val density = androidx.compose.ui.platform.LocalDensity.current
    val topEpsilonPx = with(density) { COLLAPSE_TOP_EPSILON.toPx() }
    // True means collapsed. This state is handed to CollapseConnection, which may change it while
    // scrolling, and to the body. The animation below turns it into a progress of 0 when collapsed
    // and 1 when expanded.
    val logoCollapsed = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
    val logoCollapseProgress = androidx.compose.animation.core.animateFloatAsState(
        targetValue = if (logoCollapsed.value) 0f else 1f,
        animationSpec = androidx.compose.animation.core.tween(COLLAPSE_ANIM_MS, easing = androidx.compose.animation.core.LinearEasing),
        label = "homeLogoCollapse",
    )
    // Collapse connection — re-created when the density changes.
    val collapseConnection = androidx.compose.runtime.remember(density) {
        // The connection captures the top gap computed in the same composition, along with the
        // view model and the collapse state. Only a density change rebuilds it.
        val dragThresholdPx = with(density) { COLLAPSE_DRAG_THRESHOLD.toPx() }
        CollapseConnection(vm, topEpsilonPx, dragThresholdPx, logoCollapsed)
    }

    // Enter discovery when the grid reaches its last item.
    LaunchedEffect(interestLedDiscoveryEnabled, vm.gridState) {
        if (!interestLedDiscoveryEnabled) return@LaunchedEffect
        snapshotFlow {
            val info = vm.gridState.layoutInfo
            val last = info.visibleItemsInfo.lastOrNull()
            last != null &&
                last.index >= (info.totalItemsCount - 1) &&
                !vm.gridState.canScrollForward
        }.collect { isAtBottom ->
            if (isAtBottom) vm.enterDiscovery()
        }
    }

    // Every composable under the body reads true from LocalDisableLongPressForReliableTaps.
    CompositionLocalProvider(LocalDisableLongPressForReliableTaps provides true) {
        FollowingPageContentBody(
            vm = vm,
            interestLedDiscoveryEnabled = interestLedDiscoveryEnabled,
            collapseConnection = collapseConnection,
            density = density,
            logoCollapsed = logoCollapsed,
            logoCollapseProgress = logoCollapseProgress,
            topEpsilonPx = topEpsilonPx,
        )
    }
}

/**
 * Adds a full-line banner row only when banner items exist. With no items, the grid gets no row at
 * all rather than an empty one.
 */
private fun LazyStaggeredGridScope.salesBannerCarouselContent(state: FollowingScreenVM) {
    val salesBannerItems = state.salesBannerItems
    if (salesBannerItems.isNotEmpty()) {
        item(span = StaggeredGridItemSpan.FullLine) {
            SalesBannerCarousel(bannerItems = salesBannerItems)
        }
    }
}

/**
 * Always adds exactly one full-line row holding the empty-state composable.
 */
private fun LazyStaggeredGridScope.emptyFollowingContent(state: FollowingScreenVM) {
    item(span = StaggeredGridItemSpan.FullLine) {
        EmptyFollowingComposable(state)
    }
}

private fun LazyStaggeredGridScope.influencerCarouselContent(state: FollowingScreenVM) {
    // The flag is read while the grid content is built, outside the item, so a change only shows
    // once the content lambda runs again. With the flag on, the carousel is visible even when the
    // influencer fetcher reports nothing to show.
    val interestLedDiscoveryEnabled = IsFeatureFlag.interestLedDiscoveryEnabled()
    item(span = StaggeredGridItemSpan.FullLine) {
        AnimatedVisibility(
            visible = state.influencerFetcher.state.isVisible.value ||
                interestLedDiscoveryEnabled,
            enter = slideInHoriz(500),
        ) {
            InfluencerCarouselComposable(state)
        }
    }
}

private fun LazyStaggeredGridScope.recommendedCarouselsContent(state: FollowingScreenVM) {
    // Six inputs decide visibility, including whether the activities fetch is done and whether
    // content has rendered. When the result is false, the function returns before adding any row,
    // the title included.
    val shouldShowCarousel = shouldShowHomeRecommendedCarousels(
        state.recommendedFetcher.state.isVisible.value,
        state.isFollowingSegmentSelected(),
        state.isAllSegmentSelected(),
        state.activitiesFetcher.fetchPosts.isDone(),
        state.isAllSegmentSelected() && state.isNonFollowingSegmentConfirmedEmpty(),
        state.hasRenderedFeedContent,
    )
    if (!shouldShowCarousel) return
    // The For You title row is added above the carousels only once feed content has rendered, so
    // carousels shown on their own have no title.
    if (state.hasRenderedFeedContent) {
        item(span = StaggeredGridItemSpan.FullLine) {
            SectionTitleComposable(title = LtkTextSource.forYou.text)
        }
    }

    // toList takes a snapshot, so the key lambda indexes a list that does not change while the
    // grid reads keys. The item content reads the live list by index inside
    // RecommendedCarouselsComposable. Keys combine the index with the recommended profile id, and
    // each carousel spans both columns.
    val recommendations = state.recommendedFetcher.state.items.toList()
    items(
        count = recommendations.size,
        key = { index ->
            val ltkWithPublisher = recommendations.getOrNull(index)
            staggeredItemKey(
                index,
                ltkWithPublisher?.profileVM?.followButtonVM?.publisher?.value?.profile?.id,
            )
        },
        span = { StaggeredGridItemSpan.FullLine },
    ) { index ->
        RecommendedCarouselsComposable(state, index)
    }
}

private fun LazyStaggeredGridScope.activitiesContent(state: FollowingScreenVM) {
    // Either the fetcher reporting visible items or content already having rendered is enough to
    // add the activity rows. With neither, this segment adds no activity rows.
    val hasItems = state.activitiesFetcher.state.isVisible.value
    val hasCachedContent = state.hasRenderedFeedContent
    val showContent = hasItems || hasCachedContent
    if (showContent) {
        iosParityActivitiesListContent(state)
    }
}

/**
 * Launched on CoroutineScope.mainScope rather than a composition scope, so it keeps running if the
 * screen leaves. At 500 ms the top flag takes the activities visibility, at 1000 ms middle copies
 * top, and at 1500 ms bottom copies middle. If activities were not visible at 500 ms, all three
 * flags stay false. The caller does not keep the returned Job.
 */
private fun delayGrid(state: FollowingScreenVM): Job =
    CoroutineScope.mainScope.launch {
        // Reveal the grid rows one after another, 500 ms apart
        delay(500)
        gridTopReady.value = state.activitiesFetcher.state.isVisible.value
        delay(500)
        gridMiddleReady.value = gridTopReady.value
        delay(500)
        gridBottomReady.value = gridMiddleReady.value
    }

private fun LazyStaggeredGridScope.activitiesGridContent(state: FollowingScreenVM) {
    val activitiesItems = state.activitiesFetcher.fetchPosts.ltkHeroImageStates.toList()
    // Each time this content runs while the top flag is false, another delayGrid coroutine is
    // started.
    if (!gridTopReady.value) {
        delayGrid(state)
    }
    // The first branch runs when nullIfFalse returns a non-null value for the brand-profile flag.
    // Otherwise the run block below lays out every post in a single run with no divider.
    KotlinExtensions.nullIfFalse(IsFeatureFlag.showBrandProfileAllElements())?.let {
        // With 10 posts this gives 4 leading cards, a divider row, then 6 more. With 3 posts,
        // tileLength is 3, so the divider follows all three and no trailing block is added.
        val tileLength = minOf(4, activitiesItems.size) // divider after the first 4 LTK cards
        items(
            count = minOf(activitiesItems.size, tileLength),
            key = { index ->
                val postState = activitiesItems.getOrNull(index)
                staggeredItemKey(
                    index,
                    postState?.ltkHeroImageState?.value?.ltkWithPublisher?.value?.ltk?.id,
                )
            },
        ) { index ->
            val postState = state.activitiesFetcher.fetchPosts.ltkHeroImageStates.getOrNull(index)
            // In the leading block, a post without a hero state renders nothing; the later blocks
            // put a login button in that slot instead.
            when (postState?.ltkHeroImageState) {
                null -> null
                else -> {
                    ExtractLtkHeroState(
                        ltkHeroImageState = postState.ltkHeroImageState!!,
                        baseNavigationVM = state.delegate,
                        availableScreenWidth = availableScreenWidth,
                        brandFeedDebugPosition = index,
                        segment = state.getSelectedSegment(),
                        rey24ItemTracker = PostEngagementTracker,
                    )
                }
            }
        }
        // tileLength never exceeds the list size, so this check always passes and the divider row
        // is added even when the list is empty.
        if (activitiesItems.size >= tileLength) {
            item(span = StaggeredGridItemSpan.FullLine) {
                // Divider between LTK card feeds
                val pagingDebounceTime = Kotlin.SharedPreferences.getPagingDebounceTime(1_500)
                // shouldDelay is true when isFeedNextPageLoading reports false or recommendations
                // already exist. Only when a next page is loading and there are no recommendations
                // does it fall to the saved value, which is always false, so the debounce branch
                // runs.
                val shouldDelay =
                    if (!state.activitiesFetcher.fetchPosts.ltkHeroImageStates.toList().isFeedNextPageLoading() ||
                        state.recommendedFetcher.state.items
                            .isNotEmpty()
                    ) {
                        true
                    } else {
                        rememberSaveable {
                            false
                        }
                    }
                if (shouldDelay) {
                    Recommended(state)
                } else {
                    // Any() is a new key on every recomposition, so this effect is cancelled and
                    // restarted each time the divider recomposes. It only logs and waits.
                    LaunchedEffect(Any()) {
                        DbgHub.w("DbgHub", "#5480 MAPC BrandProfile SHOULD SHOW LOADING... <<<")
                        delay(pagingDebounceTime)
                    }
                }
            }
        }
        if (activitiesItems.size > tileLength) {
            // Trailing items continue from tileLength, so both the keys and the post lookups use
            // the shifted index. With 10 posts the keys cover indices 4 to 9 and never collide
            // with the leading four.
            items(
                count = activitiesItems.size - tileLength,
                key = {
                    val actualIndex = tileLength + it
                    val postState = activitiesItems.getOrNull(actualIndex)
                    staggeredItemKey(
                        actualIndex,
                        postState?.ltkHeroImageState?.value?.ltkWithPublisher?.value?.ltk?.id,
                    )
                },
            ) { index ->
                val postState = state.activitiesFetcher.fetchPosts.ltkHeroImageStates.getOrNull(tileLength + index)
                // Here a post without a hero state is replaced by a full-width login button.
                when (postState?.ltkHeroImageState) {
                    null -> LoginButtonComposable(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(Dimens.paddingMedium),
                        availableScreenWidth = availableScreenWidth,
                        baseNavigationVM = state.delegate,
                    )
                    else -> {
                        ExtractLtkHeroState(
                            modifier = Modifier.fillMaxWidth(),
                            ltkHeroImageState = postState.ltkHeroImageState!!,
                            baseNavigationVM = state.delegate,
                            availableScreenWidth = availableScreenWidth,
                            brandFeedDebugPosition = tileLength + index,
                            segment = state.getSelectedSegment(),
                            rey24ItemTracker = PostEngagementTracker,
                        )
                    }
                }
            }
        }
    } ?: run {
      // Without the flag, all posts go into one block keyed by index and LTK id. It uses the same
      // login-button fallback for posts missing a hero state.
      items(
          count = activitiesItems.size,
          key = { index ->
                val postState = activitiesItems.getOrNull(index)
                staggeredItemKey(
                    index,
                    postState?.ltkHeroImageState?.value?.ltkWithPublisher?.value?.ltk?.id,
                )
          },
      ) { index ->
          val postState = state.activitiesFetcher.fetchPosts.ltkHeroImageStates.getOrNull(index)
          when (postState?.ltkHeroImageState) {
              null -> LoginButtonComposable(
                  modifier =
                      Modifier
                          .fillMaxWidth()
                          .padding(Dimens.paddingMedium),
                  availableScreenWidth = availableScreenWidth,
                  baseNavigationVM = state.delegate,
              )
              else -> {
                  ExtractLtkHeroState(
                      ltkHeroImageState = postState.ltkHeroImageState!!,
                      baseNavigationVM = state.delegate,
                      availableScreenWidth = availableScreenWidth,
                      brandFeedDebugPosition = index,
                      segment = state.getSelectedSegment(),
                      rey24ItemTracker = PostEngagementTracker,
                  )
              }
          }
      }
    }
}

// Pull-to-refresh wrapper around the following page body.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FollowingPageRefreshBox(
    vm: FollowingScreenVM,
    showHeader: Boolean,
    collapseConnection: NestedScrollConnection,
    density: Density,
    pinnedState: MutableState<*>,
    offsetState: State<*>,
    offset: Float,
) {
    // isRefreshing mirrors vm.isRefresh, which LaunchedEffectRefresh sets. onRefresh raises
    // refreshData before writing a new random refreshKey1. The refresh effect restarts on the key
    // change but only resets and refetches while the flag is true, so a key change alone would
    // only rerun watchForNoData. The interest segments are refreshed at the same time, with the
    // reason feed-pull-to-refresh.
    PullToRefreshBox(
        isRefreshing = vm.isRefresh.value,
        onRefresh = {
            vm.refreshData.value = true
            // A fresh key forces the feed to reload
            vm.refreshKey1.value = UUID.randomUUID().toString()
            vm.refreshHomeInterestSegments("feed-pull-to-refresh")
        },
        modifier = Modifier
            .UiTracking(
                testTag = "pull_to_refresh_box",
                trackingAttrs = mapOf("componentType" to "PullToRefreshBox", "componentName" to "PullToRefreshBox", "screenName" to "FollowingScreen"),
            )
            .fillMaxSize(),
        state = vm.refreshLoaderState.pullToRefreshState,
        indicator = {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopCenter,
            ) {
                // The indicator is drawn from refreshLoaderState, the same object that supplies
                // pullToRefreshState to the box, so the drag and the indicator follow one state.
                LtkPullToRefreshIndicator(vm.refreshLoaderState)
            }
        },
    ) {
        // The header and scroll values are forwarded unchanged to the page body.
        FollowingPageBody(showHeader, vm, collapseConnection, density, pinnedState, offsetState, offset)
    }
}

// Content of the following page's pull-to-refresh box: the feed grid and, on the home feed,
// the collapsing logo bar with the interest chip row above it.
@Composable
internal fun BoxScope.pullToRefreshContent(
    isHomeFeed: Boolean,
    vm: FollowingScreenVM,
    collapseConnection: NestedScrollConnection,
    density: Density,
    logoBarState: MutableState<Boolean>,
    logoBarAnimation: State<Float>,
    scrollOffset: Float,
) {
    // On the home feed, the grid's top padding clears the overlay: a 46 dp chip row plus a 44 dp
    // logo bar, or 46 dp alone while isLogoBarCollapsed reports the bar collapsed. Other feeds
    // have no overlay and get no top padding.
    val contentPadding = if (isHomeFeed) {
        val measuredBarHeight = if (isLogoBarCollapsed(logoBarState)) 0.dp else HOME_LOGO_BAR_HEIGHT
        PaddingValues(top = HOME_CHIP_ROW_HEIGHT + measuredBarHeight)
    } else {
        PaddingValues(0.dp)
    }
    // Two fixed columns; most rows added below use a full-line span and take both. The
    // nested-scroll connection is attached only on the home feed, so the logo collapse reacts to
    // scrolling only there.
    LazyVerticalStaggeredGrid(
        columns = StaggeredGridCells.Fixed(2),
        modifier = Modifier
            .UiTracking(
                testTag = "following_vertical_list",
                trackingAttrs = mapOf("objectType" to "List", "componentType" to "LazyVerticalStaggeredGrid", "screenName" to "FollowingScreen"),
            )
            .then(if (isHomeFeed) Modifier.nestedScroll(collapseConnection) else Modifier)
            .background(RunwayColors.baseWhite),
        state = vm.gridState,
        contentPadding = contentPadding,
        verticalItemSpacing = 0.dp,
        horizontalArrangement = Arrangement.spacedBy(0.dp),
        flingBehavior = iosStyleFlingBehavior(),
    ) {
        // Debug snapshot of the feed state for breaker tracing.
        BreakerDebugTrace {
            mapOf(
                "isAllSegment" to vm.isAllSegmentSelected(),
                "parityHomeFeed" to isHomeFeed,
                "influencerVisible" to vm.influencerFetcher.state.isVisible.value,
                "salesBannerCount" to vm.salesBannerItems.size,
                "activitiesVisible" to vm.activitiesFetcher.state.isVisible.value,
                "heroStates" to vm.activitiesFetcher.fetchPosts.ltkHeroImageStates.size,
                "isDone" to vm.activitiesFetcher.fetchPosts.isDone(),
                "recommendedVisible" to vm.recommendedFetcher.state.isVisible.value,
                "recommendedCount" to vm.recommendedFetcher.state.items.size,
                "hasRenderedFeedContent" to vm.hasRenderedFeedContent,
            )
        }

        // Outside the home feed, the segmented control is the grid's first row. On the home feed,
        // the chip row overlay takes its place.
        if (!isHomeFeed) {
            item(span = StaggeredGridItemSpan.FullLine) {
                HomeFeedSegmentedControl(
                    selectedIndex = vm.selectedSegmentIndex.intValue,
                    onSegmentSelected = { segmentSelected(vm, it) },
                )
            }
        }

        // Loading cue for the next page.
        homeContinuationLoadingCue(vm)

        // On the Following segment, the influencer carousel always comes first, followed by either
        // the empty state or the banners, activities and carousels. On other segments, the
        // carousel is added only for All. The empty state replaces the feed only when All is
        // selected and the non-following segment is confirmed empty.
        if (vm.isFollowingSegmentSelected()) {
            influencerCarouselContent(vm)
            // The empty state is shown only when no feed content has rendered yet and
            // neither a refresh nor an activities fetch is in progress.
            if (!vm.hasRenderedFeedContent && !vm.isRefresh.value && !vm.activitiesFetcher.isFetching.value) {
                salesBannerCarouselContent(vm)
                emptyFollowingContent(vm)
            } else {
                salesBannerCarouselContent(vm)
                activitiesContent(vm)
                recommendedCarouselsContent(vm)
            }
        } else {
            if (vm.isAllSegmentSelected()) influencerCarouselContent(vm)
            if (vm.isAllSegmentSelected() && vm.isNonFollowingSegmentConfirmedEmpty()) {
                emptyFollowingContent(vm)
            } else {
                salesBannerCarouselContent(vm)
                activitiesContent(vm)
                recommendedCarouselsContent(vm)
            }
        }
    }
    // The overlay column comes after the grid in the same Box, so it is drawn above the grid at
    // the top center.
    if (isHomeFeed) {
        // Overlay the logo bar and the interest chips at the top of the grid.
        val logoBarHeightPx = with(density) { HOME_LOGO_BAR_HEIGHT.toPx() }
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The bar's measured height shrinks with the collapse progress, so the chip row
            // below it moves up along with it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(HOME_LOGO_BAR_HEIGHT * currentLogoBarProgress(logoBarAnimation))
                    .graphicsLayer {
                        // The layer block runs in the draw phase, so reading the animated value
                        // here changes the layer without recomposing the bar. The pixel height it
                        // uses is computed once per composition from the density.
                        logoBarGraphicsLayer(logoBarHeightPx, logoBarAnimation, this)
                    }
                    .padding(horizontal = 10.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                HomeFeedToolbarRow()
            }
            // The chip row reports the chosen index through this callback before it calls
            // vm.selectSegment, so chipSelectionChanged still sees the previous selection.
            HomeInterestChipRow(vm, Modifier.fillMaxWidth()) {
                chipSelectionChanged(vm, scrollOffset, logoBarState, it)
            }
        }
    }
    // This 60 dp spacer is a child of the enclosing Box, not a grid row, so it adds no scrollable
    // space below the feed.
    Spacer(Modifier.height(60.dp))
}

private fun followingPageContentSelectSegment(vm: FollowingScreenVM, index: Int) {
    vm.selectSegment(index)
}

/**
 * Chip test tags are built from the segment id through this helper, as home_chip_ followed by the
 * id.
 */
private fun homeInterestChipRowSegmentIdText(segment: HomeFeedSegment): String =
    segment.id

internal fun followingPageContentGraphicsLayer(
    headerTopOverlapPx: Float,
    showMaterialHeader: State<Float>,
    graphicsLayer: GraphicsLayerScope
) {
    // Alpha follows the header progress, and the header slides up by the hidden fraction. With an
    // overlap of 120 px and progress 0.25, alpha is 0.25 and translationY is -90 px. Clipping
    // keeps the shifted content inside the layer bounds.
    val progress = readHeaderProgress(showMaterialHeader)
    graphicsLayer.alpha = progress
    graphicsLayer.translationY = -headerTopOverlapPx * (1f - progress)
    graphicsLayer.clip = true
}

// Hides the material header when another chip is picked while the grid is still at the top.
internal fun followingPageContentCollapseOnScroll(
    vm: FollowingScreenVM,
    headerTopOverlapPx: Float,
    showMaterialHeader: MutableState<Boolean>,
    index: Int
) {
    // Must run before the segment changes, because it compares the chosen index with the current
    // selection. A tap counts only when it picks a different chip that is not Edit. The grid
    // counts as at the top when item 0 is first and scrolled by no more than the overlap: with a
    // 100 px overlap, an offset of 80 hides the header, but 150 does not.
    val oldSelectedSegmentIndex = vm.selectedSegmentIndex.intValue
    val isGridTapped = index != oldSelectedSegmentIndex &&
        vm.segments.getOrNull(index) != HomeFeedSegment.Edit

    val isAtTop = vm.gridState.firstVisibleItemIndex == 0 &&
        vm.gridState.firstVisibleItemScrollOffset <= headerTopOverlapPx

    if (isGridTapped && isAtTop) {
        setHeaderFlag(showMaterialHeader, false)
    }
}

@Composable
private fun HomeInterestChipRow(
    vm: FollowingScreenVM,
    modifier: Modifier = Modifier,
    onChipWillSelect: (Int) -> Unit = {}
) {
    // Runs once each time the chip row enters composition. When loadHomeInterestSegmentsIfNeeded
    // returns false, the segments are refreshed with the reason home-reentry.
    LaunchedEffect(Unit) {
        if (!vm.loadHomeInterestSegmentsIfNeeded()) {
            vm.refreshHomeInterestSegments("home-reentry")
        }
    }

    val listState = rememberLazyListState()

    // Keyed on the scroll flag, so it relaunches both when a scroll starts and when it stops. Only
    // the start calls refreshMissingInterestTranslations.
    LaunchedEffect(listState.isScrollInProgress) {
        if (listState.isScrollInProgress) {
            vm.refreshMissingInterestTranslations()
        }
    }

    // Resources are resolved once here rather than per chip. Only the Edit chip uses them, as its
    // icon and its accessibility label.
    val addVectorPainter = painterResource(R.drawable.ic_add_vector_dark)
    val addInterestsLabel = stringResource(R.string.curate_add_interests)

    // map is inline, so stringResource may be called inside it. Edit shows an icon with empty
    // text, and Interest shows its title. Any other segment shows its label resource, or empty
    // text when it has none.
    val segments = vm.segments.map { segment ->
        val labelText = when (segment) {
            HomeFeedSegment.Edit -> ""
            is HomeFeedSegment.Interest -> segment.title
            else -> segment.labelRes?.let { stringResource(it) } ?: ""
        }

        RunwayGlassChipData(
            key = segment.id,
            text = labelText,
            leadingIcon = if (segment == HomeFeedSegment.Edit) addVectorPainter else null,
            contentDescription = if (segment == HomeFeedSegment.Edit) addInterestsLabel else null,
            testTag = "home_chip_${homeInterestChipRowSegmentIdText(segment)}",
            isPinned = segment.isPinned
        )
    }

    // onSelect calls onChipWillSelect first and then selects the segment, so the callback can
    // still read the old selectedSegmentIndex.
    RunwayGlassChipRow(
        chips = segments,
        selectedIndex = vm.selectedSegmentIndex.intValue,
        onSelect = { index ->
            onChipWillSelect(index)
            vm.selectSegment(index)
        },
        modifier = Modifier.UiTracking(
            testTag = "home_feed_chip_row",
            trackingAttrs = mapOf("elementName" to "SegmentedControl", "componentName" to "RunwayGlassChipRow", "screenName" to "FollowingScreen")
        ).fillMaxWidth(),
        state = listState,
        containerColor = Color.Transparent,
        unselectedBackgroundColor = RunwayColors.baseWhite,
        unselectedAlpha = 0.75f,
        unselectedBorderColor = RunwayColors.baseGreyBlue100,
        unselectedBorderWidth = 0.5.dp
    )
}

@Composable
fun LaunchedEffectRefresh(state: FollowingScreenVM) {
    // Keyed on refreshKey1, so it runs on first composition and after each new key. Only when
    // refreshData is true does it scroll to the top, reset the posts, clear activity items and
    // recommended content, and mark a refresh unless isForcedRefresh is set. The flag is cleared
    // before fetchData, so a relaunch with the flag false skips this block. watchForNoData runs on
    // every launch, whether or not a refresh ran.
    LaunchedEffect(state.refreshKey1.value) {
        if (state.refreshData.value) {
            state.resetLazyGridScrollToTop()
            state.activitiesFetcher.fetchPosts.onRefresh()
            state.activitiesFetcher.state.items.clear()
            state.clearRecommendedContent()

            if (!state.isForcedRefresh) {
                state.isRefresh.value = true
            }

            state.refreshData.value = false
            // On completion, the launch spinner is cleared only if feed content has rendered.
            // forcedRefreshTries goes back to 0 either way.
            state.fetchData(state.owner, notify {
                if (state.hasRenderedFeedContent) {
                    state.clearLaunchSpinner(SpinnerClearReason.HAPPY_PATH)
                }
                state.forcedRefreshTries = 0
            }, null)
        }
        state.watchForNoData()
    }
}

@Composable
private fun FollowingPageEffects(vm: FollowingScreenVM) {
    LaunchedEffectRefresh(vm)
    // Runs on first composition and after every segment change, so each newly selected segment
    // gets its initial request.
    LaunchedEffect(vm.selectedSegmentIndex.intValue) { vm.ensureInitialFeedRequest() }
    // Logs the navigation and the grey-pill event once each time the screen enters composition.
    LaunchedEffect(Unit) {
        Eventing.trackNavigation("/page/home-feed", "pushed-to", true, emptyMap())
        Eventing.logTrackingEvent("/home/grey-pill/following")
    }
    val activitiesList = vm.activitiesFetcher.state.items
    // Because the flag is remembered, the results event fires at most once per visit and again
    // after the screen re-enters composition. When a first page brings 20 items, the event reports
    // home_feed_results 20. home_feed_empty is always sent as false, because an empty list never
    // logs.
    var homeFeedResultsFired by remember { mutableStateOf(false) }

    // Logs the home feed result count once, when the first items arrive.
    LaunchedEffect(activitiesList.size) {
        if (!homeFeedResultsFired && activitiesList.isNotEmpty()) {
            homeFeedResultsFired = true
            Eventing.logEvent("home-feed/results", JSONObject().apply {
                put("home_feed_empty", false)
                put("home_feed_results", activitiesList.size)
            })
        }
    }

    LaunchedEffect(Unit) {
        snapshotFlow {
            vm.isRefresh.value to vm.hasRenderedFeedContent
        }.collect { }
    }
    // snapshotFlow emits only changes, so each time a non-Following segment becomes confirmed
    // empty, the selection switches once to the recommended segment index.
    LaunchedEffect(Unit) {
        snapshotFlow { !vm.isFollowingSegmentSelected() && vm.isNonFollowingSegmentConfirmedEmpty() }
            .collect { nonFollowingConfirmedEmpty ->
                if (nonFollowingConfirmedEmpty) {
                    vm.selectedSegmentIndex.intValue = vm.recommendedSegmentIndex()
                }
            }
    }
    // In the same way, when All is selected and confirmed empty, the selection moves to the
    // Following segment's index found in vm.segments.
    LaunchedEffect(Unit) {
        snapshotFlow { vm.isAllSegmentSelected() && vm.isNonFollowingSegmentConfirmedEmpty() }
            .collect { forYouEmpty ->
                if (forYouEmpty) {
                    vm.selectedSegmentIndex.intValue = followingSegmentIndex(vm.segments)
                }
            }
    }
    LaunchedEffect(Unit) {
        // Ready means Following is selected, nothing has rendered, and neither a refresh nor an
        // activities fetch is running. followSuggestionsRecordDone limits the event to once per
        // view model. It fires only when the stored followSuggestionsActivitiesEmpty preference is
        // false and no suggestions were loaded.
        snapshotFlow {
            Pair(
                vm.isFollowingSegmentSelected() && !vm.hasRenderedFeedContent && !vm.isRefresh.value &&
                    !vm.activitiesFetcher.isFetching.value,
                vm.recommendedFetcher.state.items.isEmpty(),
            )
        }.collect { (readyForSuggestionCheck, suggestionsEmpty) ->
            if (!readyForSuggestionCheck || vm.followSuggestionsRecordDone) return@collect
            if (!vm.prefs.followSuggestionsActivitiesEmpty && suggestionsEmpty) {
                vm.followSuggestionsRecordDone = true
                vm.followSuggestionsActivitiesLoadingDoneEvent()
            }
        }
    }
    // Ids are rebuilt on every composition, with blank ones dropped. List equality is by content,
    // so the effect keyed on this list refetches reaction counts only when the ids or their order
    // change. It does nothing for an empty list.
    val postIdsForReactions =
        vm.activitiesFetcher.fetchPosts.ltkHeroImageStates.mapNotNull { s ->
            s.postV3.value.id.takeIf { it.isNotBlank() }
        }
    // The effect receives the current ids, a function that returns the hero states with non-blank
    // ids at call time, and a callback that refreshes aggregate like counts for the given ids.
    FeedPostSaveSyncEffect(
        postIdsForReactions,
        {
            vm.activitiesFetcher.fetchPosts.ltkHeroImageStates.filter { s ->
                s.postV3.value.id.isNotBlank()
            }
        },
        { ids ->
            vm.activitiesFetcher.fetchPosts.refreshAggregateLikeCountsForPostIds(ids)
        },
    )
    LaunchedEffect(postIdsForReactions) {
        if (postIdsForReactions.isNotEmpty()) {
            vm.postReactionVM.fetchReactionCountsSuspending(postIdsForReactions)
        }
    }
    // Tracks the selected segment section (/home/<section>).
    val segmentSection = if (vm.isAllSegmentSelected()) "home-for-you" else "home-following"
    // The section name comes from the same composition as the index change, so each change logs
    // /home/home-for-you or /home/home-following once.
    LaunchedEffect(vm.selectedSegmentIndex.intValue) {
        Eventing.logTrackingEvent("/home/$segmentSection")
    }
    val gridState = vm.gridState
    // Emits the highest visible index, or 0 when nothing is visible, paired with the total item
    // count. Equal pairs are skipped, so GridPositionFetchCollector sees only positions or counts
    // that changed.
    LaunchedEffect(gridState) {
        snapshotFlow {
            val info = vm.gridState.layoutInfo
            val lastVisibleIndex = info.visibleItemsInfo.maxOfOrNull { it.index } ?: 0
            lastVisibleIndex to info.totalItemsCount
        }.collect(GridPositionFetchCollector(vm))
    }
    val context = LocalContext.current
    val heroStates = vm.activitiesFetcher.fetchPosts.ltkHeroImageStates
    // Visible grid indices are matched against the post list at the same index, and indices past
    // its end are skipped. postsShownSet.add is true only for an id not yet in the set, so
    // onFeedPostShown runs once per post id. For example, visible indices 0, 1 and 2 with two
    // posts report posts 0 and 1 and skip 2.
    LaunchedEffect(gridState, heroStates) {
        snapshotFlow {
            vm.gridState.layoutInfo.visibleItemsInfo.map { it.index }
        }.collect { indices ->
            val states = vm.activitiesFetcher.fetchPosts.ltkHeroImageStates
            indices.forEach { index ->
                if (index < states.size) {
                    val post = states[index].postV3.value
                    if (vm.postsShownSet.add(post.id)) {
                        vm.onFeedPostShown(post, context)
                    }
                }
            }
        }
    }
}

@Composable
private fun FollowingTopBar(vm: FollowingScreenVM) {
    // No top bar when interest-led discovery is enabled.
    if (IsFeatureFlag.interestLedDiscoveryEnabled()) return
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HomeFeedHeader(searchState = vm.followingSearch)
    }
}

@Composable
private fun FollowingPageScaffold(vm: FollowingScreenVM) {
    // The Box draws its children in order, so the overlays, the new-posts banner and finally the
    // hint or tooltip sit above the feed content. innerPadding keeps them clear of the top bar.
    Scaffold(
        modifier = Modifier.UiTracking(
            testTag = "FollowingScreen",
            trackingAttrs = mapOf("eventAction" to "Screen", "object_" to "Screen", "objectName" to "FollowingScreen")
        ),
        topBar = { FollowingTopBar(vm) },
        floatingActionButton = { FollowingFAB(vm) },
        containerColor = RunwayColors.baseWhite
    ) { innerPadding ->
        Box(modifier = Modifier.padding(innerPadding), contentAlignment = Alignment.TopStart) {
            FollowingPageContent(vm)
            FollowingPageOverlays(this, vm)
            NewPostsBanner(vm)
            val user = User.getCurrentUser()
            // Verified publishers for whom CreatorProfileLocationHintHelper.shouldShow is true see
            // the location hint instead of the personalized tooltip. Everyone else, including a
            // null user, gets the tooltip overlay.
            if (user?.isVerifiedPublisher() == true && CreatorProfileLocationHintHelper.shouldShow()) {
                CreatorProfileLocationHintOverlay()
            } else {
                PersonalizedFeedTooltipOverlay()
            }
        }
    }
}

@Composable
private fun FollowingFAB(vm: FollowingScreenVM) {
    val user = User.getCurrentUser()
    // A null user counts as not a publisher, so the FAB slot stays empty for a null user and for
    // non-publishers. The click handler receives the composition's context.
    val isPublisher = user?.isVerifiedPublisher() ?: false
    if (isPublisher) {
        val context = LocalContext.current
        FloatingActionButton(
            onClick = { vm.floatingActionButtonClick(context) },
            modifier = Modifier.UiTracking(
                testTag = "btn_create_post",
                trackingAttrs = mapOf("eventAction" to "FloatingActionButton", "object_" to "FloatingActionButton")
            ),
            shape = CircleShape,
            containerColor = TextColors.stronger,
            contentColor = RunwayColors.baseWhite,
            elevation = FloatingActionButtonDefaults.elevation(defaultElevation = 6.dp)
        ) {
            androidx.compose.material3.Icon(
                imageVector = androidx.compose.material.icons.Icons.Filled.Add,
                contentDescription = androidx.compose.ui.res.stringResource(R.string.btn_create_post),
                modifier = Modifier.size(24.dp)
            )
        }
    }
}

/**
 * Returns a grid content lambda. When brandBreakerIndex falls inside the post list, the first
 * brandBreakerIndex posts appear with the top flag, the breaker row with the middle flag and the
 * remaining posts with the bottom flag. For example, 10 posts and index 4 give posts 0 to 3, the
 * breaker, then 6 rows for posts 4 to 9. A null or out-of-range index puts all posts under the top
 * flag.
 */
private fun activitiesGridContent(
    vm: FollowingScreenVM,
    posts: List<FetchPosts.PostState>,
    brandBreakerIndex: Int?
): LazyStaggeredGridScope.() -> Unit =
    if (brandBreakerIndex != null && brandBreakerIndex < posts.size) {
        {
            // This leading block sets no key, so its rows fall back to position-based keys.
            items(count = brandBreakerIndex) { index ->
                AnimatedVisibility(
                    visible = gridTopReady.value,
                    modifier = Modifier.UiTracking(
                        testTag = "activities_grid_thumbnail_$index",
                        trackingAttrs = mapOf("componentType" to "Image", "componentName" to "LtkHeroImageThumbnail", "screenName" to "FollowersScreen", "position" to "${index}")
                    ),
                    enter = slideInVert(500)
                ) {
                    ActivitiesGridComposable(vm, index)
                }
            }
            item(span = StaggeredGridItemSpan.FullLine) {
                AnimatedVisibility(
                    visible = gridMiddleReady.value,
                    enter = slideInVert(500)
                ) {
                    BrandBreakerComposable(vm.brandBreakerState)
                }
            }
            // Items after the brand breaker continue the post indices from brandBreakerIndex
            items(
                count = posts.size - brandBreakerIndex,
                key = { index ->
                    val postIndex = index + brandBreakerIndex
                    staggeredItemKey(
                        postIndex,
                        posts.getOrNull(postIndex)?.ltkHeroImageState?.value?.ltkWithPublisher?.value?.ltk?.id
                    )
                }
            ) { index ->
                val postIndex = index + brandBreakerIndex
                AnimatedVisibility(
                    visible = gridBottomReady.value,
                    modifier = Modifier.UiTracking(
                        testTag = "activities_grid_thumbnail_$postIndex",
                        trackingAttrs = mapOf("componentType" to "Image", "componentName" to "LtkHeroImageThumbnail", "screenName" to "FollowersScreen", "position" to "${postIndex}")
                    ),
                    enter = slideInVert(500)
                ) {
                    ActivitiesGridComposable(vm, postIndex)
                }
            }
        }
    } else {
        {
            items(
                count = posts.size,
                key = { index ->
                    staggeredItemKey(
                        index,
                        posts.getOrNull(index)?.ltkHeroImageState?.value?.ltkWithPublisher?.value?.ltk?.id
                    )
                }
            ) { index ->
                AnimatedVisibility(
                    visible = gridTopReady.value,
                    enter = slideInVert(500),
                    modifier = Modifier.UiTracking(
                        testTag = "activities_grid_thumbnail_$index",
                        trackingAttrs = mapOf("componentType" to "Image", "componentName" to "LtkHeroImageThumbnail", "screenName" to "FollowersScreen", "position" to "${index}")
                    )
                ) {
                    ActivitiesGridComposable(vm, index)
                }
            }
        }
    }

private fun LazyStaggeredGridScope.homeContinuationLoadingCue(state: FollowingScreenVM) {
    // The row is added even when nothing is loading, and AnimatedVisibility keeps it empty.
    // Loading counts only outside a pull refresh, while a fetch runs and items are already
    // visible, so the first page never shows this cue.
    item(span = StaggeredGridItemSpan.FullLine) {
        // Show the cue only while more activities are loading below already visible items
        val isLoading = !state.isRefresh.value &&
            state.activitiesFetcher.isFetching.value &&
            state.activitiesFetcher.state.isVisible.value &&
            state.activitiesFetcher.state.items.isNotEmpty()
        // SideEffect writes after each successful composition, so the shared staticLoaderState's
        // visible and playing flags always match the last computed isLoading.
        SideEffect {
            state.staticLoaderState.isLoaderVisible.value = isLoading
            state.staticLoaderState.isPlaying.value = isLoading
        }
        AnimatedVisibility(visible = isLoading) {
            StaticLoader(state.staticLoaderState)
        }
    }
}

@Composable
private fun AnimatedVisibilityScope.HomeContinuationLoadingCueContent(
    vm: FollowingScreenVM,
) {
    // A fixed 76 dp slot with 8 dp of top padding, holding the loader driven by the same
    // staticLoaderState.
    Box(
        modifier =
            Modifier
                .UiTracking(
                    testTag = "home_continuation_loader",
                    trackingAttrs = mapOf("objectType" to "Loader", "eventContext" to "Loader", "screenName" to "FollowingScreen"),
                )
                .fillMaxWidth()
                .height(76.dp)
                .padding(top = 8.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        LoaderComposable(loaderState = vm.staticLoaderState)
    }
}

/**
 * Row 2 holds the brand breaker, and posts from row 3 onward shift back by one. With 5 rows the
 * list shows posts 0 and 1, the breaker, then posts 2 and 3. The number of rows equals the post
 * count.
 */
private fun LazyStaggeredGridScope.activitiesListContent(
    vm: FollowingScreenVM,
) {
    val list = vm.activitiesFetcher.fetchPosts.ltkHeroImageStates.toList()
    items(
        count = list.size,
        key = {
            staggeredItemKey(
                it,
                list.getOrNull(it)?.ltkHeroImageState?.value?.ltkWithPublisher?.value?.ltk?.id,
            )
        },
        span = { StaggeredGridItemSpan.FullLine },
    ) {
        AnimatedVisibility(
            visible = list.isNotEmpty(),
            enter = slideInVert(duration = 500),
        ) {
            if (it == 2) {
                BrandBreakerComposable(vm.brandBreakerState)
            } else {
                BoxWithConstraints(
                    modifier =
                        Modifier.UiTracking(
                            testTag = "activities_list_hero_image_$it",
                            trackingAttrs = mapOf("objectType" to "Image", "eventContext" to "LtkHeroImage", "screenName" to "FollowersScreen", "itemIndex" to "${it}"),
                        ),
                ) {
                    // Items after the brand breaker slot shift back by one.
                    ActivitiesListItemComposable(vm, it.takeIf { it >= 2 }?.dec() ?: it, maxWidth)
                }
            }
        }
    }
}

internal fun buildHomeFeedBreakerTypes(
    selectedSegment: HomeFeedSegment,
    followedPublishersCount: Int,
    creatorChatCandidatesCount: Int,
    genChatDiscoverEntryPointsEnabled: Boolean,
): List<BreakerType> =
    buildList {
        // The order of the list is the order handed to the scheduler. Recommended adds at most one
        // chat breaker first, then brand, creator recommendations, video recommendations and
        // trending products. Following adds the middle three, an Interest adds only the brand
        // breaker, and Edit adds none.
        when (selectedSegment) {
            HomeFeedSegment.Recommended -> {
                // Both bounds are strict. With the flag on, 4 followed publishers choose the
                // gen-chat breaker, while 5 or more fall through to the creator-chat check, which
                // needs at least 3 candidates. With 7 follows and 2 candidates, neither chat
                // breaker is added.
                val shouldShowGenChatBreaker = followedPublishersCount < 5 && genChatDiscoverEntryPointsEnabled
                val shouldShowFollowedCreatorChatDiscovery = creatorChatCandidatesCount >= 3

                if (shouldShowGenChatBreaker) {
                    add(BreakerType.GEN_CHAT_OBSESSION_BREAKER)
                } else if (shouldShowFollowedCreatorChatDiscovery) {
                    add(BreakerType.CREATOR_CHAT_CARDS_BREAKER)
                }
                add(BreakerType.BRAND_BREAKER)
                add(BreakerType.CREATOR_RECS_BREAKER)
                add(BreakerType.VIDEO_RECS_BREAKER)
                add(BreakerType.TRENDING_PRODUCTS_BREAKER)
            }

            HomeFeedSegment.Following -> {
                add(BreakerType.BRAND_BREAKER)
                add(BreakerType.CREATOR_RECS_BREAKER)
                add(BreakerType.VIDEO_RECS_BREAKER)
            }

            is HomeFeedSegment.Interest -> {
                add(BreakerType.BRAND_BREAKER)
            }

            HomeFeedSegment.Edit -> Unit
        }
    }

private fun LazyStaggeredGridScope.iosParityActivitiesListContent(
    vm: FollowingScreenVM,
) {
    val list = vm.activitiesFetcher.fetchPosts.ltkHeroImageStates.toList()
    val segmentKey = if (vm.isAllSegmentSelected()) "home-for-you" else "home-following"
    // A missing user or missing settings counts as 0 follows, which meets the under-5 condition
    // for the gen-chat breaker.
    val followedPublishersCount = User.currentUser?.accountSettings?.followedPublishersCount ?: 0
    // This counts distinct non-blank profile ids of followed creators with chat activated, so a
    // creator listed twice counts once toward the threshold of 3.
    val creatorChatCandidatesCount =
        vm.influencerFetcher.state.items
            .asSequence()
            .map { it.publisher.profile }
            .filter { it.hasActivatedChat == true }
            .map { it.id }
            .filter { it.isNotBlank() }
            .distinct()
            .count()
    val breakerTypes =
        buildHomeFeedBreakerTypes(
            selectedSegment = vm.getSelectedSegment(),
            followedPublishersCount = followedPublishersCount,
            creatorChatCandidatesCount = creatorChatCandidatesCount,
            genChatDiscoverEntryPointsEnabled = IsFeatureFlag.genChatDiscoverEntryPointsEnabled(),
        )
    // No scheduler exists when the type list is empty, as for Edit, and every row then gets a null
    // breaker.
    val scheduler =
        breakerTypes.takeIf { it.isNotEmpty() }?.let {
            BreakerScheduler(it)
        }
    // The debug mode that shows every breaker applies only on the All segment.
    val showAllHomeFeedBreakersDebug =
        vm.isAllSegmentSelected() &&
            IsFeatureFlag.debugShowAllHomeFeedBreakersAfterPostThree()
    // A fixed order handed to HeroItemAndBreaker as breakerOrder, independent of the types chosen
    // above.
    val iosOrder =
        listOf(
            BreakerType.GEN_CHAT_OBSESSION_BREAKER,
            BreakerType.CREATOR_CHAT_CARDS_BREAKER,
            BreakerType.GEN_CHAT_BREAKER,
            BreakerType.BRAND_BREAKER,
            BreakerType.CREATOR_RECS_BREAKER,
            BreakerType.VIDEO_RECS_BREAKER,
            BreakerType.TRENDING_PRODUCTS_BREAKER,
        )
    BreakerDebugTrace.log(
        mapOf(
            "isAllSegment" to vm.isAllSegmentSelected(),
            "isFollowingSegment" to vm.isFollowingSegmentSelected(),
            "breakerTypes" to breakerTypes.joinToString(",") { it.name.lowercase() },
            "heroStatesCount" to list.size,
        ),
    )
    // Activities indexed by LTK id, built once outside the item content.
    val activitiesById =
        vm.activitiesFetcher.state.items.associateBy {
            (it.item.value as ExactSimilarProductsVM).ltkWithPublisher.ltk.id
        }
    // Each post is a full-line row keyed by index and LTK id, and its breaker comes from the
    // scheduler at the same index. All rows share the activity map, in which a repeated LTK id
    // keeps its last entry.
    items(
        count = list.size,
        key = { index ->
            staggeredItemKey(
                index,
                list.getOrNull(index)?.ltkHeroImageState?.value?.ltkWithPublisher?.value?.ltk?.id,
            )
        },
        span = { StaggeredGridItemSpan.FullLine },
    ) { index ->
        val breaker = scheduler?.breakerAt(index)
        // visible is always true for a built row, because rows exist only when the list is
        // non-empty.
        AnimatedVisibility(
            visible = list.isNotEmpty(),
            enter = slideInVert(duration = 500),
        ) {
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .UiTracking(
                            testTag = "activities_list_hero_image_$index",
                            trackingAttrs = mapOf("objectType" to "Image", "eventContext" to "LtkHeroImage", "screenName" to "FollowingScreen", "itemIndex" to "${index}"),
                        ),
            ) {
                // storeSlug carries home-for-you or home-following, depending on the selected
                // segment.
                HeroItemAndBreaker(
                    viewModel = vm,
                    activitiesById = activitiesById,
                    breaker = breaker,
                    index = index,
                    itemCount = list.size,
                    showAllBreakers = showAllHomeFeedBreakersDebug,
                    breakerOrder = iosOrder,
                    storeSlug = segmentKey,
                )
            }
        }
    }
}

// region SearchBar
@Composable
private fun SearchBar(state: FollowingScreenVM) {
    // Wraps the following search composable in a tracked column.
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.UiTracking(testTag = "search_bar", trackingAttrs = mapOf("type" to "SearchBar", "tag" to "SearchBar", "resource" to "FollowersScreen")),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            BaseSearchComposable(state.followingSearch)
        }
    }
}

// endregion SearchBar

// region Run-Extensions


/**
 * Check and fetches recommended posts if required
 *
 */
fun fetchRecommendedIfNeeded(state: FollowingScreenVM): Boolean {
    // Seven inputs decide the fetch, including whether recommended items are still empty, whether
    // the activities pages are done and whether this is the first fetch. Returns true only when it
    // started fetchRecommendedData.
    if (
        shouldFetchHomeRecommendedCarousels(
            state.recommendedFetcher.state.items.isEmpty(),
            state.isFollowingSegmentSelected(),
            state.isAllSegmentSelected(),
            state.activitiesFetcher.fetchPosts.isDone(),
            state.isAllSegmentSelected() && state.isNonFollowingSegmentConfirmedEmpty(),
            state.hasRenderedFeedContent,
            state.activitiesFetcher.fetchPosts.isFirstFetch,
        )
    ) {
        state.recommendedFetcher.fetchRecommendedData()
        return true
    }

    return false
}

fun fetchNextPageActivitiesIfNeeded(state: FollowingScreenVM) {
    val renderedFeedCount = state.renderedFeedCount
    val isFetchingActivities = state.activitiesFetcher.isFetching.value
    // Fetches the next page only when no fetch is running, paging is not done and fewer than 300
    // items have rendered. With 120 rendered and the fetcher idle, it logs /scroll/feed and
    // fetches, then checks the recommended carousels once that fetch completes. At 300 or more,
    // meta.next is cleared and only the recommended check runs. Below 300 while fetching or done,
    // nothing happens.
    val shouldFetchNextActivitiesPage = !state.activitiesFetcher.isFetching.value &&
        !state.activitiesFetcher.fetchPosts.isDone() &&
        renderedFeedCount < 300

    // The trace records the inputs and the decision before acting. isFetching here holds the same
    // value that was read for the decision.
    BreakerDebugTrace(
        mapOf(
            "renderedFeedCount" to renderedFeedCount,
            "isFetching" to isFetchingActivities,
            "isDone" to state.activitiesFetcher.fetchPosts.isDone(),
            "willFetch" to shouldFetchNextActivitiesPage
        )
    )

    if (shouldFetchNextActivitiesPage) {
        Eventing.logEventAction("/scroll/feed")
        state.activitiesFetcher.fetchData {
            fetchRecommendedIfNeeded(state)
        }
    } else {
        if(renderedFeedCount >= 300) {
            // Stop fetching more feed/activities once the cap of 300 is reached
            state.activitiesFetcher.fetchPosts.meta.next = null
            fetchRecommendedIfNeeded(state)
        }
    }
}


// endregion Run-Extensions

// region Banner
@Composable
fun BannerComposable(state: FollowingScreenVM) {
    Box(
        modifier = Modifier.UiTracking(testTag = "banner", trackingAttrs = mapOf("tag" to "ltk-banner", "resource" to "FollowersScreen", "type" to "Banner")),
        contentAlignment = Alignment.TopStart
    ){
        // The inner call names its argument vm, which matches the imported banner composable and
        // not this state-based one, so this function does not call itself.
        BannerComposable(vm = state.bannerVM)
    }
}

// endregion banner

// region InfluencerCarousel
@Composable
fun InfluencerCarouselComposable(state: FollowingScreenVM) {
    Box(
        modifier = Modifier.UiTracking(
            testTag = "influencer_carousel",
            trackingAttrs = mapOf("type" to "Carousel", "resource" to "FollowingScreen", "tag" to "ltk-carousel"),
            ),
        contentAlignment = Alignment.TopStart
    )  {
        // The carousel reads the influencer fetcher's state directly.
        ProfileAvatarCarouselComposable(state.influencerFetcher.state, false)
    }
}

// endregion InfluencerCarousel

@Composable
internal fun ActivitiesListItemComposable(
    vm: FollowingScreenVM,
    index : Int,
    width: Dp
){
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The header and hero appear only when a hero state exists at this index. A missing
        // profile id becomes an empty string, and a missing profile falls back to ProfileLegacy().
        vm.activitiesFetcher.fetchPosts.ltkHeroImageStates.getOrNull(index)?.postV3?.let { postV3State ->
            // Creator header for the post, with a follow button backed by the screen's delegate
            val profile = remember {
                // Because remember has no keys, this ProfileVM is built once per slot and is not
                // rebuilt if a different post later lands at this index. The follow button reads
                // its follow state from the publisher's profile.
                mutableStateOf(
                    ProfileVM(
                        id = postV3State.value.profile?.id ?: "",
                        followButtonVM = FollowButtonVM.create(
                            cacheKey = postV3State.value.profile?.id ?: "",
                            followPublisherLEGACYDelegate = vm.delegate,
                            publisher = mutableStateOf(
                                Publisher(postV3State.value.profile?.toLegacy() ?: ProfileLegacy())
                            ),
                        )
                    )
                )
            }
            ProfileComposable(state = profile)
            // ShowHero gets the shared video content, this index and startIndex 0, and it is
            // marked as an activity.
            ShowHero(
                videoContent = vm.videoContent,
                index = index,
                post = postV3State.value,
                width = width,
                startIndex = 0,
                isActivity = true
            )
        }
        // The paid-links label is right-aligned and shown only when ABTest.removeMPC is true.
        if(ABTest.removeMPC){
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp, vertical = 10.dp)
                    .align(Alignment.End),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = stringResource(id = R.string.paid_links),
                    style = LtkThemeTypography.bodySmall
                        .mergeFontWeight(FontWeight.Light)
                        .mergeColor(RunwayColors.uiGrey300)
                        .mergeFontSize(tinyTextSize)
                        .mergeTextAlign(TextAlign.End)
                )
            }
        }
        // Activity items are read at the same index as the hero states, so the carousel pairs with
        // the post above only while both lists stay aligned. With no item at this index, no
        // carousel is shown.
        vm.activitiesFetcher.state.items.getOrNull(index)?.let {
            ExactSimilarProductCarouselComposable(it)
        }
        // A fixed 32 dp gap follows each entry.
        Spacer(Modifier.height(32.dp))
    }
}

@Composable
private fun ActivitiesGridComposable(
    vm: FollowingScreenVM,
    index : Int
){
    // Grid cells delegate to the shared staggered LTK item, passing the activities fetcher, the
    // navigation delegate and the index.
    StaggeredGridLtkItemComposable(vm.activitiesFetcher, vm.delegate, index)
}

@Composable
private fun ExactSimilarProductCarouselComposable(vm: ActivityVM) {
    Box(
        modifier = Modifier.UiTracking(testTag = "product_carousel", trackingAttrs = mapOf("type" to "Carousel", "elementId" to "ltk-carousel", "titleScreen" to "FollowersScreen")),
        contentAlignment = Alignment.TopStart
    ) {
        ProductCarouselComposable(state = (vm.item.value as ExactSimilarProductsVM).productCarouselState)
    }
}

/**
 *  Shows the recommended carousel at [index] and logs its recommended profile once.
 */
@Composable
private fun RecommendedCarouselsComposable(vm: FollowingScreenVM, index: Int) {
    // A constant key runs the effect once each time this item enters composition, so lazy rows
    // that scroll away and back launch it again. The AppConfig check keeps each profile id logged
    // only once. getOrNull already yields null for a bad index, and the catch logs any other
    // exception under the same message.
    LaunchedEffect(key1 = 0) {
        try {
            val result = vm.recommendedFetcher.state.items.getOrNull(index)?.profileVM?.followButtonVM?.publisher?.value?.profile?.id
            result?.let {
                if (AppConfig.hasProfileIdNotBeenLogged(profileId = it)) {
                    EventTrackingManager.recommendationProfile(
                        page = "Feed",
                        profileId = it
                    )
                    AppConfig.saveProfileAsLogged(id = it)
                }
            }
        } catch (e: Exception) {
            Timber.d("index out of range")
        }
    }

    Box(modifier = Modifier.UiTracking(testTag = "recommended_carousels", trackingAttrs = mapOf("type" to "List", "elementId" to "RecommendedCarousels", "titleScreen" to "FollowersScreen"))) {
        // With no recommendation at this index, the box stays empty.
        val item = vm.recommendedFetcher.state.items.getOrNull(index)
        item?.let { RecommendedCarouselComposable(state = it) }
    }
}

@Composable
private fun NewPostsBanner(vm: FollowingScreenVM) {
    // Shown while showNewPostsBanner is true, fading in and out. The click area has no ripple and
    // consumes the banner through the view model.
    AnimatedVisibility(
        visible = vm.showNewPostsBanner.value,
        modifier = Modifier.fillMaxWidth(),
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        Box(
            modifier = Modifier
                .wrapContentSize()
                .clickable(indication = null, interactionSource = remember { MutableInteractionSource() }) {
                    handleNewPostsBannerClick(vm)
                }
        ) {
            Box(
                modifier = Modifier
                    .wrapContentSize()
                    .align(Alignment.Center)
                    .padding(dimensionResource(id = R.dimen.y6))
                    .background(Color(0xFF151515), shape = RoundedCornerShape(dimensionResource(id = R.dimen.y2)))
            ) {
                Row(
                    modifier = Modifier
                        .wrapContentSize()
                        .align(Alignment.Center)
                        .padding(vertical = dimensionResource(id = R.dimen.y1), horizontal = dimensionResource(id = R.dimen.y3))
                ) {
                    androidx.compose.material.Text(
                        modifier = Modifier
                            .wrapContentSize()
                            .align(Alignment.CenterVertically)
                            .padding(end = 2.dp),
                        text = getString(string = stringResource(id = R.string.x555)),
                        fontFamily = ralewayFontFamily,
                        fontWeight = FontWeight.W500,
                        color = Color.White,
                        fontSize = 14.sp
                    )
                    Image(
                        modifier = Modifier
                            .padding(end = 2.dp, top = 1.dp)
                            .align(alignment = Alignment.CenterVertically),
                        painter = painterResource(id = R.drawable.new_posts_banner_arrow),
                        contentDescription = "chevron"
                    )
                }
            }
        }
    }
}

private fun handleNewPostsBannerClick(vm: FollowingScreenVM) {
    vm.consumeNewPostsBanner()
}

/**
 * Key and preferences file name for the one-time personalized tooltip. Both must stay stable, or
 * users who already dismissed the tooltip would see it again.
 */
private const val PersonalizedFeedTooltipShownKey = "home.personalizedFeedTooltipShown"
private const val HomePreferencesName = "ltk_home_prefs"

/**
 * An extension on AnimatedVisibilityScope, so it can only be called inside AnimatedVisibility
 * content. Modifier order matters: the shadow comes before the clip so it stays outside the
 * rounded shape, and the background follows the clip so it is rounded. clickable precedes padding,
 * so the padded area also takes taps.
 */
@Composable
fun AnimatedVisibilityScope.NewPostsBanner(vm: FollowingScreenVM) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        val t:String = stringResource(R.string.home_feed_new_posts)
        Text(
            text = t,
            modifier = Modifier
                .shadow(4.dp, RoundedCornerShape(20.dp))
                .clip(RoundedCornerShape(20.dp))
                .background(color = TextColors.stronger)
                .clickable { vm.consumeNewPostsBanner() }
                .padding(horizontal = 20.dp, vertical = 10.dp),
            color = RunwayColors.baseWhite,
            fontWeight = FontWeight.SemiBold,
            style = ltkThemeTypography.bodySmall,
        )
    }
}


@Composable
private fun PersonalizedFeedTooltipOverlay() {
    val context = LocalContext.current
    // Prefs are opened once per composition entry, and the initial visibility is read only then. A
    // later change to the stored flag is not noticed until the overlay is composed again.
    val prefs = remember {
        context.getSharedPreferences(HomePreferencesName, Context.MODE_PRIVATE)
    }
    var visible by remember {
        mutableStateOf(!prefs.getBoolean(PersonalizedFeedTooltipShownKey, false))
    }

    // Hides the tooltip and remembers that it has been shown.
    fun dismissTooltip() {
        // apply writes the flag in the background, so later visits start with the tooltip hidden.
        visible = false
        prefs.edit().putBoolean(PersonalizedFeedTooltipShownKey, true).apply()
    }

    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // While shown, this full-size clickable without ripple takes taps over the whole area, so
        // any tap dismisses the tooltip before it reaches the feed below.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { dismissTooltip() },
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            PersonalizedFeedTooltip(onDismiss = { dismissTooltip() })
        }
    }
}

@Composable
private fun PersonalizedFeedTooltip(onDismiss: () -> Unit) {
    Column(
        modifier = Modifier
            .padding(horizontal = 12.dp)
            .padding(top = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Small curved pointer drawn above the tooltip card.
        Box(
            modifier = Modifier
                .offset(x = 5.dp)
                .size(width = 28.dp, height = 10.dp)
                .clip(GenericShape { size, _ ->
                    moveTo(0f, size.height)
                    // The path starts at the bottom-left, curves up to the top at half the width
                    // and back down to the bottom-right. Its control points lie on the bottom edge
                    // at a quarter and three quarters of the width, so on the 28 by 10 dp box the
                    // tip sits 14 dp across at the top.
                    quadraticBezierTo(size.width * 0.25f, size.height, size.width * 0.5f, 0f)
                    quadraticBezierTo(size.width * 0.75f, size.height, size.width, size.height)
                    close()
                })
                .background(RunwayColors.baseWhite)
        )

        // The shadow is drawn without clipping so it falls outside the card, and the separate clip
        // then rounds the white background to 12 dp.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 8.dp,
                    shape = RoundedCornerShape(12.dp),
                    clip = false
                )
                .clip(RoundedCornerShape(12.dp))
                .background(RunwayColors.baseWhite)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives the title all the width left after the 16 dp spacer and the 24
                // dp close button, which keeps the button at the end.
                Text(
                    text = stringResource(R.string.home_personalized_feed_tooltip_title),
                    modifier = Modifier.weight(1f),
                    style = ltkThemeTypography.titleSmall.mergeFontWeight(FontWeight.SemiBold)
                        .mergeColor(TextColors.stronger)
                )
                Spacer(modifier = Modifier.size(16.dp))
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier.size(24.dp)
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_close_filled),
                        contentDescription = stringResource(R.string.dialog_action_close),
                        tint = TextColors.weaker
                    )
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = stringResource(R.string.home_personalized_feed_tooltip_body),
                style = ltkThemeTypography.bodySmall.mergeColor(Color.Gray)
            )
        }
    }
}

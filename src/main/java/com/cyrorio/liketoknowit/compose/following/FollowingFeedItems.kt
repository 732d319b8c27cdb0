/*
 * Building blocks of the home following feed: layout constants and preference lookups, the section
 * title, the next-page loader, the empty state, the recommended creators section, one post cell of
 * the grid, and the slot shown when there is no post. FollowingScreenVM carries the shared state:
 * which segments exist and which is selected, plus the recommended creators fetcher. A post cell
 * writes its click handler and quick-follow state into its LtkHeroImageVM on every composition.
 * Tapping a cell posts an LtkSelectedEvent on MainBus for whoever opens posts.
 */
package com.cyrorio.liketoknowit.compose.following

import android.content.Intent
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.AuthActivity
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.compose.following.interfaces.IFollowingType
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.LtkHeroImageComposableItemContent
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.LoaderComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.compose.posts.FetchPosts
import com.cyrorio.liketoknowit.compose.recommendedcarousel.RecommendedCarouselComposable
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.utilities.MainBus

import timber.log.Timber

/** Spacing of the home feed's grid slots. */
object Dimens {
    val paddingMedium: Dp = 16.dp
}

/** Width of the screen the feed is laid out in. */
val availableScreenWidth: Dp
    /**
     * This is the whole screen's width from the current Configuration, not the width of the
     * composable that reads it; reading it in composition picks up configuration changes.
     */
    @Composable get() = LocalConfiguration.current.screenWidthDp.dp

/** Raleway, the font of the new-posts banner. */
val ralewayFontFamily: FontFamily = FontFamily(Font(R.font.raleway_medium, FontWeight.W500))

/** The text of a string that the caller has already resolved from its resource. */
fun getString(string: String): String = string

/** Debug log of the home feed, tagged per call. */
object DbgHub {
    /**
     * Logs at warn level under the given tag through Timber, so it prints only where a Timber tree
     * is planted.
     */
    fun w(tag: String, message: String) {
        Timber.tag(tag).w(message)
    }
}

/** Settings of the feed that live in the app's shared preferences. */
object Kotlin {
    /**
     * Each call reads the application context's preferences file with no caching, and returns
     * defaultMillis when the key has never been written.
     */
    object SharedPreferences {
        private const val PREFS_NAME = "ltk_home_prefs"
        private const val KEY_PAGING_DEBOUNCE_TIME = "home.pagingDebounceTime"

        /** How long (ms) the feed waits for a next page before showing its loading divider. */
        fun getPagingDebounceTime(defaultMillis: Long): Long =
            com.cyrorio.liketoknowit.app.RsApplication.appContext
                .getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
                .getLong(KEY_PAGING_DEBOUNCE_TIME, defaultMillis)
    }
}

/** Texts of the feed's section titles. */
enum class LtkTextSource(@StringRes val resId: Int) {
    /**
     * The only title here is For You, which is shown above the recommended creators.
     */
    forYou(R.string.for_you);

    val text: String
        /**
         * Resolved from resources during composition, so it follows the current locale.
         */
        @Composable get() = stringResource(resId)
}

/**
 * True while the feed's newest page is still coming in: its last post's hero image has not loaded
 * yet.
 */
fun List<FetchPosts.PostState>.isFeedNextPageLoading(): Boolean =
    lastOrNull()?.ltkHeroImageState?.value?.isImageLoaded?.value == false

/** A full-width section title of the feed. */
@Composable
fun SectionTitleComposable(title: String, modifier: Modifier = Modifier) {
    Text(
        text = title,
        modifier = modifier
            .UiTracking(
                testTag = "section_title",
                trackingAttrs = mapOf("objectType" to "Text", "componentName" to "SectionTitle", "screenName" to "FollowingScreen"),
            )
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 12.dp),
        style = ltkThemeTypography.titleMedium
            .mergeFontWeight(FontWeight.SemiBold)
            .mergeColor(TextColors.stronger),
    )
}

/** The loader shown below the feed while its next page loads. */
@Composable
fun StaticLoader(loaderState: LoaderVM) {
    // The box is 16 dp taller than the loader and has 12 dp of bottom padding, so a 40 dp loader
    // sits in a 56 dp box, 12 dp above its bottom edge and 4 dp below its top.
    Box(
        modifier = Modifier
            .UiTracking(
                testTag = "static_loader",
                trackingAttrs = mapOf("objectType" to "Loader", "componentName" to "StaticLoader", "screenName" to "FollowingScreen"),
            )
            .fillMaxWidth()
            .height(loaderState.loaderSize + 16.dp)
            .background(Color.Transparent)
            .padding(bottom = 12.dp),
        contentAlignment = Alignment.BottomCenter,
    ) {
        LoaderComposable(loaderState = loaderState)
    }
}

/**
 * Empty state of the feed: on Following, nobody is followed yet, with a button to the For You
 * feed; on the other segments, no posts came back.
 */
@Composable
fun EmptyFollowingComposable(state: FollowingScreenVM) {
    // Read once per composition; the texts and the button all follow this one value.
    val isFollowing = state.isFollowingSegmentSelected()
    Column(
        modifier = Modifier
            .UiTracking(
                testTag = "empty_following",
                trackingAttrs = mapOf("objectType" to "EmptyState", "componentName" to "EmptyFollowing", "screenName" to "FollowingScreen"),
            )
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The Following segment gets the nobody-followed title; every other segment reuses the
        // no-results-found text.
        Text(
            text = stringResource(
                if (isFollowing) R.string.consumer_friends_empty_following else R.string.search_no_results_found
            ),
            textAlign = TextAlign.Center,
            style = ltkThemeTypography.titleMedium
                .mergeFontWeight(FontWeight.SemiBold)
                .mergeColor(TextColors.stronger),
        )
        if (isFollowing) {
            Spacer(Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.consumer_profile_self_empty_creators_subtitle),
                textAlign = TextAlign.Center,
                style = ltkThemeTypography.bodyMedium.mergeColor(TextColors.weak),
            )
            // indexOf gives -1 when the segment list has no Recommended entry.
            val forYouIndex = state.segments.indexOf(HomeFeedSegment.Recommended)
            // Without a For You chip there is nowhere to send the user, so no button is shown.
            if (forYouIndex >= 0) {
                Spacer(Modifier.height(16.dp))
                // The index is captured at composition, so a tap selects the position For You had
                // when this last composed.
                LTKButton(
                    text = stringResource(R.string.for_you),
                    onClick = { state.selectSegment(forYouIndex) },
                )
            }
        }
    }
}

/**
 * The recommended creators between the feed's first posts and the rest: asks for them when the
 * feed wants them, then shows one carousel per recommended creator.
 */
@Composable
fun Recommended(state: FollowingScreenVM) {
    // Keyed on Unit, the request runs once when this enters composition and is not repeated on
    // recomposition; it is launched before the empty check, so it still runs while nothing is
    // shown.
    LaunchedEffect(Unit) {
        fetchRecommendedIfNeeded(state)
    }
    // This is a copied snapshot of the fetcher's items; while it is empty, neither the title nor
    // any carousel is drawn.
    val recommendations = state.recommendedFetcher.state.items.toList()
    if (recommendations.isEmpty()) return
    Column(
        modifier = Modifier
            .UiTracking(
                testTag = "recommended_divider",
                trackingAttrs = mapOf("objectType" to "List", "componentName" to "Recommended", "screenName" to "FollowingScreen"),
            )
            .fillMaxWidth(),
    ) {
        SectionTitleComposable(title = LtkTextSource.forYou.text)
        recommendations.forEach { RecommendedCarouselComposable(state = it) }
    }
}

/**
 * One post of the feed's grid: sizes its hero image to the cell, opens the post on tap (at most
 * once a second), follows its creator through [baseNavigationVM] from the quick-follow avatar, and
 * records the post with the feed's item tracker when it first shows.
 */
@Composable
fun ExtractLtkHeroState(
    ltkHeroImageState: MutableState<LtkHeroImageVM>,
    baseNavigationVM: IFollowingType?,
    availableScreenWidth: Dp,
    brandFeedDebugPosition: Int,
    segment: HomeFeedSegment,
    rey24ItemTracker: PostEngagementTracker,
    modifier: Modifier = Modifier,
) {
    val imageState = ltkHeroImageState.value
    val ltkId = imageState.ltkWithPublisher.value.ltk.id
    // The earliest time the next tap may act, kept across recompositions; it starts at 0, so the
    // first tap always acts.
    val lastClickAt = remember { mutableLongStateOf(0L) }
    // Keyed on the post id, so the impression is recorded again only when the cell shows another
    // post or re-enters composition; blank ids are skipped.
    LaunchedEffect(ltkId) {
        if (ltkId.isNotBlank()) rey24ItemTracker.recordImpression(ltkId)
    }
    BoxWithConstraints(
        modifier = modifier.UiTracking(
            testTag = "feed_grid_item_$brandFeedDebugPosition",
            trackingAttrs = mapOf(
                "objectType" to "Image",
                "componentName" to "LtkHeroImage",
                "screenName" to "FollowingScreen",
                "moduleName" to segment.uiComponentModuleName,
                "position" to "$brandFeedDebugPosition",
            ),
        ),
    ) {
        // An unbounded cell (no width from the grid) falls back to the screen's width.
        val cellWidth = if (constraints.hasBoundedWidth) maxWidth else availableScreenWidth
        // remember is used here for its side effect: the hero image is resized only when the state
        // or the cell width changes, not on every recomposition.
        remember(imageState, cellWidth) { setLtkHeroImageDimensions(imageState, cellWidth) }
        // Reassigned on each composition, so the handler always posts the current post and
        // position.
        imageState.onClick = {
            if (System.currentTimeMillis() >= lastClickAt.longValue) {
                // A tap at 5000 ms moves the gate to 6000 ms; a tap at 5500 ms is ignored, and one
                // at 6000 ms or later acts again.
                lastClickAt.longValue = System.currentTimeMillis() + 1_000
                MainBus.sBus.post(LtkSelectedEvent(imageState.ltkWithPublisher.value, postIndex = brandFeedDebugPosition))
            }
        }
        // Rebuilt on each composition from the current post and navigation model.
        imageState.quickFollowState = createQuickFollowState(imageState.ltkWithPublisher.value, baseNavigationVM)
        LtkHeroImageComposableItemContent(imageState).ItemContent()
    }
}

/**
 * A grid slot without a post: a Log in button for a signed-out user; a signed-in user gets a
 * button that reloads the feed instead.
 */
@Composable
fun LoginButtonComposable(
    modifier: Modifier = Modifier,
    availableScreenWidth: Dp,
    baseNavigationVM: IFollowingType?,
) {
    val context = LocalContext.current
    // A missing current user counts as signed out; the check is made when the slot composes, not
    // when it is tapped.
    val isLoggedIn = User.getCurrentUser()?.isLoggedIn() == true
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // The button fills the slot but is capped at the screen width passed in.
        LTKButton(
            text = stringResource(if (isLoggedIn) R.string.refresh else R.string.log_in),
            onClick = {
                if (isLoggedIn) {
                    // With no navigation model, a signed-in tap does nothing.
                    baseNavigationVM?.requestDataRefresh()
                } else {
                    // Opens sign-in as a new activity from the composition's context.
                    context.startActivity(Intent(context, AuthActivity::class.java))
                }
            },
            modifier = Modifier
                .widthIn(max = availableScreenWidth)
                .fillMaxWidth(),
        )
    }
}

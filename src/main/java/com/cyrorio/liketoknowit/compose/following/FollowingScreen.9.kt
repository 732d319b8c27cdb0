package com.cyrorio.liketoknowit.compose.following

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.banner.BannerComposable
import com.cyrorio.liketoknowit.compose.following.breakers.BreakerDebugTrace
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import com.cyrorio.liketoknowit.compose.following.viewmodels.shouldFetchHomeRecommendedCarousels
import com.cyrorio.liketoknowit.compose.profileavatarcarousel.ProfileAvatarCarouselComposable
import com.cyrorio.liketoknowit.compose.search.BaseSearchComposable
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

// region SearchBar
@Composable
private fun SearchBar(state: FollowingScreenVM) {
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.UiTracking("search_bar", type = "SearchBar", tag = "SearchBar",resource = "FollowersScreen"),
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
    // Arguments are positional and must keep the parameter order of
    // shouldFetchHomeRecommendedCarousels. The fifth is true only on the All segment with the
    // non-following segment confirmed empty.
    if (
        shouldFetchHomeRecommendedCarousels(
            state.recommendedFetcher.state.items.isEmpty(),
            state.isFollowingSegmentSelected(),
            state.isAllSegmentSelected(),
            state.activitiesFetcher.fetchPosts.isDone,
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
    // A next page is requested only when no fetch is running, the feed is not done, and fewer than
    // 300 items have rendered.
    val shouldFetchNextActivitiesPage = !state.activitiesFetcher.isFetching.value &&
        !state.activitiesFetcher.fetchPosts.isDone &&
        renderedFeedCount < 300

    BreakerDebugTrace(
        mapOf(
            "renderedFeedCount" to renderedFeedCount,
            "isFetching" to isFetchingActivities,
            "isDone" to state.activitiesFetcher.fetchPosts.isDone,
            "willFetch" to shouldFetchNextActivitiesPage
        )
    )

    if (shouldFetchNextActivitiesPage) {
        // Logged only when a page fetch actually starts.
        Eventing.logEventAction("/scroll/feed")
        // The block re-checks recommended carousels after the page request, when the done and
        // first-fetch flags may have changed.
        state.activitiesFetcher.fetchData {
            fetchRecommendedIfNeeded(state)
        }
    } else {
        if(renderedFeedCount >= 300) {
            // Stop fetching more feed/activities once the cap of 300 is reached
            state.activitiesFetcher.fetchPosts.meta.setNext(null)
            // When capped, no page fetch runs to trigger the recommended check in its callback, so
            // it is checked here directly.
            fetchRecommendedIfNeeded(state)
        }
    }
}


// endregion Run-Extensions

// region Banner
@Composable
fun BannerComposable(state: FollowingScreenVM) {
    Box(
        modifier = Modifier.UiTracking("banner", tag = "ltk-banner", resource = "FollowersScreen", type = "Banner"),
        contentAlignment = Alignment.TopStart
    ){
        // The named vm argument resolves this to the imported banner composable, not to this
        // same-named wrapper, so it does not recurse.
        BannerComposable(vm = state.bannerVM)
    }
}

// endregion banner

// region InfluencerCarousel
@Composable
fun InfluencerCarouselComposable(state: FollowingScreenVM) {
    Box(
        modifier = Modifier.UiTracking(
            "influencer_carousel",
            type = "Carousel",
            resource = "FollowingScreen",
            tag = "ltk-carousel",
            ),
        contentAlignment = Alignment.TopStart
    )  {
        ProfileAvatarCarouselComposable(state.influencerFetcher.state, false)
    }
}

// endregion InfluencerCarousel

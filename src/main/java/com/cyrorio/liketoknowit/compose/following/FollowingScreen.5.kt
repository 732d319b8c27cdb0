package com.cyrorio.liketoknowit.compose.following

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalContext
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.posts.FeedPostSaveSyncEffect
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import org.json.JSONObject

@Composable
private fun FollowingPageEffects(vm: FollowingScreenVM) {
    LaunchedEffectRefresh(vm)
    LaunchedEffect(vm.selectedSegmentIndex.intValue) { vm.ensureInitialFeedRequest() }
    LaunchedEffect(Unit) {
        Eventing.trackNavigation("/page/home-feed", "pushed-to", true, emptyMap())
        Eventing.logTrackingEvent("/home/grey-pill/following")
    }
    val activitiesList = vm.activitiesFetcher.state.items
    var homeFeedResultsFired by remember { mutableStateOf(false) }

    // Logs the home feed result count once, when the first items arrive.
    LaunchedEffect(activitiesList.size) {
        // The flag keeps this to a single event even though the effect restarts on every size
        // change. It fires only when items are present, so home_feed_empty is always false here.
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
    LaunchedEffect(Unit) {
        // When a non-Following segment is selected and confirmed empty, this falls back to the
        // AllAccounts page.
        snapshotFlow { !vm.isFollowingSegmentSelected && vm.isNonFollowingSegmentConfirmedEmpty() }
            .collect { nonFollowingConfirmedEmpty ->
                if (nonFollowingConfirmedEmpty) {
                    vm.selectedSegmentIndex.intValue = HomeFeedSegment.AllAccounts.pagerIndex
                }
            }
    }
    LaunchedEffect(Unit) {
        // When the All segment is confirmed empty, this falls back to the Following page.
        snapshotFlow { vm.isAllSegmentSelected && vm.isNonFollowingSegmentConfirmedEmpty() }
            .collect { forYouEmpty ->
                if (forYouEmpty) {
                    vm.selectedSegmentIndex.intValue = HomeFeedSegment.Following.pagerIndex
                }
            }
    }
    LaunchedEffect(Unit) {
        snapshotFlow {
            Pair(
                vm.isFollowingSegmentSelected && !vm.hasRenderedFeedContent && !vm.isRefresh.value &&
                    !vm.activitiesFetcher.isFetching().value,
                vm.recommendedFetcher.state.items.isEmpty(),
            )
        }.collect { (readyForSuggestionCheck, suggestionsEmpty) ->
            if (!readyForSuggestionCheck || vm.followSuggestionsRecordDone) return@collect
            // followSuggestionsRecordDone makes this fire at most once. It is checked only while
            // Following is selected, nothing is rendered, and no refresh or fetch is running.
            if (!vm.prefs.followSuggestionsActivitiesEmpty && suggestionsEmpty) {
                vm.followSuggestionsRecordDone = true
                vm.followSuggestionsActivitiesLoadingDoneEvent()
            }
        }
    }
    val postIdsForReactions =
        vm.activitiesFetcher.fetchPosts.ltkHeroImageStates.mapNotNull { s ->
            s.postV3.value.id.takeIf { it.isNotBlank() }
        }
    FeedPostSaveSyncEffect(
        postIdsForReactions,
        {
            // This re-reads the list when called, not the snapshot captured above.
            vm.activitiesFetcher.fetchPosts.ltkHeroImageStates.mapNotNull { s ->
                s.postV3.value.id.takeIf { it.isNotBlank() }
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
    val segmentSection = if (vm.isAllSegmentSelected) "home-for-you" else "home-following"
    // segmentSection is computed during composition, and the effect reruns only when the index
    // changes.
    LaunchedEffect(vm.selectedSegmentIndex.intValue) {
        Eventing.logTrackingEvent("/home/$segmentSection")
    }
    val gridState = vm.gridState
    LaunchedEffect(gridState) {
        snapshotFlow {
            val info = vm.gridState.layoutInfo
            // With no visible items this reports index 0. For example, an empty grid gives (0, 0).
            val lastVisibleIndex = info.visibleItemsInfo.maxOfOrNull { it.index } ?: 0
            lastVisibleIndex to info.totalItemsCount
        }.collect { (lastVisibleIndex, totalCount) ->
            vm.onLoadMoreTrigger(lastVisibleIndex, totalCount)
        }
    }
    val context = LocalContext.current
    val heroStates = vm.activitiesFetcher.fetchPosts.ltkHeroImageStates
    LaunchedEffect(gridState, heroStates) {
        snapshotFlow {
            vm.gridState.layoutInfo.visibleItemsInfo.map { it.index }
        }.collect { indices ->
            val states = vm.activitiesFetcher.fetchPosts.ltkHeroImageStates
            indices.forEach { index ->
                if (index < states.size) {
                    val post = states[index].postV3.value
                    // add returns false for an id already in postsShownSet, so each post is
                    // reported once per set.
                    if (vm.postsShownSet.add(post.id)) {
                        vm.onFeedPostShown(post, context)
                    }
                }
            }
        }
    }
}

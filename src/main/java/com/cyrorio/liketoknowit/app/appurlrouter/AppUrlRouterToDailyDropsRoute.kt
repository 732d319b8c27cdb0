/*
 * Routes a daily-drops deeplink to a swipeable video feed. It loads the creator buckets,
 * normalizes the creator id from the URL into a match key and looks for a bucket with the same
 * key. A match opens the shared feed at that creator. An unmatched id is checked against the block
 * list, then gets its own one-creator feed, or the first bucket's feed if it has no videos. A
 * missing id opens the first creator. Each screen is shown on the Main dispatcher.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import com.cyrorio.liketoknowit.compose.video.viewmodels.SwipeableVideoFeedVM
import com.cyrorio.liketoknowit.publishers.blockprofile.ProfileBlocker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import models.Profile
import models.VideoAt
import models.dailydrops.DailyDrop
import models.flows.dailydropflow.SingleCreatorDailyDropsFlow
import models.flows.dailydropflows.AllCreatorsDailyDropsVM
import models.flows.video.flows.AllCreatorsVideosFlow
import models.flows.video.flows.SingleCreatorVideosFlow
import org.json.JSONObject

internal suspend fun toDailyDropsRoute(
    creatorsState: AllCreatorsDailyDropsVM,
    creatorsFlow: AllCreatorsVideosFlow,
    appUrl: String,
    referringParams: JSONObject?
) {
    // Ensure creators are loaded so we can target a single bucket
    creatorsState.fetchItems(false, false, true)
    // With no buckets loaded the link is dropped silently, without reporting a failure.
    if (creatorsFlow.creators.value.isEmpty()) return

    // Pull creatorId from deeplink and match buckets by their profile match key
    val creatorIdFromUrl = AppUrlRouter.getDailyDropsTargetProfileId(appUrl)
    val targetKey = creatorIdFromUrl?.let { AppUrlRouter.toDailyDropsProfileMatchKey(it) }

    // Branch order matters: a derived key always searches (-1 if no bucket matches), a null or
    // blank id with no key picks the first bucket, and an id that yields no key is treated as
    // unmatched.
    val targetIndex: Int = when {
        targetKey != null -> creatorsFlow.creators.value.indexOfFirst { bucket ->
            AppUrlRouter.toDailyDropsProfileMatchKey(bucket.profileId) == targetKey
        }
        creatorIdFromUrl.isNullOrBlank() -> 0
        else -> -1
    }

    if (targetIndex < 0) {
        // A blank id that still found no bucket ends here without a failure report.
        if (creatorIdFromUrl.isNullOrBlank()) {
            return
        }
        // The normalized key is preferred over the raw id, so blocking is checked on the same form
        // used for matching.
        val blocked = ProfileBlocker.isBlocked(targetKey ?: creatorIdFromUrl)
        if (blocked) {
            AppUrlRouter.deeplinkFailOrNoHandlers(referringParams)
            return
        }

        val dailyDrop = DailyDrop(targetKey ?: creatorIdFromUrl, 1, "")
        val creatorFlow = SingleCreatorDailyDropsFlow(data = dailyDrop)
        creatorFlow.profileId = targetKey ?: creatorIdFromUrl
        // The state is nullable, so the fetch may be skipped, and videos is read right after this
        // call to choose the branch.
        creatorFlow.state?.fetchItems(Profile(targetKey ?: creatorIdFromUrl), AppUrlRouter.api, false, 20)

        // A creator not in the loaded buckets gets a standalone feed holding only itself.
        if (creatorFlow.videos.value.isNotEmpty()) {
            // Show Daily Drops tab with single creator, position at start
            val flow = AllCreatorsVideosFlow()
            val list = mutableListOf<SingleCreatorVideosFlow>().also { it.add(creatorFlow) }
            flow.updateCreators(list, false)
            val vm = SwipeableVideoFeedVM(flow = flow, referringComponent = "home-feed-daily-drops", referrer = "deeplink")
            vm.profileId = targetKey ?: creatorIdFromUrl
            // The list holds one creator, so creatorIndex 0 is the only valid position.
            flow.updateVideoAt(VideoAt(videoIndex = 0, creatorIndex = 0))
            withContext(Dispatchers.Main) {
                AppUrlRouter.showDailyDropsFeed(vm)
            }
            return
        } else {
            // Fallback: show first creator
            val firstBucket = creatorsState.flow.creators.value.firstOrNull() ?: return
            firstBucket.state?.fetchItems(Profile(firstBucket.profileId), AppUrlRouter.api, false, 20)
            val vm = SwipeableVideoFeedVM(flow = creatorsFlow, referringComponent = "home-feed-daily-drops", referrer = "deeplink")
            vm.profileId = firstBucket.profileId ?: ""
            creatorsFlow.updateVideoAt(VideoAt(videoIndex = 0, creatorIndex = 0))
            withContext(Dispatchers.Main) {
                AppUrlRouter.showFirstCreatorFeed(vm)
            }
            return
        }
    }

    // getOrNull covers an index taken from creatorsFlow being out of range for creatorsState.flow.
    val bucket = creatorsState.flow.creators.value.getOrNull(targetIndex) ?: return
    bucket.state?.fetchItems(Profile(bucket.profileId), AppUrlRouter.api, false, 20)

    val vm = SwipeableVideoFeedVM(flow = creatorsFlow, referringComponent = "home-feed-daily-drops", referrer = "deeplink")
    vm.profileId = bucket.profileId ?: ""
    // For example, targetIndex 2 opens the third creator at its first video.
    creatorsFlow.updateVideoAt(VideoAt(videoIndex = 0, creatorIndex = targetIndex))
    withContext(Dispatchers.Main) {
        AppUrlRouter.showCreatorFeed(vm)
    }
}

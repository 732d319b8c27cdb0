/*
 * Chooses how the watch feed reloads: bandit recommendations first when the load policy and
 * feature flag allow it, otherwise, or when that call fails, the chronological feed.
 */
package com.cyrorio.liketoknowit.watch

import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import common.models.ResponseCode
import common.models.ResponseDataObject
import models.ActivitiesResponse

internal suspend fun WatchTabRootVM.reloadFeedResponse(query: WatchFeedQuery): ResponseDataObject<ActivitiesResponse?> {
    if (!WatchFeedLoadPolicy.shouldTryBanditRecommendationsFirst(
            query,
            IsFeatureFlag.watchBanditRecommendationsEnabled()
        )
    ) {
        return ltksRepository.getWatchTabPostsInChronologicalOrder(query, null)
    }
    val banditResponse = ltksRepository.getWatchBanditRecommendedVideos(query)
    // An Ok code with null data also counts as a failure, so the bandit response is returned only
    // when it carries data.
    if (banditResponse.responseCode == ResponseCode.Ok && banditResponse.data != null) {
        return banditResponse
    }
    // Fall back to the chronological feed when the recommendations call fails.
    return ltksRepository.getWatchTabPostsInChronologicalOrder(query, null)
}

/*
 * Starts avatar preloading for two daily drop states using the fragment's api, then has the passed
 * flow check its status.
 */
package com.cyrorio.liketoknowit.publishers

import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import kotlin.jvm.internal.Ref
import models.flows.dailydropflow.SingleCreatorDailyDropsFlow
import models.flows.dailydropflow.viewmodels.SingleCreatorDailyDropsVM

internal suspend fun PublisherViewerFragment.preloadDailyDropAvatars(
    dailyDropItemsState: Ref.ObjectRef<SingleCreatorDailyDropsFlow>,
    dailyDrop: SingleCreatorDailyDropsFlow
) {
    (dailyDropItemsState.element.state as? SingleCreatorDailyDropsVM)?.preloadAvatarData(api)
    // Unlike the stored state, which is preloaded only as a SingleCreatorDailyDropsVM, this state
    // also gets the network-cache flag.
    dailyDrop.state?.preloadAvatarData(api, IsFeatureFlag.useNetworkCache())
    dailyDrop.checkStatus()
}

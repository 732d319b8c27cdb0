/*
 * Fetches the presentation-service page for the watch tab, with the request options taken from
 * feature flags at call time.
 */
package com.cyrorio.liketoknowit.watch

import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import models.presentationservice.PresentationServicePage

internal suspend fun loadPresentationFiltersPage(): PresentationServicePage {
    // The flags are read on every call, so a change in flag state takes effect at the next fetch.
    return PresentationServicePage().fetch(
        "v2_watch_tab",
        "1.000",
        featureFlagsString = IsFeatureFlag.returnDelimiterFeatureFlags(",", true, listOf("treatment1")),
        locale = IsFeatureFlag.returnLocaleFromFeatureFlag(),
        includePreStage = IsFeatureFlag.addPreStageHeaderForPresentationService(),
        useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()
    )
}

/*
 * Resolves a display name to a publisher and opens that publisher's gift guide. The lookup runs in
 * the calling coroutine, and each outcome is launched on mainScope, so the caller does not wait
 * for navigation.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import com.cyrorio.liketoknowit.app.appurlrouter.AppUrlRouter.api
import com.cyrorio.liketoknowit.app.appurlrouter.AppUrlRouter.recordDeeplinkSuccess
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.mappers.toLegacy
import common.CoroutineScope.mainScope
import common.format
import kotlinx.coroutines.launch
import models.Profiles
import org.json.JSONObject

suspend fun openGiftGuideByPublisherDisplayName(displayName: String, appUrl: String, referringParams: JSONObject) {
    try {
        val profilesResponse = api.profile.fetchProfileByDisplayName(displayName, false)

        val profiles = format.decodeFromString(Profiles.serializer(), profilesResponse).profiles
        // Only the first returned profile is used. A null or empty list, or a null mapping result,
        // leaves publisher null and routes to the no-match fallback.
        val publisher = profiles?.getOrNull(0)?.toLegacy()?.let { Publisher(it) }

        if (publisher != null) {
            recordDeeplinkSuccess(appUrl, referringParams)
            mainScope.launch { openGiftGuidePublisher(publisher) }
        } else {
            mainScope.launch { giftGuideNoMatchFallback(referringParams) }
        }
    } catch (ex: Exception) {
        mainScope.launch { giftGuideFailure(referringParams) }
    }
}

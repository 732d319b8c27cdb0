/*
 * Resolves a creator chat deep link by display name: it fetches the profile, decodes it and opens
 * that creator's group chat using the profile id. A missing profile or blank id goes to the
 * no-handlers route, and any exception goes to the failure route. Navigation is launched on
 * mainScope.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import common.CoroutineScope.mainScope
import common.format
import kotlinx.coroutines.launch
import models.Profiles
import org.json.JSONObject

internal suspend fun toCreatorChatRoute(
    displayName: String,
    fullAppUrl: String,
    referringParams: JSONObject?,
) {
    try {
        val remoteProfileRes = AppUrlRouter.api.profile.fetchProfileByDisplayName(displayName, false)
        // A response that is not a String throws here and is caught below.
        val resJson = remoteProfileRes as String
        val remoteProfile = format.decodeFromString(Profiles.serializer(), resJson).profiles?.getOrNull(0)
        val profileId = remoteProfile?.id
        if (remoteProfile == null || profileId.isNullOrBlank()) {
            mainScope.launch { toCreatorChatRouteNoHandlers(referringParams) }
            return
        }
        AppUrlRouter.recordDeeplinkSuccess(fullAppUrl, referringParams)
        mainScope.launch {
            toCreatorChatRouteSuccess(
                profileId = profileId,
                profile = remoteProfile,
                displayName = displayName,
            )
        }
    } catch (e: Exception) {
        mainScope.launch { toCreatorChatRouteFailure(referringParams) }
    }
}

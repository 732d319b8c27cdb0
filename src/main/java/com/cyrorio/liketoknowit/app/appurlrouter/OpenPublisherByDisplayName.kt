/*
 * Resolves a display name to a publisher and selects it through the main event bus, using the same
 * lookup as the gift-guide variant. The fetch and decode run in the calling coroutine, and every
 * outcome is launched on mainScope.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import com.cyrorio.liketoknowit.app.appurlrouter.AppUrlRouter.api
import com.cyrorio.liketoknowit.app.appurlrouter.AppUrlRouter.checkForAutoFollow
import com.cyrorio.liketoknowit.app.appurlrouter.AppUrlRouter.deeplinkFailOrNoHandlers
import com.cyrorio.liketoknowit.app.appurlrouter.AppUrlRouter.recordDeeplinkSuccess
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.mappers.toLegacy
import common.CoroutineScope.mainScope
import common.format
import kotlinx.coroutines.launch
import models.Profiles
import org.json.JSONObject

suspend fun openPublisherByDisplayName(displayName: String, appUrl: String, referringParams: JSONObject) {
    try {
        val profilesResponse = api.profile.fetchProfileByDisplayName(displayName, false)

        val profiles = format.decodeFromString(Profiles.serializer(), profilesResponse).profiles
        // Only the first profile is used; an empty or null list gives a null publisher.
        val publisher = profiles?.getOrNull(0)?.toLegacy()?.let { Publisher(it) }

        if (publisher != null)  {
            recordDeeplinkSuccess(appUrl, referringParams)
            mainScope.launch {
                // The event is posted from the block handed to checkForAutoFollow, not directly
                // after the lookup.
                checkForAutoFollow(publisher, "publisher") {
                    MainBus.sBus.post(PublisherSelectedEvent(publisher))
                }
            }
        } else {
            mainScope.launch { deeplinkFailOrNoHandlers(referringParams) }
        }
    } catch (ex: Exception) {
        // Both a missing match and any thrown exception, including a decode failure, reach the
        // same handler, while the gift-guide variant separates them.
        mainScope.launch { deeplinkFailOrNoHandlers(referringParams) }
    }
}

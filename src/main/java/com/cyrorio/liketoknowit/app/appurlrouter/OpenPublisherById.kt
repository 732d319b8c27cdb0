/*
 * Fetches one profile by id, maps it to a publisher and posts it as AlternatePublisherData through
 * the main event bus from the checkForAutoFollow block. The fetch and decode run in the calling
 * coroutine. Success is recorded before the UI step is launched on mainScope.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import com.cyrorio.liketoknowit.app.appurlrouter.AppUrlRouter.api
import com.cyrorio.liketoknowit.app.appurlrouter.AppUrlRouter.checkForAutoFollow
import com.cyrorio.liketoknowit.app.appurlrouter.AppUrlRouter.recordDeeplinkFail
import com.cyrorio.liketoknowit.app.appurlrouter.AppUrlRouter.recordDeeplinkSuccess
import com.cyrorio.liketoknowit.publishers.AlternatePublisherData
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.mappers.toLegacy
import common.CoroutineScope.mainScope
import common.format
import kotlinx.coroutines.launch
import models.SingleProfileDelta
import org.json.JSONObject

suspend fun openPublisherById(profileId: String, appUrl: String, referringParams: JSONObject) {
    try {
        // Slashes are trimmed from both ends, so "/abc/" is sent as "abc"; this lookup may answer
        // from the network cache while the display-name lookups do not.
        val profileResponse = api.profile.fetchProfileById(profileId.trim('/'), true)

        val profileDelta = format.decodeFromString(SingleProfileDelta.serializer(), profileResponse).profile

        // The response holds a single profile, so there is no empty-list case. Any decode or
        // mapping failure lands in the catch below.
        val publisher = Publisher(profileDelta.toLegacy())

        recordDeeplinkSuccess(appUrl, referringParams)
        mainScope.launch {
             checkForAutoFollow(publisher, "publisher") {
                 MainBus.sBus.post(AlternatePublisherData(publisher))
             }
        }
    } catch (ex: Exception) {
        mainScope.launch {
            // Failures go to recordDeeplinkFail with a fixed reason key and message, and the
            // caught exception itself is not passed on.
            recordDeeplinkFail("invalid-profile-name-for-gift-guide",
                    "invalid profile name for gift guide",
                    referringParams)
        }
    }
}

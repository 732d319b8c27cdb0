/*
 * Finishes a deep link that resolved to another user's profile. It opens that publisher's consumer
 * profile in its followed-by form.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.model.Publisher
import org.json.JSONObject

internal fun toConsumerProfilePeerRoute(
    fullAppUrl: String,
    referringParams: JSONObject?,
    publisher: Publisher,
) {
    // Success is recorded before navigating, so the link is already counted as handled if opening
    // the screen then throws.
    AppUrlRouter.recordDeeplinkSuccess(fullAppUrl, referringParams)
    ScreenNavigation.showPeerConsumerProfileFromFollowedBy(
        event = PublisherSelectedEvent(
            publisher = publisher,
            openPeerConsumerProfileFromFollowedBy = true,
        ),
    )
}

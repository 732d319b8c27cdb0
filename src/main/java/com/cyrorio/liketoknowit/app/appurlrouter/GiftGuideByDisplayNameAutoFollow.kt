/*
 * Runs the publisher auto-follow check for a gift guide found by display name, and in its block
 * posts the publisher on the main bus.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import com.cyrorio.liketoknowit.publishers.AlternatePublisherData
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus

suspend fun AppUrlRouter.giftGuideByDisplayNameAutoFollow(publisher: Publisher) {
    checkForAutoFollow(
        key = publisher,
        eventName = "publisher"
    ) {
        MainBus.sBus.post(
            AlternatePublisherData(
                publisher = publisher
            )
        )
    }
}

/*
 * Posts a CollectionSelectedEvent on the main bus for a collection reached from a deeplink. The
 * event is built from the normalized id and creator name given at construction, and each call to
 * run posts a new event.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import com.cyrorio.liketoknowit.collections.api.responses.Collection
import com.cyrorio.liketoknowit.compose.collections.events.CollectionSelectedEvent
import com.cyrorio.liketoknowit.utilities.MainBus

internal class CollectionSelectedNotifier(lNormalizedCollectionId: String,
                                         lCreatorDisplayName: String) {

    private val normalizedCollectionId: String = lNormalizedCollectionId
    private val creatorDisplayName: String = lCreatorDisplayName

    fun run() {
        // The Collection is built from the id alone, and the literal "deeplink" fills both of the
        // event's middle arguments.
        MainBus.sBus.post(
                CollectionSelectedEvent(Collection(normalizedCollectionId),
                        "deeplink",
                        "deeplink",
                        creatorDisplayName)
        )
    }
}

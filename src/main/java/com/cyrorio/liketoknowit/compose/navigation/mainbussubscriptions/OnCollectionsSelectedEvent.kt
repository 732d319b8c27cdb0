/*
 * Opens a single-collection view when a collection is chosen. It wraps the event's collection and
 * creator name in a fresh SingleCollectionDataVM and passes that, with the event's source, to a
 * new CreatorCollectionsDataVM. Nothing happens without a home activity.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import androidx.compose.runtime.mutableStateOf

import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.collections.creatorcollections.viewmodels.CreatorCollectionsDataVM
import com.cyrorio.liketoknowit.compose.collections.events.CollectionSelectedEvent
import com.cyrorio.liketoknowit.compose.collections.singlecollection.viewmodels.SingleCollectionDataVM
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity

import java.util.UUID

object OnCollectionsSelectedEvent {
    fun IHomeActivity.onCollectionsSelectedEvent(
        event: CollectionSelectedEvent
    ) {
        if (RsApplication.appBase.homeActivity != null) {
            // Each event gets a new random UUID string as state, and needToFetchData starts true.
            val singleCollectionVM = SingleCollectionDataVM(
                0,
                event.collection,
                mutableStateOf(UUID.randomUUID().toString()),
                needToFetchData = mutableStateOf(true),
                creatorDisplayName = event.creatorDisplayName
            )
            // A new CreatorCollectionsDataVM is built for this one call and not kept.
            CreatorCollectionsDataVM().onClickShowSingleCollection(
                singleCollectionVM,
                event.source
            )
        }
    }
}

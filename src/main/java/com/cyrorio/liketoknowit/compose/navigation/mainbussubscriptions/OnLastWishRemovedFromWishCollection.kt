/*
 * Handler for the event fired when a wish collection loses its last wish; its body is empty and
 * the event is never read.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.wishcollection.busevents.WishCollectionLastItemRemovedEvent

object OnLastWishRemovedFromWishCollection {
    fun IHomeActivity.onLastWishRemovedFromWishCollection(
        @Suppress("UNUSED_PARAMETER")
        event: WishCollectionLastItemRemovedEvent
    ) {
        // Intentionally does nothing.
    }
}

/*
 * Accepts wish-collection-deleted events on the home activity and does nothing with them, since
 * the handler body is empty.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.wishcollection.busevents.WishCollectionDeletedEvent

object OnWishCollectionDeleted {
    fun IHomeActivity.onWishCollectionDeleted(event: WishCollectionDeletedEvent) {
        // no-op
    }
}

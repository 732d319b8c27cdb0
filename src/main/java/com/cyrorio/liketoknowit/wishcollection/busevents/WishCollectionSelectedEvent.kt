package com.cyrorio.liketoknowit.wishcollection.busevents

import com.cyrorio.liketoknowit.wishcollection.model.WishCollection

/**
 * Bus event: open the list [collectionId]; [sharedWishCollection] is the list itself when it was
 * shared with the user.
 */
class WishCollectionSelectedEvent(
    val collectionId: String,
    val sharedWishCollection: WishCollection? = null,
)

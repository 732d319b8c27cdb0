package com.cyrorio.liketoknowit.wishcollection.busevents

/**
 * Bus event: list [wishCollectionId] was deleted.
 */
class WishCollectionDeletedEvent(val wishCollectionId: String)

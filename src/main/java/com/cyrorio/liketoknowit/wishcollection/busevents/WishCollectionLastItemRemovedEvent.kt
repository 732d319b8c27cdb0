package com.cyrorio.liketoknowit.wishcollection.busevents

/**
 * Bus event: the last product of list [wishCollectionId] was removed.
 */
class WishCollectionLastItemRemovedEvent(val wishCollectionId: String)

package com.cyrorio.liketoknowit.wishcollection.busevents

/**
 * Bus event: open a list another user shared, known by its share [hash].
 */
class SharedCollectionSelectedEvent(val hash: String)

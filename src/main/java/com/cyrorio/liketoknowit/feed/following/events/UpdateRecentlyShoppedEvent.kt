package com.cyrorio.liketoknowit.feed.following.events

import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

/**
 * Bus event: the user went to a retailer for [ltkWithProduct]; it joins the recently shopped row.
 */
class UpdateRecentlyShoppedEvent(val ltkWithProduct: LtkWithProduct)

/*
 * Carries a wishes page on top of LtksMainDelta; the meta argument goes into the inherited field.
 */
package com.cyrorio.liketoknowit.wishcollection.model

import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta

/**
 * A page of the wishes of one list, with the posts they were saved from. referenceId is the list
 * the page was asked for and timestamp when the request started.
 */
class ApiResponseWishList(
    wishes: MutableList<Wish>? = null,
    meta: Meta? = null,
) : LtksMainDelta() {
    @com.google.gson.annotations.SerializedName("wishes")
    var wishes: MutableList<Wish>? = wishes

    var referenceId: String? = null
    var timestamp: Long = 0

    init {
        // Assigned in init because meta belongs to the superclass, not this constructor.
        this.meta = meta
    }
}

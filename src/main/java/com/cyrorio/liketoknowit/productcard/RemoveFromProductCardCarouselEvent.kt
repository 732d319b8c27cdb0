package com.cyrorio.liketoknowit.productcard

import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

/**
 * Bus event: these products left the list the open carousel shows ([source] as in
 * ShowProductCardCarouselEvent); [closeWhenEmpty] closes the carousel when none is left.
 */
class RemoveFromProductCardCarouselEvent(
    val ltksWithProduct: ArrayList<LtkWithProduct>,
    val source: Int,
    val closeWhenEmpty: Boolean,
)

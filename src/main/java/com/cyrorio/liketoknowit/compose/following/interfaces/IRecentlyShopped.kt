/*
 * One call hands over the product together with its ltk, as a single LtkWithProduct.
 */
package com.cyrorio.liketoknowit.compose.following.interfaces

import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

/** A feed that shows the recently shopped products and takes a newly shopped one in place. */
interface IRecentlyShopped {
    fun updateFeedRecentlyShoppedProduct(ltkWithProduct: LtkWithProduct)
}

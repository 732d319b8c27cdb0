/*
 * Resets the gift-guide product lists, fetches the gift guides and builds their LTK product lists,
 * writing results into the shared refs.
 */
package com.cyrorio.liketoknowit.publishers

import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import kotlin.jvm.internal.Ref
import models.GiftGuide

internal suspend fun PublisherViewerFragment.showGiftGuideCarouselData(
    giftGuideProducts: Ref.ObjectRef<MutableList<MutableList<LtkWithProduct>>>,
    giftGuides: Ref.ObjectRef<List<GiftGuide>>
) {
    // start with a single empty product list
    giftGuideProducts.element = mutableListOf(mutableListOf())
    // The reset above runs before this fetch, so old products are cleared first.
    giftGuides.element = fetchGiftGuides()
    createGiftGuideLtks(giftGuides.element, giftGuideProducts.element)
}

/*
 * Fixes the base carousel's last three constructor arguments to false and two empty strings, and
 * forwards every other parameter unchanged.
 */
package com.cyrorio.liketoknowit.productcard

import android.content.Context
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.promotion.delegate.AvailableSaleDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.IsSharedWithMeDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate

/**
 * The product card carousel of [ProductCardFragment]: the carousel adapter outside of search
 * (no Algolia ids), with the data source of the fragment that holds it.
 */
class ProductCardAdapter(
    products: List<Product>,
    context: Context,
    wishDelegate: WishForProductDelegate,
    isSharedWithMeDelegate: IsSharedWithMeDelegate,
    availableSaleDelegate: AvailableSaleDelegate,
    scrollDelegate: ScrollDelegate,
    lifeCycleDelegate: LifeCycleDelegate
) : ProductCarouselAdapter(
    products,
    context,
    wishDelegate,
    isSharedWithMeDelegate,
    availableSaleDelegate,
    scrollDelegate,
    lifeCycleDelegate,
    false,
    "",
    ""
) {
    /**
     * Runs after the superclass constructor, so dataSource is set only once the base adapter
     * exists; when the lifecycle delegate is not a ProductCardFragment, dataSource keeps whatever
     * the base class gave it.
     */
    init {
        (lifeCycleDelegate as? ProductCardFragment)?.let { dataSource = it.dataSource }
    }
}

/*
 * Builds the Wish that the add-to-list bottom sheet receives, then opens that sheet.
 * showAddToWishList turns a Product into a Wish with wishOrFake and puts it in the fragment
 * arguments under WISH_KEY. wishOrFake rebuilds the product's attached wish if it has one, and
 * otherwise makes a fake wish from the product. Rebuilt wishes hold a fresh Product copy with its
 * own media id list.
 */
package com.cyrorio.liketoknowit.compose.productItem

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.favoritestab.addtolist.AddToListBottomSheet
import com.cyrorio.liketoknowit.wishcollection.model.Wish

fun Product.wishOrFake(): Wish = wish?.toBundleSafeAddToListWish(this)
    ?: Wish.createFakeWishFromProduct(this)

fun Wish.toBundleSafeAddToListWish(sourceProduct: Product): Wish {
    return Wish().also {
        it.id = id
        it.ltkId = ltkId
        // A blank productId falls back to the source product's id.
        it.productId = productId.ifBlank { sourceProduct.id }
        it.productDetailsId = productDetailsId
        it.retailerId = retailerId
        it.pricePercentChange = pricePercentChange
        it.currency = currency
        it.currentPrice = currentPrice
        it.previousPrice = previousPrice
        it.dateWishedFor = dateWishedFor
        it.dateWishUpdated = dateWishUpdated
        it.removed = removed
        it.uAt = uAt
        it.cAt = cAt
        // The source product is copied in, not the wish's own product.
        it.product = sourceProduct.toBundleSafeCopy()
    }
}

fun Product.toBundleSafeCopy(): Product {
    return copy(
        mediaObjectIds = ArrayList(mediaObjectIds),
    ).also {
        it.retailerId = retailerId
        it.retailerDisplayName = retailerDisplayName
        it.matching = matching
    }
}

fun showAddToWishList(product: Product, onAdded: () -> Unit = {}) {
    KotlinExtensions.showComposableFragment(
        AddToListBottomSheet::class.java,
        bundleOf(Pair("WISH_KEY", product.wishOrFake())),
        onFragmentCreated = { _: Fragment, _: LtkNavKey ->
            AddToListBottomSheet.setOnDismiss { isAdded -> if (isAdded) onAdded() }
        },
    )
}

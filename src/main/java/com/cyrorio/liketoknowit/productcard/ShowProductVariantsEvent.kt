package com.cyrorio.liketoknowit.productcard

import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

/**
 * Bus event: show the variants (size, colour) sheet of a catalog product so it can be bought in
 * the app, with what the purchase is tracked against. With [isShopifyError] the sheet shows the
 * checkout error [errorCode] for [selectedProduct] (its checkout url) instead.
 */
class ShowProductVariantsEvent(
    val catalogRetailerProductId: String,
    val ltkId: String? = null,
    val publisherId: String? = null,
    val recommendationLabel: String? = null,
    val likeSource: String? = null,
    val likeTrigger: String? = null,
    val hasDiscount: Boolean = false,
    val matching: String? = null,
    val wishCollectionItem: LtkWithProduct? = null,
    val isShopifyError: Boolean = false,
    val errorCode: String = "",
    val selectedProduct: String = "",
)

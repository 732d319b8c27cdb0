/*
 * Carries over the event bus a request to open a catalog product's variants sheet, together with
 * the tracking context of the click. The primary constructor takes every field by name with
 * defaults. The secondary constructor maps the click-out's like type, like, price-drop flag and
 * matching type onto likeSource, likeTrigger, hasDiscount and matching. It leaves the Shopify
 * error fields at their defaults.
 */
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
) {
    /** The tracking activity of the click ("1946" for a liked screenshot, else "1945"). */
    var activityId: String? = null

    /** Where the post came from (LtkWithPublisher.contentSource). */
    var source: Int = 0

    /** The form the product click-out posts: the like's network and type, and a price drop. */
    constructor(
        catalogRetailerProductId: String,
        ltkId: String?,
        publisherId: String?,
        activityId: String,
        likeType: String?,
        like: String?,
        pdpData: Boolean,
        matchingType: String?,
        ltkWithProduct: LtkWithProduct,
        source: Int,
    ) : this(
        catalogRetailerProductId,
        ltkId,
        publisherId,
        likeSource = likeType,
        likeTrigger = like,
        hasDiscount = pdpData,
        matching = matchingType,
        wishCollectionItem = ltkWithProduct,
    ) {
        // activityId and source are not primary-constructor parameters, so this form sets them
        // after delegating; the primary form leaves them null and 0 until a caller assigns them.
        this.activityId = activityId
        this.source = source
    }
}

package com.cyrorio.liketoknowit.wishcollection.model

/**
 * A wish in the flat form the saved-products search works on.
 */
data class Wishes(
    val id: String,
    val userId: String?,
    val ltkId: String?,
    val productId: String,
    val productDetailsId: String?,
    val retailerId: String?,
    val currency: String?,
    val dateWishedFor: String?,
    val dateWishUpdated: String?,
    val pricePercentChange: Double?,
    val ranking: Int?,
)

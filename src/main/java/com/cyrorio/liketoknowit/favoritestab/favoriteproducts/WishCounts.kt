package com.cyrorio.liketoknowit.favoritestab.favoriteproducts

import com.google.gson.annotations.SerializedName

/**
 * Gson-mapped wish counts for a user, back in stock and price dropped; each field defaults to
 * null.
 */
data class WishCounts (
        @SerializedName("user_id") var userId: String? = null,
        @SerializedName("back_in_stock") var backInStock: Int? = null,
        @SerializedName("price_dropped") var priceDropped: Int? = null
)

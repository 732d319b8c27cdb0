package com.cyrorio.liketoknowit.favoritestab.favoriteproducts

import com.google.gson.annotations.SerializedName

/**
 * Wraps the wish_counts JSON object; construction in Kotlin defaults it to an empty WishCounts.
 */
data class WishCountResponse ( @SerializedName("wish_counts") var wishCounts: WishCounts? = WishCounts())

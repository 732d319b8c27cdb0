/*
 * Gson fills the inherited LtksMainDelta fields and the recent_products array from one reply; the
 * list stays null when the key is missing.
 */
package com.cyrorio.liketoknowit.recentlyshoppedcarousel.model

import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.google.gson.annotations.SerializedName

/**
 * The products the user recently went to retailers for, newest first, with the LTKs, products
 * and creators they came from.
 */
class RecentlyShoppedProductsList : LtksMainDelta() {
    @SerializedName("recent_products")
    var recentlyShoppedProductsListEntity: List<RecentlyShoppedProductEntity>? = null
}

/*
 * Gson target for the save reply; recentProduct stays null when the reply lacks that key.
 */
package com.cyrorio.liketoknowit.recentlyshoppedcarousel.model

import com.google.gson.annotations.SerializedName

/**
 * Answer to recording a shopped product.
 */
class RecentlyShoppedProduct {
    @SerializedName("recent_product")
    var recentProduct: RecentlyShoppedProductEntity? = null
}

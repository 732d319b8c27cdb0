/*
 * Gson-mapped response carrying one wish with its price history and meta, each null when its key
 * is absent.
 */
package com.cyrorio.liketoknowit.wishcollection.model

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.api.Meta
import models.PriceHistory

class WishDelta {

    @SerializedName("wish")
    var wish: Wish? = null

    @SerializedName("price_history")
    var priceHistory: PriceHistory? = null

    @SerializedName("meta")
    var meta: Meta? = null

}

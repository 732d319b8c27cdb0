/*
 * Holds one retailer's sale promotion for Gson and Java serialization; each promo field accepts a
 * snake_case key or its camelCase alternate, and a missing field stays an empty string.
 */
package com.cyrorio.liketoknowit.patcher.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SaleRetailer(
        @SerializedName("name")
        var name:String = "",
        @SerializedName(value = "promo_description", alternate = ["promoDescription"])
        var description:String = "",
        @SerializedName(value = "promo_code", alternate = ["promoCode"])
        var code:String = "",
        @SerializedName(value = "promo_policy", alternate = ["promoPolicy"])
        var policy:String = "") : Serializable

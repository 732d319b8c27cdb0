/*
 * Holds one product's id, name, price and advertiser name, read from JSON keys by Gson.
 */
package com.cyrorio.liketoknowit.productcard.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ProductDetails: Serializable {
    /**
     * id starts as an empty string, unlike the nullable fields.
     */
    @SerializedName("id")
    var id: String = ""

    @SerializedName("name")
    var name: String? = null

    @SerializedName("price")
    var price: Double? = null

    @SerializedName("advertiser_name")
    var advertiserName: String? = null
}

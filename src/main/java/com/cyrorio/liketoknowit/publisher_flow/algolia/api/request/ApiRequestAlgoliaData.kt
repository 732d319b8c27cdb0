/*
 * Gson request body with snake_case keys, filled from an AlgoliaProduct by copy.
 */
package com.cyrorio.liketoknowit.publisher_flow.algolia.api.request

import com.cyrorio.liketoknowit.publisher_flow.algolia.model.AlgoliaProduct
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A product search hit sent to get (or make) the retailer product reference a post can link to.
 */
data class ApiRequestAlgoliaData(
    @SerializedName("object_id") var objectId: String = "",
    @SerializedName("title") var title: String = "",
    @SerializedName("url") var url: String = "",
    @SerializedName("image_url") var imageUrl: String = "",
    @SerializedName("retailer_id") var retailerId: String = "",
    @SerializedName("price") var price: String = "",
    @SerializedName("currency") var currency: String = ""
) : Serializable {

    /**
     * Overwrites this instance's own fields and returns the same instance, unlike the generated
     * data-class copy, which makes a new object.
     */
    fun copy(product: AlgoliaProduct): ApiRequestAlgoliaData {
        objectId = product.objectId
        // Null product fields become empty strings, so every field is sent as a string and never
        // as null.
        title = product.name ?: ""
        url = product.url ?: ""
        imageUrl = product.image ?: ""
        retailerId = product.retailerId ?: ""
        price = product.price ?: ""
        currency = product.currency ?: ""
        return this
    }
}

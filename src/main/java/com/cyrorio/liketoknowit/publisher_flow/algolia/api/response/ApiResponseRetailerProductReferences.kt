/*
 * Gson response wrapper holding one nested reference, with empty defaults when fields are absent.
 */
package com.cyrorio.liketoknowit.publisher_flow.algolia.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The retailer product reference made for a product, which a post links to. [uuid] is set by the
 * caller to the search hit (or product) the reference was made for.
 */
data class ApiResponseRetailerProductReferences(
    @SerializedName("retailer_product_reference")
    val retailerProductReference: RetailerProductReference = RetailerProductReference()
) : Serializable {

    /**
     * Transient keeps uuid out of Java serialization and out of Gson, so it is never read from or
     * written to JSON.
     */
    @Transient
    var uuid: String = ""

    /**
     * Empty-string defaults give a usable object even when the JSON leaves these fields out.
     */
    data class RetailerProductReference(
        @SerializedName("id") val id: String = "",
        @SerializedName("retailer_product_id") val retailerProductId: String = ""
    ) : Serializable
}

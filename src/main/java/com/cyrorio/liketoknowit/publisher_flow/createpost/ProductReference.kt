/*
 * Pairs a reference id with a product detail id, both optional strings that stay null when their
 * JSON keys are absent.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

@Serializable
data class ProductReference(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("product_detail_id")
    var productDetailId: String? = null
) : java.io.Serializable

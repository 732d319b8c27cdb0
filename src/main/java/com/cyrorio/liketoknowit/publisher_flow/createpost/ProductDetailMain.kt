/*
 * Describes one product's advertiser, id, name and price, each read from a snake_case JSON key;
 * every field defaults to null, so it stays null unless its key is present.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

@Serializable
data class ProductDetailMain(
    @SerializedName("advertiser_name")
    var advertiserName: String? = null,
    @SerializedName("advertiser_parent_id")
    var advertiserParentId: String? = null,
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("price")
    var price: Float? = null
) : java.io.Serializable

package com.cyrorio.liketoknowit.compose.deals.data

import com.google.gson.annotations.SerializedName

/**
 * One carousel of deals: a creator's (its display name and media) or a retailer's (its name and
 * avatar), with the ids of its deal products in order.
 */
data class DealCarousels(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("source_id")
    var sourceId: String? = null,
    @SerializedName("display_name")
    var displayName: String? = null,
    @SerializedName("media_url")
    var mediaUrl: String? = null,
    @SerializedName("retailer_id")
    var retailerId: String? = null,
    @SerializedName("retailer_name")
    var retailerName: String? = null,
    @SerializedName("retailer_avatar_url")
    var retailerAvatarUrl: String? = null,
    @SerializedName("deal_product_ids")
    var dealProductIds: ArrayList<String> = arrayListOf()
)

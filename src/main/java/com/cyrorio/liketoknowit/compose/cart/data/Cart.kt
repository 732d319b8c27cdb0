/*
 * Describes one cart as read from JSON: its ids, the ids of its items, a numeric and a text
 * subtotal, a checkout status and timestamps.
 */
package com.cyrorio.liketoknowit.compose.cart.data

import com.google.gson.annotations.SerializedName

/**
 * Fields default to null except cartItemIds, an empty list, and status, which starts as "open";
 * the property status maps to the key checkout_status.
 */
data class Cart(
    @SerializedName("id"                        ) var id               : String?             = null,
    @SerializedName("retailer_id"               ) var retailerId       : String?             = null,
    @SerializedName("user_id"                   ) var userId           : String?             = null,
    @SerializedName("cart_item_ids"             ) var cartItemIds      : ArrayList<String>   = arrayListOf(),
    @SerializedName("subtotal"                  ) var subtotal         : Double?             = null,
    @SerializedName("cart_subtotal"             ) var cartSubtotal     : String?             = null,
    @SerializedName("checkout_status"           ) var status           : String?             = "open",
    @SerializedName("created_at"                ) var createdAt        : String?             = null,
    @SerializedName("updated_at"                ) var updatedAt        : String?             = null
)

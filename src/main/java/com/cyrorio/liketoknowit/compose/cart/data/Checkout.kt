/*
 * Holds a checkout record that Gson parses from JSON, with each property bound to its snake_case
 * key through @SerializedName. Every property is a nullable String that defaults to null, so a key
 * missing from the payload leaves its property null.
 */
package com.cyrorio.liketoknowit.compose.cart.data

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin emits a no-argument constructor, which lets Gson
 * start from these null defaults.
 */
data class Checkout(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("external_checkout_id")
    var externalCheckoutId: String? = null,
    @SerializedName("profile_id")
    var profileId: String? = null,
    @SerializedName("creator_account_id")
    var creatorAccountId: String? = null,
    @SerializedName("contributor_user_id")
    var contributorUserId: String? = null,
    @SerializedName("sigil_id")
    var sigilId:  String? = null,
    @SerializedName("click_id")
    var clickId: String? = null,
    @SerializedName("click_hash")
    var clickHash:  String? = null,
    @SerializedName("content_source_id")
    var contentSourceId:  String? = null,
    @SerializedName("retailer_product_variant_id")
    var retailerProductVariantId:  String? = null,
    @SerializedName("content_source_type")
    var contentSourceType:  String? = null,
    @SerializedName("checkout_url")
    var checkoutUrl:  String? = null
)

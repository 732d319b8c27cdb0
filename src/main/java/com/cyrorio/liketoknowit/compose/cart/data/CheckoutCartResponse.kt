/*
 * Wraps the checkout object found under the JSON key checkout.
 */
package com.cyrorio.liketoknowit.compose.cart.data

import com.google.gson.annotations.SerializedName

/**
 * Starts with an empty Checkout, but an explicit JSON null replaces it with null.
 */
data class CheckoutCartResponse(
    @SerializedName("checkout")
    var checkout: Checkout? = Checkout()
)

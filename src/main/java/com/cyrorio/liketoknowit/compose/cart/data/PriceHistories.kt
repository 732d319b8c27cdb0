/*
 * Carries a single nullable active flag read from JSON.
 */
package com.cyrorio.liketoknowit.compose.cart.data

import com.google.gson.annotations.SerializedName

/**
 * The flag stays null when the key is absent.
 */
data class PriceHistories(
    @SerializedName("active")
    var active: Boolean? = null
)

package com.cyrorio.liketoknowit.productcard.model

import com.google.gson.annotations.SerializedName

/**
 * The token a retailer's checkout is opened with.
 */
class CheckoutToken(@SerializedName("token") var token: String? = null)

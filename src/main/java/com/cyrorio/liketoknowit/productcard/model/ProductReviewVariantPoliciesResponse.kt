/*
 * Gson model for a policies response, holding the list read from "policies".
 */
package com.cyrorio.liketoknowit.productcard.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ProductReviewVariantPoliciesResponse(
    @SerializedName("policies")
    var policies: ArrayList<Policy> = arrayListOf()
)

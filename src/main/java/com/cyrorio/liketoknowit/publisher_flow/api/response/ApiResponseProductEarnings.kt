/*
 * Gson model for a product earnings response: a list of per-product analytics rows plus an integer
 * success flag that defaults to 0.
 */
package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ApiResponseProductEarnings(

        @SerializedName("analytics")
        val analytics: List<ApiResponseProduct>,
        @SerializedName("success")
        val success: Int = 0

) : Serializable

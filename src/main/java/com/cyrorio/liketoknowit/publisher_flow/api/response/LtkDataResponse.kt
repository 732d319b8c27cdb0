package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

// The class has its own file: ApiResponseLtkData.kt holds the hero/product image helpers, which
// compile on their own.

/**
 * A draft LTK with the addresses its hero image and video are to be uploaded to.
 */
data class ApiResponseLtkData(
    @SerializedName("data") var data: LtkData = LtkData()
) : Serializable

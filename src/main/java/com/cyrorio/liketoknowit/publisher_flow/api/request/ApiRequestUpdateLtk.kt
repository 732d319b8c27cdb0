package com.cyrorio.liketoknowit.publisher_flow.api.request

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkProduct
import java.io.Serializable

/**
 * The products of an LTK, in post order, to save with it.
 */
data class ApiRequestUpdateLtk(
    @SerializedName("products") val products: List<LtkProduct>
) : Serializable

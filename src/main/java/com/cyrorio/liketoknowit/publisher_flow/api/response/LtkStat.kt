package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The performance of one LTK.
 */
data class LtkStat(
    @SerializedName("id") var id: String? = null,
    @SerializedName("clicks") var clicks: Int = 0,
    @SerializedName("views") var views: Int = 0,
    @SerializedName("sales") var sales: Int = 0
) : Serializable

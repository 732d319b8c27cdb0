package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A network an LTK was also published to (e.g. Instagram), with the post there.
 */
data class LtkSyndication(
    @SerializedName("network") var network: String? = null,
    @SerializedName("url") var url: String? = null,
    @SerializedName("status") var status: String? = null
) : Serializable

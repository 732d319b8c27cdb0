package com.cyrorio.liketoknowit.publisher_flow.linkninja.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A value the creator picked on a retailer's page (a name, price or image address) and the CSS
 * selector of the element it was read from.
 */
data class Data(
    @SerializedName("value") val value: String = "",
    @SerializedName("selector") val selector: String = ""
) : Serializable

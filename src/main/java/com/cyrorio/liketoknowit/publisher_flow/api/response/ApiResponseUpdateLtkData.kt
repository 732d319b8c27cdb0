package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The LTK as saved by an update.
 */
data class ApiResponseUpdateLtkData(
    @SerializedName("ltk") val ltk: LtkDataLtk? = null
) : Serializable

package com.cyrorio.liketoknowit.productcard.model

import com.google.gson.annotations.SerializedName

/**
 * A choice of a retailer product (size, colour) with its values.
 */
class Options(
    @SerializedName("id") var id: String = "",
    @SerializedName("name") var name: String? = null,
    @SerializedName("values") var values: List<String> = emptyList(),
)

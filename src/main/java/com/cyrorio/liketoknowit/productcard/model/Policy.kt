package com.cyrorio.liketoknowit.productcard.model

import com.google.gson.annotations.SerializedName

/**
 * A retailer policy (returns, shipping) shown on the variants sheet.
 */
class Policy(
    @SerializedName("title") var title: String? = null,
    @SerializedName("body") var body: String? = null,
    @SerializedName("url") var url: String? = null,
)

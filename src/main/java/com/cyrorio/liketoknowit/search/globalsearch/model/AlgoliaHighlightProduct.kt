/*
 * Gson model pairing the highlight data for a product's advertiser name and its name. Both nested
 * types are Serializable too, so this class can be serialized.
 */
package com.cyrorio.liketoknowit.search.globalsearch.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AlgoliaHighlightProduct(
    @SerializedName("advertiserName")
    val advertiserName: AlgoliaHighlightAdvertiserName = AlgoliaHighlightAdvertiserName(),
    @SerializedName("name")
    val name: AlgoliaHighlightProductName = AlgoliaHighlightProductName()
) : Serializable

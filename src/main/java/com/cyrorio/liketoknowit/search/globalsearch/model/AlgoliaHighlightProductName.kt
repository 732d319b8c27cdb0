/*
 * Gson model for a product name's highlight. It has the same fields as the advertiser name model,
 * plus fullyHighlighted, which stays false when absent.
 */
package com.cyrorio.liketoknowit.search.globalsearch.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AlgoliaHighlightProductName(
    @SerializedName("fullyHighlighted")
    val fullyHighlighted: Boolean = false,
    @SerializedName("matchLevel")
    val matchLevel: String = "",
    @SerializedName("matchedWords")
    val matchedWords: List<String> = listOf(),
    @SerializedName("value")
    val value: String = ""
) : Serializable

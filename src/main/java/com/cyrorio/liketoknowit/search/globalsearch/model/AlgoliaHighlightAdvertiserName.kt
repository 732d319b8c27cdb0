/*
 * Gson model for an advertiser name's highlight. All fields have defaults, so JSON fields that are
 * absent stay empty rather than null.
 */
package com.cyrorio.liketoknowit.search.globalsearch.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AlgoliaHighlightAdvertiserName(
    @SerializedName("matchLevel")
    val matchLevel: String = "",
    @SerializedName("matchedWords")
    val matchedWords: List<String> = listOf(),
    @SerializedName("value")
    val value: String = ""
) : Serializable

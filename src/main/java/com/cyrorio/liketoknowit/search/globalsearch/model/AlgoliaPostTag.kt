/*
 * Carries one highlighted tag value with its match level, matched words and fullyHighlighted flag,
 * each falling back to false or empty when absent from the JSON.
 */
package com.cyrorio.liketoknowit.search.globalsearch.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AlgoliaPostTag(
	@SerializedName("fullyHighlighted")
	val fullyHighlighted: Boolean = false,

	@SerializedName("matchLevel")
	val matchLevel: String = "",

	@SerializedName("matchedWords")
	val matchedWords: List<String> = listOf(),

	@SerializedName("value")
	val value: String = ""
) : Serializable

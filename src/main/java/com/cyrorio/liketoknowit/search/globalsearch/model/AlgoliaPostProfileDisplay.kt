/*
 * Carries a highlighted value with its matchLevel and matchedWords; any key the JSON omits stays
 * an empty string or empty list.
 */
package com.cyrorio.liketoknowit.search.globalsearch.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AlgoliaPostProfileDisplay(
	@SerializedName("matchLevel")
	val matchLevel: String = "",

	@SerializedName("matchedWords")
	val matchedWords: List<String> = listOf(),

	@SerializedName("value")
	val value: String = ""
) : Serializable

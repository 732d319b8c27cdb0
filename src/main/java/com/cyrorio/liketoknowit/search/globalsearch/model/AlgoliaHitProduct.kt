/*
 * Describes one product attached to a search hit, read by Gson from the advertiserName, id and
 * name keys.
 */
package com.cyrorio.liketoknowit.search.globalsearch.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AlgoliaHitProduct(
	@SerializedName("advertiserName")
	val advertiserName: String = "",

	@SerializedName("id")
	val id: String = "",

	@SerializedName("name")
	val name: String = ""
) : Serializable

/*
 * Holds one search hit decoded by Gson. Each @SerializedName maps a JSON key such as
 * date_timestamp or _highlightResult onto a camel-case property, and the hit nests a highlight
 * result and a list of products.
 */
package com.cyrorio.liketoknowit.search.globalsearch.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor. Gson can build the
 * object through it, and any key missing from the JSON keeps 0, false, an empty string or an empty
 * list rather than null.
 */
data class AlgoliaHit(
	@SerializedName("_highlightResult")
	val highlightResult: AlgoliaHighlightResult = AlgoliaHighlightResult(),

	@SerializedName("count")
	val count: Int = 0,

	@SerializedName("date_timestamp")
	val dateTimestamp: Int = 0,

	@SerializedName("deleted")
	val deleted: Boolean = false,

	@SerializedName("hero_image_height")
	val heroImageHeight: Int = 0,

	@SerializedName("hero_image_width")
	val heroImageWidth: Int = 0,

	@SerializedName("image_link")
	val imageLink: String = "",

	@SerializedName("media_type")
	val mediaType: String = "",

	@SerializedName("objectID")
	val objectID: String = "",

	@SerializedName("post_profile_display")
	val postProfileDisplay: String = "",

	@SerializedName("post_profile_id")
	val postProfileId: String = "",

	@SerializedName("post_tags")
	val postTags: List<String> = listOf(),

	@SerializedName("products")
	val products: List<AlgoliaHitProduct> = listOf(),

	@SerializedName("searchable")
	val searchable: Boolean = false,

	@SerializedName("type")
	val type: String = ""
) : Serializable

package com.cyrorio.liketoknowit.search.globalsearch.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Data class to hold the strings that need to be highlighted for a search result
 */
data class AlgoliaHighlightResult(
    @SerializedName("post_profile_display")
    val postProfileDisplay: AlgoliaPostProfileDisplay = AlgoliaPostProfileDisplay(),
    @SerializedName("post_tags")
    val postTags: List<AlgoliaPostTag> = listOf(),
    @SerializedName("products")
    val products: List<AlgoliaHighlightProduct> = listOf()
) : Serializable

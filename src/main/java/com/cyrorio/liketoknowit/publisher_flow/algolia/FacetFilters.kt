/*
 * Builds the nested filter lists, always starting with the creator's display name and adding the
 * retailer and media type groups only when something in them is chosen.
 */
package com.cyrorio.liketoknowit.publisher_flow.algolia

import android.content.Context
import com.cyrorio.liketoknowit.R

/**
 * Facet filters of a search in a creator's shop, in the search engine's syntax: the inner lists
 * are OR-ed, the outer list AND-ed.
 */
object FacetFilters {
    private const val DISPLAY_NAME_FACET = "profile.display_name"
    private const val RETAILER_FACET = "retailer_names"
    private const val MEDIA_TYPE_FACET = "media_type"

    /** The creator's posts, narrowed to the chosen retailers and media types. */
    fun getAlgoliaInfluencerShopFacetFilterList(
        context: Context,
        displayName: String,
        selectedRetailers: Set<String>,
        selectedMediaTypes: Set<String>
    ): List<List<String>> = buildList {
        add(listOf("$DISPLAY_NAME_FACET:$displayName"))
        // Example: retailers {A, B} add the OR group [retailer_names:A, retailer_names:B]; an
        // empty set adds nothing rather than an empty group.
        if (selectedRetailers.isNotEmpty()) add(selectedRetailers.map { "$RETAILER_FACET:$it" })
        // Unrecognised labels map to nothing, so a selection without a known label adds no media
        // group.
        getMediaFacetFilter(context, selectedMediaTypes.toList()).takeIf { it.isNotEmpty() }?.let { add(it) }
    }

    /** The media types chosen by their labels ("Photos" is "picture", "Videos" is "video"). */
    fun getMediaFacetFilter(context: Context, selectedMediaTypes: List<String>): List<String> {
        // Labels are matched against localized strings, so the selected values must come from the
        // same string resources and locale.
        val photos = context.getString(R.string.photos)
        val videos = context.getString(R.string.videos)
        return selectedMediaTypes.mapNotNull { label ->
            when (label) {
                photos -> "$MEDIA_TYPE_FACET:picture"
                videos -> "$MEDIA_TYPE_FACET:video"
                else -> null
            }
        }
    }
}

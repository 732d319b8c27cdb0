/*
 * Holds the fields of one search result event for tracking; Gson reads and writes them under the
 * snake_case keys given by SerializedName, and every field is nullable and defaults to null.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.entityclasses.schemas.searchresults

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SearchResultEvent(
    @SerializedName("brand") var brand: String? = null,
    @SerializedName("items") var items: List<SearchResultItem>? = null,
    @SerializedName("retailer") var retailer: String? = null,
    @SerializedName("search_id") var searchId: String? = null,
    @SerializedName("search_result_count") var searchResultCount: String? = null
): Serializable {

}

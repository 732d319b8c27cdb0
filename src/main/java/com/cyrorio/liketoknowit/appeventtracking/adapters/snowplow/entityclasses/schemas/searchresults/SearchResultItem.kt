/*
 * Pairs an item ID with its position in a search result list; Gson maps both to nullable item_id
 * and position keys.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.entityclasses.schemas.searchresults

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SearchResultItem(
    @SerializedName("item_id") var itemId: String? = null,
    @SerializedName("position") var position: Int? = null
): Serializable {

}

/*
 * A Gson model where the JSON field query is stored in name; query simply returns name.
 */
package com.cyrorio.liketoknowit.search.searchproducts

import com.google.gson.annotations.SerializedName

/**
 * A search term suggested by the search service.
 */
data class Query(@SerializedName("query") val name: String) {
    val query: String get() = name
}

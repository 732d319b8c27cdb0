/*
 * A Gson model; a response without the queries field leaves the list empty rather than null.
 */
package com.cyrorio.liketoknowit.search.searchproducts

import com.google.gson.annotations.SerializedName

/**
 * Search terms suggested for a prefix, or trending.
 */
class Queries {
    @SerializedName("queries")
    var queries: MutableList<Query> = mutableListOf()
}

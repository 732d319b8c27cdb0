/*
 * Gson fills the inherited paging counters and the hits list from the same JSON object.
 */
package com.cyrorio.liketoknowit.publisher_flow.algolia.api.response

import com.cyrorio.liketoknowit.publisher_flow.algolia.api.AlgoliaMeta
import com.cyrorio.liketoknowit.publisher_flow.algolia.model.AlgoliaProduct
import com.google.gson.annotations.SerializedName

/**
 * One page of a product index search: the matching products ([hits]) with the page data of
 * [AlgoliaMeta].
 */
class ApiResponseAlgoliaProducts : AlgoliaMeta() {
    /**
     * Defaults to an empty list, so a response without a hits key still gives a list.
     */
    @SerializedName("hits")
    var hits: List<AlgoliaProduct> = emptyList()
}

/*
 * Gson-mapped paging counters of a search response, open so response types can add their own
 * results on top.
 */
package com.cyrorio.liketoknowit.publisher_flow.algolia.api

import com.cyrorio.liketoknowit.publisher_flow.api.meta.IPublisherFlowMeta
import com.google.gson.annotations.SerializedName

/**
 * Page data of an Algolia search: the current [page] (from 0), the number of pages and of hits.
 */
open class AlgoliaMeta : IPublisherFlowMeta {
    @SerializedName("page")
    var page: Int = 0

    @SerializedName("nbPages")
    var nbPages: Int = 0

    @SerializedName("nbHits")
    var nbHits: Int = 0

    @SerializedName("hitsPerPage")
    var hitsPerPage: Int = 0

    /** Takes the page data of a search response. */
    fun cpFrom(from: AlgoliaMeta) {
        // Copies all four counters field by field, so this object keeps its identity while taking
        // another response's paging.
        page = from.page
        nbPages = from.nbPages
        nbHits = from.nbHits
        hitsPerPage = from.hitsPerPage
    }
}

/*
 * Serializable open base class for paging and hit-count metadata; every property has a default, so
 * keys missing from the input decode to that default.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
open class WithMeta{
    /**
     * SerialName maps snake_case keys onto these properties; the other properties use their own
     * names as keys.
     */
    @SerialName("last_id")
    var lastId: String? = null
    var limit: Int? = null
    @SerialName("next_url")
    var nextUrl: String? = null
    var next: String? = null
    var hash: String? = null
    @SerialName("num_results")
    var numResults: Int? = null
    var total: Int = 0
    var cursors: Map<String, String>? = null
    var meta: Meta? = null

    var hitsPerPage: Int = 0
    /**
     * These three default to -1 when absent, while total and hitsPerPage default to 0.
     */
    var nbHits: Int = -1
    var nbPages: Int = -1
    var page: Int = -1
    var indexUsed: String = ""
    var abTestID: String = ""
}

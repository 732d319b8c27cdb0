package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

/** Stores pagination information for paged results. */
@Serializable
data class Meta(
    /** Pagination cursor. Used to continue to the left of a result list. */
    @SerialName("before_id") var beforeId: String? = "",
    /** Pagination cursor. Used to continue to the right of a result list. */
    @SerialName("last_id") var lastId: String? = "",
    /** Number of elements per page. */
    var limit: Int? = 0,
    /** Link to the next page of results. */
    @SerialName("next_url") var nextUrl: String? = "",
    /** Cursor pointing to the next page. */
    var next: String? = "",
    /** Number of elements (for paged results). */
    @SerialName("num_results") var numResults: Int? = 0,
    /** Total number of elements (for paged results). */
    @SerialName("total_results") var totalResults: Int? = 0
) : KoinComponent {
    /** Number of hits per page. */
    var hitsPerPage: Int = 0

    /** Total number of hits. */
    var nbHits: Int = -1

    /** Total number of pages. */
    var nbPages: Int = -1

    /** Current page. */
    var page: Int = -1

    /** Used index name. */
    var indexUsed: String = ""

    /** AB test ID. */
    var abTestID: String = ""

    /**
     * Convert the Meta object to its JSON representation
     *
     * @return The JSON representation of the Meta object
     */
    fun toJsonString(): String {
        return format.encodeToString(serializer(), this)
    }

    /**
     * Fill the Meta object with a string containing JSON Meta content. The Meta will then copy
     * beforeId, lastId, limit, nextUrl, numResults and totalResults from the jsonString.
     *
     * @param jsonString The JSON content to copy to the Meta object.
     */
    fun fromJsonString(jsonString: String) {
        // Decoding happens before any assignment, so if the JSON is malformed and decoding throws,
        // this object is left unchanged rather than partly overwritten.
        val meta: Meta = format.decodeFromString(serializer(), jsonString)
        // Keys absent from the JSON decode to the constructor defaults ("" or 0) and overwrite the
        // current values. An explicit JSON null is copied through as null.
        lastId = meta.lastId
        limit = meta.limit
        nextUrl = meta.nextUrl
        numResults = meta.numResults
        totalResults = meta.totalResults
        // Only the listed fields are copied. `next` and the body properties such as page, nbHits
        // and indexUsed keep their current values even when the JSON contains them.
        beforeId = meta.beforeId
    }
}

/*
 * Decodes a refinements response and can drop the following refinement before the list is shown.
 */
package models.refinements

import common.format
import kotlinx.serialization.Serializable
import java.util.Locale

/**
 * The search/refinements response: the refinements for one query.
 */
@Serializable
data class Refinements(
    val results: List<Refinement>? = null,
    val query: String = "",
) {
    companion object {
        /**
         * Decodes a response; with keepFollowing false the "following" refinement is left out.
         * An unreadable response gives no results.
         */
        fun fromJsonString(json: String, query: String, keepFollowing: Boolean): Refinements {
            val decoded = try {
                // Any decode failure yields an empty Refinements with null results instead of
                // throwing.
                format.decodeFromString(serializer(), json)
            } catch (e: Throwable) {
                Refinements()
            }
            // The match is exact but case-insensitive: following is dropped, while follow is kept.
            val results = if (keepFollowing) decoded.results
            else decoded.results?.filter { it.action?.lowercase(Locale.ROOT) != "following" }
            // The caller's query replaces whatever query the response held.
            return Refinements(results, query)
        }
    }
}

/*
 * Holds one search suggestion decoded from JSON, mapping keys nb_words and objectID.
 */
package models.suggestions

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let any key be absent; nullable fields also accept explicit JSON null.
 */
@Serializable
data class Suggestion(@SerialName("nb_words")val nbWords: Int? = 0, @SerialName("objectID") val objectId: String? = "", val popularity: Long = 0, val query: String? = "")

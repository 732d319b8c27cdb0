/*
 * Serializes a list of recommendation interaction records to and from JSON through the shared
 * `format` instance, using snake_case keys. Decoding parses a fresh object and copies its values
 * into the receiver, so an existing instance is updated in place.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
data class RecommendationInteraction(
    @SerialName("recommendation_interactions")
    var interactions: List<Interaction> = emptyList()
) : KoinComponent {

    @Serializable
    data class Interaction(
        @SerialName("item_id")
        var itemId: String,
        @SerialName("item_type")
        var itemType: String,
        @SerialName("interaction_type")
        var interactionType: String,
        @SerialName("event_time")
        var eventTime: String,
        @SerialName("source")
        var source: String
    ) : KoinComponent {
        fun toJsonString(): String {
            return format.encodeToString(Interaction.serializer(), this)
        }

        /**
         * None of the five fields has a default, so a missing key makes decodeFromString throw
         * before any field of this instance is overwritten.
         */
        fun fromJsonString(jsonString: String) {
            val interaction = format.decodeFromString(Interaction.serializer(), jsonString)
            itemId = interaction.itemId
            itemType = interaction.itemType
            interactionType = interaction.interactionType
            eventTime = interaction.eventTime
            source = interaction.source
        }
    }

    fun toJsonString(): String {
        return format.encodeToString(RecommendationInteraction.serializer(), this)
    }

    fun fromJsonString(jsonString: String) {
        // Only the list reference is replaced; JSON without the key yields the empty default list.
        interactions = format.decodeFromString(RecommendationInteraction.serializer(), jsonString).interactions
    }
}

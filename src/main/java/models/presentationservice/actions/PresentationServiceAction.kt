package models.presentationservice.actions

import common.getFormat
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import org.koin.core.component.KoinComponent

/**
 * Data class containing action type and action definition
 * @property actionType The type of action
 * @property actionDefinition The definition of the action
 */
@Serializable
data class PresentationServiceAction(
    var actionType: String? = "",
    @SerialName("actionDefinitionJson") var actionDefinition: String? = ""
) : KoinComponent {
    /**
     * Returns a JSON string representation of this object
     * @return JSON string
     */
    fun toJsonString(): String {
        return getFormat().encodeToString(serializer(), this)
    }

    /**
     * Sets properties from a JSON string
     * @param jsonString JSON string representation of this object
     */
    fun fromJsonString(jsonString: String) {
        try {
            // Decodes into a temporary instance first, so malformed JSON leaves both fields
            // unchanged instead of half-updated.
            val action = getFormat().decodeFromString(serializer(), jsonString)
            actionType = action.actionType
            // In JSON this field is keyed "actionDefinitionJson" because of its SerialName
            // annotation.
            actionDefinition = action.actionDefinition
        } catch (e: Exception) {
            println("Note: empty catch block: ${e.message ?: ""}")
        }
    }
}

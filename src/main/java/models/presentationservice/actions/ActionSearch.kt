/*
 * Represents a search action as a query plus a parameter, writes it to JSON through the shared
 * format, and fills its fields in place from an already parsed JSON object.
 */
package models.presentationservice.actions

import common.extensions.KotlinExtensions.getString
import common.getFormat
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import org.koin.core.component.KoinComponent

/**
 * Data class for a search action.
 * @property searchQuery Search query
 * @property parameter Parameter to search by
 */
@Serializable
data class ActionSearch(
    var searchQuery: String? = "",
    var parameter: String? = ""
) : ActionBase(), KoinComponent {
    fun toJsonString(): String {
        return getFormat().encodeToString(serializer(), this)
    }

    fun fromJsonObject(jsonObject: JsonObject) {
        try {
            searchQuery = jsonObject.getString("searchQuery")
            // If this read throws, searchQuery has already been overwritten, so the object can end
            // up partly updated.
            parameter = jsonObject.getString("parameter")
        } catch (e: Exception) {
            // Failures are only printed, so callers get no signal that fields were left unchanged.
            println("Note: empty catch block: ${e.message ?: ""}")
        }
    }
}

/*
 * Holds a matchmaker action's id, encodes it to JSON through the shared format and reads it in
 * place from a JsonObject.
 */
package models.presentationservice.actions

import common.format
import common.extensions.KotlinExtensions.getString
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import org.koin.core.component.KoinComponent

@Serializable
data class ActionMatchmaker(
    var matchMakerId: String? = "",
): ActionBase(), KoinComponent {

    companion object;

    fun toJsonString(): String {
        return format.encodeToString(ActionMatchmaker.serializer(), this)
    }

    fun fromJsonObject(jsonObject: JsonObject) {
        try {
            // Any exception thrown while reading is printed, and the previous id is kept.
            this.matchMakerId = jsonObject.getString("matchMakerId")
        } catch (e: Exception) {
            println("Note: empty catch block: ${e.message ?: ""}")
        }
    }
}

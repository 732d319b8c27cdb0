/*
 * Carries an optional creator id, encoded to JSON with the shared format and refilled from a
 * JsonObject's creatorId key.
 */
package models.presentationservice.actions

import common.extensions.KotlinExtensions.getString
import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import org.koin.core.component.KoinComponent

@Serializable
data class ActionCreator(var creatorId:String?  = ""): ActionBase(), KoinComponent {

    fun toJsonString (): String {

        return format.encodeToString(ActionCreator.serializer(), this)

    }

    fun fromJsonObject(jsonObject: JsonObject) {
        try {
            // If reading throws, creatorId keeps its previous value; the message is only printed.
            creatorId = jsonObject.getString("creatorId")

        } catch (e: Exception) {
            println("Note: empty catch block: ${e.message ?: ""}")

        }
    }

}
